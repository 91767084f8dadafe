/*
 * Model for a menu type entry with merchant, store, parent and region ids, name, status and
 * publish time.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.base.Model;

public class MenuTypeItem extends Model {
	
	public int menu_type_id;
	public int merchant_id;
	public int store_id;
	public String name;
	public int parent_id;
	public int region_id;
	public int status;
	public long publishtime;
	
}
