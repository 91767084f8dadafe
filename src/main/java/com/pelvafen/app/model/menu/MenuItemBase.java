/*
 * Abstract priced model: each subclass supplies getTotalPrice, and the formatted variant passes
 * that value to AppUtils.formatCurrency.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.utils.AppUtils;

public abstract class MenuItemBase extends Model {

	public abstract double getTotalPrice();
	
	public String getTotalPriceFormatted() {
		return AppUtils.formatCurrency(getTotalPrice());
	}
	
}
