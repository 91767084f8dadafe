/*
 * Order (cart) for one store. It holds MenuItem lines, attached vouchers, pickup times and
 * location, customer contact details, and card and billing data. getTotalPrice sums each item's
 * quantity-adjusted total, while orderPrice and taxes are separate stored values that are not
 * derived from the items. Gson serializes the item list under the JSON key items. Orders sort by
 * an inherited updated_at field.
 */
package com.pelvafen.app.model.menu;

import com.google.gson.annotations.SerializedName;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.menu.auth.BillTo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class MenuOrder extends MenuItemBase implements Comparable<MenuOrder> {

	private static final long serialVersionUID = 2869548659249453357L;

	/**
	 * Gson reads and writes this list under the JSON name items instead of the field name.
	 */
	@SerializedName("items")
	private ArrayList<MenuItem> orderItems;
	private ArrayList<Voucher> attachedRewardsList;
	
	/**
	 * Store id. getStoreId, setStoreId, getClubId and the constructors all read or write this one
	 * field.
	 */
	private int club_id;
	/**
	 * Stored order price, independent of getTotalPrice; nothing here recalculates it when the
	 * items change.
	 */
	private BigDecimal orderPrice;
	
	private String pickup_time;
	private String pickup_location;
	private String image;
	private String name;
	private String first_name;
	private String last_name;
	private String location_name;
	private String locationAddress;
	private String geoAddress;
	private String status;
	private String additional_info;
	private String latest_pickup_time;
	
	private Calendar date;
	private String order_time;
	private int store_number;	
	private String confirmation_number;
	/**
	 * Defaults to 0 and is never added into getTotalPrice.
	 */
	private double taxes = 0;

	/**
	 * Both stay null until set, and nothing here checks that min precedes max or that pickup_time
	 * falls between them.
	 */
	private Calendar minPickupTime = null;
	private Calendar maxPickupTime = null;

	private String phone;
	private String email;
	
	/**
	 * Payment can come from a saved profile id or from new card number, month, year and code, with
	 * isSaveCard and isNewCard as flags. The class stores these fields exactly as given, without
	 * cross-checks.
	 */
	private String selectedCustomerPaymentProfileId;
	private boolean isSaveCard;
	private boolean isNewCard;
	private String card_month;
	private String card_year;
	private String card_num;
	private String cardCode;
	private BillTo billTo;
	
	private String order_type;
	
	public MenuOrder() {
	}
	
	/**
	 * Creates an empty order for a store. orderItems stays null until addOrderItem or
	 * setOrderItems is called.
	 */
	public MenuOrder(int storeId) {
		this.club_id = storeId;
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list show up in the order.
	 */
	public MenuOrder(int storeId, ArrayList<MenuItem> items) {
		this.club_id = storeId;
		this.orderItems = items;
	}
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<MenuItem> getOrderItems() {
		return orderItems;
	}
	/**
	 * Creates the list on the first add, so an order built without items can be filled one item at
	 * a time. Duplicates are kept.
	 */
	public void addOrderItem(MenuItem orderItem) {
		if(this.orderItems == null)
			this.orderItems = new ArrayList<MenuItem>();
		this.orderItems.add(orderItem);
	}
	public void setOrderItems(ArrayList<MenuItem> orderItems) {
		this.orderItems = orderItems;
	}
	
	public String getFirstName() {
		return first_name;
	}
	public void setFirstName(String firstName) {
		this.first_name = firstName;
	}
	
	public String getLastName() {
		return last_name;
	}
	public void setLastName(String lastName) {
		this.last_name = lastName;
	}
	
	public String getLocationName() {
		return location_name;
	}
	public void setLocationName(String location) {
		this.location_name = location;
	}
	
	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getGeoAddress() {
		return geoAddress;
	}

	public void setGeoAddress(String geoAddress) {
		this.geoAddress = geoAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAdditionalInfo() {
		return additional_info;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additional_info = additionalInfo;
	}
	
	/**
	 * Sums each item's getTotalPrice, which already includes quantity and options. Example: items
	 * totalling 17 and 4.5 give 21.5. An empty list gives 0.0. orderItems must be non-null,
	 * because the loop reads it directly. Taxes, vouchers and orderPrice are not included.
	 */
	@Override
	public double getTotalPrice() {
		double price = 0.0;
		
		for(MenuItem item : orderItems)
			price += item.getTotalPrice();
		
		return price;
	}

	public ArrayList<Voucher> getAttachedRewardsList() {
		return attachedRewardsList;
	}
	
	public void setAttachedRewardsList(ArrayList<Voucher> attachedRewardsList) {
		this.attachedRewardsList = attachedRewardsList;
	}

	public int getStoreId() {
		return club_id;
	}

	public void setStoreId(int storeId) {
		this.club_id = storeId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public BigDecimal getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(BigDecimal orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getPickupTime() {
		return pickup_time;
	}

	public void setPickupTime(String pickupTime) {
		this.pickup_time = pickupTime;
	}
	
	public String getLatestPickupTime() {
		return latest_pickup_time;
	}

	public void setLatestPickupTime(String latestPickupTime) {
		this.latest_pickup_time = latestPickupTime;
	}

	public String getPickupLocation() {
		return pickup_location;
	}

	public void setPickupLocation(String pickupLocation) {
		this.pickup_location = pickupLocation;
	}

	/**
	 * Returns the same field as getStoreId.
	 */
	public int getClubId() {
		return club_id;
	}

	public BillTo getBillTo() {
		return billTo;
	}

	public void setBillTo(BillTo billTo) {
		this.billTo = billTo;
	}

	public boolean isNewCard() {
		return isNewCard;
	}

	public void setNewCard(boolean isNewCard) {
		this.isNewCard = isNewCard;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCardMonth() {
		return card_month;
	}

	public void setCardMonth(String cardMonth) {
		this.card_month = cardMonth;
	}

	public String getCardYear() {
		return card_year;
	}

	public void setCardYear(String cardYear) {
		this.card_year = cardYear;
	}

	public String getCardNum() {
		return card_num;
	}

	public void setCardNum(String cardNum) {
		this.card_num = cardNum;
	}

	public boolean isSaveCard() {
		return isSaveCard;
	}

	public void setSaveCard(boolean isSaveCard) {
		this.isSaveCard = isSaveCard;
	}

	public String getSelectedCustomerPaymentProfileId() {
		return selectedCustomerPaymentProfileId;
	}

	public void setSelectedCustomerPaymentProfileId(String selectedCustomerPaymentProfileId) {
		this.selectedCustomerPaymentProfileId = selectedCustomerPaymentProfileId;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public String getOrderTime() {
		return order_time;
	}

	public void setOrderTime(String orderTime) {
		this.order_time = orderTime;
	}

	public int getStoreNumber() {
		return store_number;
	}

	public void setStoreNumber(int storeNumber) {
		this.store_number = storeNumber;
	}

	public String getConfirmationNumber() {
		return confirmation_number;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmation_number = confirmationNumber;
	}

	public double getTaxes() {
		return taxes;
	}

	public void setTaxes(double taxes) {
		this.taxes = taxes;
	}

	public Calendar getMinPickupTime() {
		return minPickupTime;
	}

	public void setMinPickupTime(Calendar minPickupTime) {
		this.minPickupTime = minPickupTime;
	}

	public Calendar getMaxPickupTime() {
		return maxPickupTime;
	}

	public void setMaxPickupTime(Calendar maxPickupTime) {
		this.maxPickupTime = maxPickupTime;
	}

	public String getOrderType() {
		return order_type;
	}

	public void setOrderType(String orderType) {
		this.order_type = orderType;
	}

	/**
	 * Sorts ascending by the inherited updated_at, converted with Long.valueOf, so the smaller
	 * value comes first.
	 */
	@Override
	public int compareTo(MenuOrder arg0) {
		long updatedAt1 = Long.valueOf(this.updated_at);
		long updatedAt2 = Long.valueOf(arg0.updated_at);
		return updatedAt1 < updatedAt2 ? -1 : updatedAt2 < updatedAt1 ? 1 : 0;
	}

}
