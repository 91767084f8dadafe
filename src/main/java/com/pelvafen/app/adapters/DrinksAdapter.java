/*
 * Lists drink vouchers, showing either only redeemed or only unredeemed ones as chosen through
 * setRedeemedOnly, sorted in descending natural order. Each row is looked up and filled on every
 * getView call: an icon chosen from the product id, the quantity and name, where the voucher is
 * valid, who it is from or for, and either an expiry time or a redemption time with status. In the
 * unredeemed view a join button tells an optional ItemClickListener and opens the voucher; a tap
 * on the row itself opens the receipt for redeemed vouchers and the voucher screen otherwise.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrinksAdapter extends BaseAdapter {

    /**
     * vouchers holds the rows shown, rebuilt as a new list by setRedeemedOnly from allVouchers,
     * the list passed to the constructor.
     */
    private List<Voucher> vouchers;
    private LayoutInflater inflater;
    ClubScreen screen;

    private List<Voucher> allVouchers;
    /**
     * True lists redeemed vouchers with "For:" and no join button; false lists unredeemed ones
     * with "From:" and a join button.
     */
    private boolean redeemedOnly = false;

    ItemClickListener itemClickListener = null;


    public DrinksAdapter(ClubScreen screen, List<Voucher> vouchers) {
        this.screen = screen;
        this.allVouchers = vouchers;
        inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts in redeemed mode; this call also creates vouchers, so it is never null once the
        // constructor returns.
        setRedeemedOnly(true);
    }

    @Override
    public int getCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public Object getItem(int i) {
        return vouchers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return vouchers.get(i).id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // No holder is used, so the child views are looked up again on every bind, recycled or
        // not.
        if (view == null)
            view = inflater.inflate(R.layout.drink_item, null);
        final Voucher voucher = (Voucher) getItem(position);
        if (voucher != null) {
            ImageView icon = findView(view, R.id.icon);
            TextView title = findView(view, R.id.activity_title);
            TextView desc = findView(view, R.id.activity_desc);
            TextView time = findView(view, R.id.activity_time);
            TextView specialValidDescLabel = findView(view, R.id.special_valid_desc);
            TextView added = findView(view, R.id.activity_added);
            TextView expiresLabel = findView(view, R.id.expires_label);
            Button joinButton = findView(view, R.id.join_button);

            // Product ids 1 to 5 select drink icons; any other id falls back to the beer icon.
            switch (voucher.product_name_id) {
                case 1:
                    icon.setImageResource(R.drawable.beer_drink);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.wine_drink);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.short_drink);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.well_drink);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.martini_drink);
                    break;
                default:
                    icon.setImageResource(R.drawable.beer_drink);
                    break;
            }

            // Quantities above 1 are prefixed, so quantity 3 with name "Beer" gives "3 Beer"; a
            // quantity of 1 or less shows the name alone.
            title.setText(voucher.quantity > 1 ? Integer.toString(voucher.quantity) + " " + voucher.name : voucher.name);

            if (voucher.merchant != null)
                desc.setText("Valid at: " + voucher.merchant.barname);
            else
                desc.setText("Valid at: Any Bar");

            if (!redeemedOnly) {
                if (voucher.from_user != null)
                    time.setText("From: " + voucher.from_user.getFullName());
                else
                    time.setText("From: ");

                joinButton.setVisibility(View.VISIBLE);
                // The listener is told the position first, then the voucher screen opens.
                joinButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClickEvent(position);
                        }

                        ScreenNavigator.showVoucher(screen, voucher);
                    }
                });
            } else {
                if (voucher.for_user != null)
                    time.setText("For: " + voucher.for_user.getFullName());
                else
                    time.setText("For: ");

                joinButton.setVisibility(View.GONE);
            }

            if (voucher.isRedeemed) {
                // Redeemed vouchers show how long ago they were redeemed, from a time in seconds
                // scaled to milliseconds, next to a status label.
                added.setText(" (" + DateUtils.describeElapsed(voucher.redemedTime * 1000L) + " ago)");
                expiresLabel.setText(statusLabel(voucher.status));
            } else {
                expiresLabel.setText("Expires:");
                // Unredeemed vouchers show the elapsed-time text for their expiry, also given in
                // seconds.
                added.setText(DateUtils.describeElapsed(voucher.expires * 1000L));
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (voucher.isRedeemed)
                        ScreenNavigator.showReceipt(screen, voucher);
                    else
                        ScreenNavigator.showVoucher(screen, voucher);
                }
            });

            // The special line is shown only for a non-empty special and is hidden otherwise, so
            // recycled rows do not keep old text.
            if (voucher.special != null && voucher.special.length() > 0) {
                specialValidDescLabel.setText("Valid only: " + voucher.special);
                specialValidDescLabel.setVisibility(View.VISIBLE);
            } else
                specialValidDescLabel.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps status 1, 2 and 3 to Redeemed, Served and Declined; every other value, 0 or negative
     * included, reads Unredeemed.
     */
    private String statusLabel(int status) {
        String s;
        switch (status) {
            case 1:
                s = "Redeemed";
                break;
            case 2:
                s = "Served";
                break;
            case 3:
                s = "Declined";
                break;
            default:
                s = "Unredeemed";
                break;
        }
        return s;
    }

    /**
     * Always builds a fresh list; with a null source the list stays empty and no change
     * notification is sent, otherwise the rows are sorted with Voucher's natural ordering reversed
     * and the list view is told to redraw.
     */
    public void setRedeemedOnly(boolean val) {
        vouchers = new ArrayList<Voucher>();
        redeemedOnly = val;
        if (allVouchers != null) {
            for (Voucher voucher : allVouchers) {
                if (redeemedOnly) {
                    if (voucher.isRedeemed)
                        vouchers.add(voucher);
                } else {
                    if (!voucher.isRedeemed)
                        vouchers.add(voucher);
                }
            }
            Collections.sort(vouchers, Collections.reverseOrder());
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public final <T> T findView(View view, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the result is assigned, not here.
        return (T) view.findViewById(id);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
