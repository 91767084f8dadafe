/*
 * Lists users with a name, an optional location line and an avatar, each with an exclude control
 * that removes that user. Removal edits the same list the caller passed in, which getUsers also
 * returns. It then redraws the list and tells the UsersListChangedListener if one is set.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class ExcludedUsersAdapter extends BaseAdapter {

	private ClubScreen activity;
	ArrayList<User> users;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private User currentUser;
    
    UsersListChangedListener listener;
    
    public ExcludedUsersAdapter(ClubScreen activity, ArrayList<User> users) {
        this.activity = activity;        
        this.users = users;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(activity);
        currentUser = ((App)activity.getApplication()).getCurrentUser();
    }
 
    @Override
    public int getCount() {
    	// A null list is shown as empty, but getItem and getItemId must not be called then.
    	return users != null ? users.size() : 0;
    }
 
    @Override
    public Object getItem(int position) {
        return users.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return users.get(position).id;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.user_item_excluded, null);
        } else {
        	view = convertView;
        }        
        
        final User user = users.get(position);        
        View excludeView = view.findViewById(R.id.exclude);        
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(user.getFullName());
        TextView info = (TextView) view.findViewById(R.id.info);
        if (user.location != null && user.location.length() > 0) {
        	info.setText(user.location);
        	info.setVisibility(View.VISIBLE);
        } else {
        	info.setVisibility(View.GONE);
        }
        // The avatar comes from the stored picture. Otherwise it is a small external service
        // picture when service is 'Facebook' with a service_id, and otherwise a gender drawable
        // defaulting to male.
        if (user.picture != null && user.picture.length() > 0) {
            imageLoader.displayThumbnail(user.picture, avatarView);
        } else {
	        if ("Facebook".equalsIgnoreCase(user.service) && AppUtils.isNonEmptyString(user.service_id)) {
	        	imageLoader.displayThumbnail("http://graph.facebook.com/"+user.service_id +"/picture?type=small", avatarView);
	        }  else {
    	        if ("Female".equalsIgnoreCase(user.gender)) {
    	        	ImageLoader.setImageResourceSafely(R.drawable.female, avatarView);
    	        } else {
    	        	ImageLoader.setImageResourceSafely(R.drawable.male, avatarView);
    	        }
	        }
        }  
               
        // The handler is rebound on each bind, so position matches the row shown. Removing index 2
        // of 5 shifts the later users up, and the list then shows 4 rows.
        excludeView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				users.remove(position);
				notifyDataSetChanged();
				if(listener != null) {
					listener.OnUsersListChanged();
				}				
			}
		});  
        
        return view;
    }
    
    /**
     * Returns the live list, including removals made through the exclude controls.
     */
    public ArrayList<User> getUsers() {
    	return users;
    }
    
    public void setListener(UsersListChangedListener listener) {
		this.listener = listener;
	}

}
