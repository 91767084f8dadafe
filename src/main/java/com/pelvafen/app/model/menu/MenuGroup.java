/*
 * Keeps a menu group's fields private behind getters and setters, adds a read accessor for the id
 * inherited from Model, and orders groups by sort_order alone.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.base.Model;

/**
 * A category of a store's menu. Groups with subcategories open further groups, the others open
 * their items. Groups sort by sort_order.
 */
public class MenuGroup extends Model implements Comparable<MenuGroup> {

	private static final long serialVersionUID = -6520968440236437265L;
	private String name;
	private String image;
	private int store_id;
	private int status;
	private int subcategories;
	private int sort_order;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

	public int getStoreId() {
		return store_id;
	}
	public void setStoreId(int storeId) {
		this.store_id = storeId;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getSubcategories() {
		return subcategories;
	}
	public void setSubcategories(int subcategories) {
		this.subcategories = subcategories;
	}

	public int getSortOrder() {
		return sort_order;
	}
	public void setSortOrder(int sortOrder) {
		this.sort_order = sortOrder;
	}

	@Override
	public int compareTo(MenuGroup g) {
		// Compares rather than subtracts, so extreme values cannot overflow. sort_order 2 against
		// 5 gives -1, and equal orders give 0, whatever the names or ids.
		return sort_order < g.sort_order ? -1 : g.sort_order < sort_order ? 1 : 0;
	}
}
