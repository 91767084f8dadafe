/*
 * Model pointing to a suggested item by category id and item id, with a name and an image.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.base.Model;

public class MenuItemSuggestion extends Model {

	public int category_id;
	public int item_id;
	public String name;
	public String image;

}
