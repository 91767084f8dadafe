/*
 * Shows reward groups as rows, each with the group name and a horizontal strip of that group's
 * vouchers. Every bind makes a new VoucherAdapter for the strip. A tap on a voucher is passed to
 * the RewardItemListener if one is set.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.RewardGroup;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.view.HorizontalListView;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class RewardGroupsAdapter extends BaseAdapter {

	private ClubScreen activity;
    private LayoutInflater inflater;
    private ArrayList<RewardGroup> groups;
    /**
     * Overwritten on each bind, so it holds the adapter of the row drawn last.
     */
    private VoucherAdapter voucherAdapter;
    
   RewardItemListener itemListener = null;
    
    public RewardGroupsAdapter(ClubScreen activity, ArrayList<RewardGroup> groups) {
        this.activity = activity;
        this.groups = groups;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    }
 
    @Override
    public int getCount() {
        // groups must be non-null; there is no null check here.
        return groups.size();
    }
 
    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.reward_category_list, null);
        } else {
        	view = convertView;
        }
        
        RewardGroup group = groups.get(position);
        TextView points = (TextView) view.findViewById(R.id.points); 
        points.setText(group.name);
        
        HorizontalListView vouchers = (HorizontalListView)view.findViewById(R.id.reward_category_items_container);
        this.voucherAdapter = new VoucherAdapter(activity, group.rewards);
		vouchers.setAdapter(voucherAdapter);
		
		vouchers.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(itemListener != null) {
					// The voucher is read from the tapped strip's own adapter, so the right group
					// is used even though voucherAdapter may belong to another row.
					Voucher voucher = (Voucher) parent.getAdapter().getItem(position);
					itemListener.OnRewardItemClicked(voucher);
				}
			}
		});        
        return view;
    }
    
    public void setItemListener(RewardItemListener itemListener) {
		this.itemListener = itemListener;
	}

}
