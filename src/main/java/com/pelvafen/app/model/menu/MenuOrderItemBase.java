/*
 * Shared state for orderable menu entries: display text, base price, quantity, cart index, sort
 * order and quantity bounds. Subclasses such as MenuItem build their totals from the price and
 * quantity here, while getTotalPrice stays abstract.
 */
package com.pelvafen.app.model.menu;

public abstract class MenuOrderItemBase extends MenuItemBase {

	protected String name;
	protected String description;
	protected String image;
	
	/**
	 * Base unit price before options. MenuItem may replace it with a SIZE group's price when
	 * price_type is nonzero.
	 */
	protected double price;
	protected int quantity;				//for controlling the quantity of the item in the order
	protected int localOrderIndex = -1;	//for keeping track of the index of the item in the local order (cart)
	/**
	 * Defaults to -1, which MenuItem.compareTo places before any nonnegative order.
	 */
	protected int sort_order = -1;
	protected int item_type;
	/**
	 * Raw stored bounds; read them through getMinNumber and getMaxNumber, which clamp the values.
	 */
	private int min_number;
	private int max_number;
	
	protected boolean isMeal = false;
	
	private String calories;
		
	public MenuOrderItemBase() {

	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getLocalOrderIndex() {
		return localOrderIndex;
	}
	public void setLocalOrderIndex(int localOrderIndex) {
		this.localOrderIndex = localOrderIndex;
	}
	
	public int getSortOrder() {
		return sort_order;
	}
	public void setSortOrder(int sortOrder) {
		this.sort_order = sortOrder;
	}
	
	public int getItemType() {
		return item_type;
	}
	public void setItemType(int itemType) {
		this.item_type = itemType;
	}
	
	public int getMinNumber() {
		// Clamps negatives to 0, so a stored -3 reads as 0.
		return min_number < 0 ? 0 : min_number;
	}
	public void setMinNumber(int minNumber) {
		this.min_number = minNumber;
	}
	
	public int getMaxNumber() {
		// Caps the value at 99, so a stored 150 reads as 99. Values of 99 or less, including
		// negatives, pass through unchanged.
		return max_number <= 99 ? max_number : 99;
	}
	public void setMaxNumber(int maxNumber) {
		this.max_number = maxNumber;
	}
	
	public boolean isMeal() {
		return isMeal;
	}
	public void setMeal(boolean isMeal) {
		this.isMeal = isMeal;
	}
	
	public String getCalories() {
		return calories;
	}

	public void setCalories(String calories) {
		this.calories = calories;
	}
	
}
