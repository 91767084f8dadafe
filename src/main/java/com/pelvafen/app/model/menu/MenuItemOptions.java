package com.pelvafen.app.model.menu;

import java.util.List;

/**
 * One option of a menu item's option group. choice is an index into the menu_option_size names:
 * 0 None (not chosen), 1 Light, 2 Normal, 3 Extra.
 */
public class MenuItemOptions extends MenuOrderItemBase {

	private static final long serialVersionUID = 7541372957812096353L;

	/**
	 * The server's option_type code is the ordinal. A SIZE group's chosen price replaces the item
	 * price when the item's price_type is not 0; other groups add to it.
	 */
	public enum OptionType {
		SIZE, OPTION
	}

	/**
	 * Extra is the only choice that adds extra_price.
	 */
	private static final int CHOICE_EXTRA = 3;

	private OptionType option_type;
	private int is_included;
	private boolean selected;
	private int light_allowed;
	private int extra_allowed;
	private int can_order_extra;
	private double extra_price;
	private int status;
	private int hard;
	private int menu_id;
	private int choice;
	private List<String> choicesList;

	public MenuItemOptions() {
		super();
	}

	public OptionType getOptionType() {
		return option_type;
	}
	public void setOptionType(OptionType optionType) {
		this.option_type = optionType;
	}

	public int getIsIncluded() {
		return is_included;
	}
	public void setIsIncluded(int isIncluded) {
		this.is_included = isIncluded;
	}

	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getLightAllowed() {
		return light_allowed;
	}
	public void setLightAllowed(int lightAllowed) {
		this.light_allowed = lightAllowed;
	}

	public int getExtraAllowed() {
		return extra_allowed;
	}
	public void setExtraAllowed(int extraAllowed) {
		this.extra_allowed = extraAllowed;
	}

	public int getCanOrderExtra() {
		return can_order_extra;
	}
	public void setCanOrderExtra(int canOrderExtra) {
		this.can_order_extra = canOrderExtra;
	}

	public double getExtraPrice() {
		return extra_price;
	}
	public void setExtraPrice(double extraPrice) {
		this.extra_price = extraPrice;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getHard() {
		return hard;
	}
	public void setHard(int hard) {
		this.hard = hard;
	}

	public int getMenuId() {
		return menu_id;
	}
	public void setMenuId(int menuId) {
		this.menu_id = menuId;
	}

	public int getChoice() {
		return choice;
	}
	public void setChoice(int choice) {
		this.choice = choice;
	}

	public List<String> getChoicesList() {
		return choicesList;
	}
	public void setChoicesList(List<String> choicesList) {
		this.choicesList = choicesList;
	}

	/**
	 * 0 when not chosen; the price, plus the extra price when Extra is chosen.
	 */
	@Override
	public double getTotalPrice() {
		// A choice of 0 or below costs nothing, even when a price is set.
		if (choice <= 0)
			return 0.0;
		// With price 1.50 and extra_price 0.75, Extra costs 2.25.
		if (choice == CHOICE_EXTRA)
			return price + extra_price;
		// Light and Normal both cost the plain price, e.g. 1.50.
		return price;
	}
}
