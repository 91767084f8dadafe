/*
 * Orderable menu item whose price combines its own base price with the totals of its option
 * groups, each computed by MenuOptionGroup.getTotalPrice. Items sort by sort_order and are equal
 * when their ids match.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.menu.MenuItemOptions.OptionType;

import java.util.List;

public class MenuItem extends MenuOrderItemBase implements Comparable<MenuItem> {

	private static final long serialVersionUID = -7095406212410020431L;
	private int group_id;
	private int status;
	/**
	 * A null list means no option groups, and both price methods then use the base price alone.
	 */
	private List<MenuOptionGroup> optionGroups = null;
	private int store_id;
	private int price_type;	//0 - all option group prices are added separately, otherwise the size price replaces the item price
	private boolean isLoyaltyReward;
	
	private boolean isReceived;
	
	private String voucher_code = null;
		
	public MenuItem(){
		super();
	}
	
	public int getGroupId() {
		return group_id;
	}
	public void setGroupId(int groupId) {
		this.group_id = groupId;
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
	
	public List<MenuOptionGroup> getOptionGroups() {
		return optionGroups;
	}
	public void setOptionGroups(List<MenuOptionGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}
	
	public int getPriceType() {
		return price_type;
	}
	public void setPriceType(int priceType) {
		this.price_type = priceType;
	}
	
	public boolean isLoyaltyReward() {
		return isLoyaltyReward;
	}
	public void setLoyaltyReward(boolean isLoyaltyReward) {
		this.isLoyaltyReward = isLoyaltyReward;
	}
	
	/**
	 * Unit price times quantity. With price_type 0, every group's price is added to the base
	 * price. Otherwise a SIZE group's price replaces the base price, so if there are several SIZE
	 * groups the last one wins, and the other groups add on. Example: base price 5, SIZE group 7,
	 * topping group 1.5 and quantity 2 give (7+1.5)*2 = 17 under price_type 1, and (5+7+1.5)*2 =
	 * 27 under price_type 0.
	 */
	@Override
	public double getTotalPrice() {		
		double optionPrice = 0.0;
		double totalPrice = this.getPrice();
		if(optionGroups != null) {
			for(MenuOptionGroup optionGroup : optionGroups) {
				if(price_type == 0)
					optionPrice += optionGroup.getTotalPrice();
				else {
					if(optionGroup.getOptionType().equals(OptionType.SIZE))
						totalPrice = optionGroup.getTotalPrice();
					else
						optionPrice += optionGroup.getTotalPrice();
				}
			}
		}
		double price = (totalPrice + optionPrice) * this.getQuantity();
		return price;
	}
	
	/**
	 * Uses the same pricing rules as getTotalPrice but leaves out quantity, giving the price of
	 * one unit. A change to the rules in one method must be copied to the other.
	 */
	public double getSingleItemTotalPrice() {		
		double optionPrice = 0.0;
		double totalPrice = this.getPrice();
		if(optionGroups != null) {
			for(MenuOptionGroup optionGroup : optionGroups) {
				if(price_type == 0)
					optionPrice += optionGroup.getTotalPrice();
				else {
					if(optionGroup.getOptionType().equals(OptionType.SIZE))
						totalPrice = optionGroup.getTotalPrice();
					else
						optionPrice += optionGroup.getTotalPrice();
				}
			}
		}
		return totalPrice + optionPrice;
	}
	
	public boolean isReceived() {
		return isReceived;
	}
	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}
	
	public String getVoucherCode() {
		return voucher_code;
	}
	public void setVoucherCode(String voucherCode) {
		this.voucher_code = voucherCode;
	}

	/**
	 * Sorts ascending by sort_order, so items left at the default -1 come before any item with a
	 * nonnegative order.
	 */
	@Override
	public int compareTo(MenuItem arg0) {
		int sort1 = Integer.valueOf(this.sort_order);
		int sort2 = Integer.valueOf(arg0.sort_order);
		return sort1 < sort2 ? -1 : sort2 < sort1 ? 1 : 0;
	}
	
	/**
	 * Equality depends only on id, so two items with the same id but different options or
	 * quantities are equal, and List.contains or remove will match either one.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof MenuItem) {
			MenuItem item = (MenuItem)o;
			return item.id == id;
		}
		return false;
	}
	
	
}
