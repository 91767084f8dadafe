package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * A product a merchant sells.
 */
public class Product extends Model {
	/**
	 * Carries only the id and times of Model.
	 */
	private static final long serialVersionUID = 5613707234619582519L;
}
