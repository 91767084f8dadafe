/*
 * Serializable holder for invitation data: the reward voucher, the inviting user or users, related
 * clubs, the invited club and a first-launch flag. It implements Serializable directly instead of
 * extending Model.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.Voucher;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * Этот класс описывает объект приглашенного по коду пользователя
 * 
 * 
 */
public class Invited implements Serializable {

	private static final long serialVersionUID = 3928056131266992970L;

	public Voucher reward;
	public User invited_by;
	public ArrayList<Club> clubs_array;
	public ArrayList<User> invited_by_array;
	public Club invitedClub;
	public boolean isFirstLaunch;
}
