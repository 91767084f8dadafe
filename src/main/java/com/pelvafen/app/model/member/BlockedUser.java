/*
 * Wraps one User in a Model, through a package-private field with no accessors.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

public class BlockedUser extends Model {
	private static final long serialVersionUID = -8947511715469618052L;
	User user;
}
