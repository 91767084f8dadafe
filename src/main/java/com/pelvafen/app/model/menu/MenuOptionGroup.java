/*
 * Group of MenuItemOptions attached to a menu item. Its price is either the first chosen option or
 * the sum of all chosen options, depending on multiply. MenuItem then adds this price to the item,
 * or substitutes it for the base price when the option type is SIZE.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.menu.MenuItemOptions.OptionType;

import java.util.List;

public class MenuOptionGroup extends MenuItemBase {

	private String name;
	private OptionType option_type;	
	private int multiply;	
	private int half_allowed;
	private String description;
	private int status;
	private int menu_id;
	private int do_not_add;
	
	/**
	 * Must be set before getTotalPrice runs with multiply 0 or 1, because both loops iterate it
	 * directly.
	 */
	private List<MenuItemOptions> options = null;
	
	/**
	 * Starts at -1, meaning no selection is recorded. The pricing below ignores this field and
	 * reads each option's choice instead.
	 */
	private int selectedOption = -1;
	
	public MenuOptionGroup() {
		super();
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public OptionType getOptionType() {
		return option_type;
	}
	public void setOptionType(OptionType optionType) {
		this.option_type = optionType;
	}
	
	public int getMultiply() {
		return multiply;
	}
	public void setMultiply(int multiply) {
		this.multiply = multiply;
	}
	
	public int getHalfAllowed() {
		return half_allowed;
	}
	public void setHalfAllowed(int halfAllowed) {
		this.half_allowed = halfAllowed;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getMenuId() {
		return menu_id;
	}
	public void setMenuId(int menuId) {
		this.menu_id = menuId;
	}
	
	public int getDoNotAdd() {
		return do_not_add;
	}
	public void setDoNotAdd(int doNotAdd) {
		this.do_not_add = doNotAdd;
	}
	
	public List<MenuItemOptions> getOptions() {
		return options;
	}
	public void setOptions(List<MenuItemOptions> optionityGroups) {
		this.options = optionityGroups;
	}
	
	public int getSelectedOption() {
		return selectedOption;
	}
	public void setSelectedOption(int selectedModifier) {
		this.selectedOption = selectedModifier;
	}
	
	/**
	 * multiply 1 sums every option whose choice is above 0. Any other multiply value, or multiply
	 * 0 with nothing chosen, yields 0.0. Example: chosen options priced 1.0 and 2.5 give 1.0 under
	 * multiply 0 and 3.5 under multiply 1.
	 */
	@Override
	public double getTotalPrice() {	
		if(multiply == 0) {
			// single choice: price of the first chosen option
			for(MenuItemOptions modifier : options)
				if(modifier.getChoice() > 0)
					return modifier.getTotalPrice();
		}
		else if(multiply == 1) {
			double result = 0.0;
			for(MenuItemOptions modifier : options)
				if(modifier.getChoice() > 0) 
					result += modifier.getTotalPrice();
			return result;
		}
		return 0.0;
	}
	
}
