/*
 * Feeds the horizontal voucher strip of one reward group, showing each voucher's image and reward
 * text. Images load through the activity's web client at size 200, and only when the voucher has a
 * non-empty image URL.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter {

	private ClubScreen activity;
    private LayoutInflater inflater;
    private ArrayList<Voucher> vouchers;
    
    public VoucherAdapter(ClubScreen activity, ArrayList<Voucher> vouchers) {
        this.activity = activity;        
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.vouchers = vouchers;
    }
 
    @Override
    public int getCount() {
        // vouchers must be non-null; a group without a rewards list cannot be shown.
        return vouchers.size();
    }
 
    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.reward_category_item, null);
        } else {
        	view = convertView;
        }
        
        // Position indexes the list given at construction, whose reference the adapter keeps.
        final Voucher voucher = vouchers.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.photo);
        if (voucher.image_url != null && voucher.image_url.length() > 0) {
        	activity.getWebClient().displayImage(voucher.image_url, image, 200);
        }
        TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(voucher.reward);
        
        return view;
    }    
}
