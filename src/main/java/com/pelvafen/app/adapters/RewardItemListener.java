/*
 * Callback that receives the voucher tapped inside a reward group's horizontal strip.
 */
package com.pelvafen.app.adapters;

import com.pelvafen.app.model.Voucher;

public interface RewardItemListener {
	public void OnRewardItemClicked(Voucher voucher);
}
