/*
 * List adapter for picking users. It shows displayedUsers, which may be allUsers, a search result
 * or UserFilter's result, with an avatar, name, location, a selection checkbox and an
 * installed-member icon. Selection is stored as string keys from keyOf rather than as User
 * objects, so it matches users by field values. UserCheckListener updates it, and
 * UserSelectionListener reports the selection count. Fast-scroll sections use
 * FastSearchListView.AZ_DIGITS. rebuildSections maps first letters to row positions, and it runs
 * after the constructor, filterUsers and refreshSelf change the list.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.view.FastSearchListView;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAdapter extends BaseAdapter implements Filterable, SectionIndexer {
      /**
       * The master list. displayedUsers may be the same list object, so sorting or inserting into
       * one changes the other.
       */
      List<User> allUsers;
      List<User> displayedUsers;
      ClubScreen activity;
      private LayoutInflater inflater;
      private ImageLoader imageLoader;
      /**
       * Set while getView calls setChecked, so UserCheckListener ignores that programmatic change.
       */
      boolean suppressCheckCallbacks = false;
      /**
       * Keys built by keyOf; membership in this list decides each checkbox's state.
       */
      List<String> selectedKeys;
      private boolean selectionEnabled = true;
      private boolean includeSelf = false;
      /**
       * Maps a first-letter section name to a row position in displayedUsers.
       */
      private Map<String, Integer> sectionIndex;
      private String[] sectionNames;
      UserSelectionListener selectionListener = null;
      Filter filter = new UserFilter(UserAdapter.this);
      /**
       * Reused buffer that UserFilter fills and then installs as displayedUsers.
       */
      ArrayList<User> filteredUsers;
      
      public UserAdapter(ClubScreen c, List<User> users, List<User> selectedUsers) {
            activity = c;
            allUsers = users;
            displayedUsers = allUsers;
            // Sorts the caller's list in place, since displayedUsers and allUsers both refer to
            // it.
            if ( displayedUsers != null )            	
            	  Collections.sort(displayedUsers);
            
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=ImageLoader.getInstance(activity);
            
            // Only keys are stored, and null entries are skipped.
            if ( selectedUsers != null ) {
            	selectedKeys = new ArrayList<String>();
            	for(User u :selectedUsers )
            		if ( u!= null )
            			selectedKeys.add(keyOf(u));
            } else
            	selectedKeys = new ArrayList<String>();
            
           rebuildSections();
          filteredUsers = new ArrayList<User>();
     }
      
      
      @Override
      public int getCount() {
            return (displayedUsers != null) ? displayedUsers.size():0;
      }

      @Override
      public Object getItem(int position) {
            return displayedUsers.get(position);
      }

      @Override
      public long getItemId(int position) {
            return displayedUsers.get(position).id;
      }
      
      @Override 
      public View getView(int position, View convertView, ViewGroup parent) {
     	  // A recycled row keeps its old contents, so every view below is reset for the new user;
     	  // for example, the location text is cleared when location is null.
     	  if (convertView == null)
    		  convertView = inflater.inflate(R.layout.fb_member_item, null);
      	  
      	  User user = (User) getItem(position);      	  
      	  
      	  ImageView avatar = (ImageView)convertView.findViewById(R.id.avatar); 
      	  // Avatar source priority: the picture URL first, then a Facebook graph URL when service
      	  // is Facebook (case-insensitive) and service_id is non-empty, then a drawable chosen by
      	  // gender, which is female only for "Female".
      	  if ( user.picture != null && user.picture.length()>0 )
  			imageLoader.displayThumbnail(user.picture,avatar );
  		else if ( "Facebook".equalsIgnoreCase(user.service)  &&  AppUtils.isNonEmptyString(user.service_id))      			
  			imageLoader.displayThumbnail("http://graph.facebook.com/"+user.service_id+"/picture?type=normal",avatar );
  		else
  			ImageLoader.setImageResourceSafely("Female".equalsIgnoreCase(user.gender) ? R.drawable.female : R.drawable.male, avatar);			
     	  
     	  CheckBox checkView = (CheckBox)convertView.findViewById(R.id.is_checked);
     if ( selectionEnabled ) {
     	  checkView.setVisibility(View.VISIBLE);
     	  // A recycled checkbox still carries the listener for its previous user. The flag makes
     	  // that listener return early, so setChecked does not change selectedKeys, and the new
     	  // listener replaces it afterward.
     	  suppressCheckCallbacks = true;
     	  checkView.setChecked(selectedKeys.contains(keyOf(user)));
     	  suppressCheckCallbacks = false;
     	  
     	  checkView.setOnCheckedChangeListener(new UserCheckListener(this,user) );
     } else
    	  checkView.setVisibility(View.GONE);
     	  
     	 TextView nameView = (TextView)convertView.findViewById(R.id.name); 
     	 nameView.setText(displayedUsers.get(position).getFullName());
    	 TextView emailView = (TextView)convertView.findViewById(R.id.email); 
    	 if ( displayedUsers.get(position).location != null )
    		 emailView.setText(displayedUsers.get(position).location);
    	 else
    		 emailView.setText("");
	  	
    	// The icon gets a click handler only when it is shown.
    	ImageView installed = (ImageView)convertView.findViewById(R.id.already_member);
    	if ( user.installed) {
    		installed.setVisibility(View.VISIBLE);
    		installed.setOnClickListener(new InviteClickListener(UserAdapter.this));
    	} else {
    		installed.setVisibility(View.GONE);
    	}
    	
          return convertView;
      }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }
   
    /**
     * Falls back to the nearest earlier section that has rows. If section 3 has no entry and
     * section 2 starts at row 4, the recursive call returns 4; with no earlier entry the result is
     * 0. Exceptions such as an out-of-range section are logged and also give 0.
     */
    @Override
    public int getPositionForSection(int section) {
        try {
        	if ( sectionIndex.containsKey(sectionNames[section])) 
        		return sectionIndex.get(sectionNames[section]); //get position from map
        	if (section-1 >= 0 )
        		return getPositionForSection(section-1); // previous position 
        } catch(Exception ex) { Logger.logException(ex);}         
        return 0;//return default position at top.
    }
   
    /**
     * indexOf returns -1 when the uppercased first character is not a section name. An empty name
     * throws on substring and gives 0.
     */
    @Override
    public int getSectionForPosition(int pos) {
        int section = 0;
        try {
            User p = (User) getItem(pos);
            String curChar = p.getFullName().substring(0, 1).toUpperCase() ;
            section = Arrays.asList(sectionNames).indexOf(curChar);
            return section; //return position of section, so scroll will set indicator
        } catch (Exception ex){Logger.logException(ex);}         
        return 0;//return default position at top.
    }
    
    /**
     * Replaces the whole selection, redraws the list and reports the new count.
     */
    public void setSelectedUsers(List<User> selectedUsers ){
    	if ( selectedUsers != null ) {
            selectedKeys = new ArrayList<String>();
            for(User u :selectedUsers )
            	if ( u!= null )
        			selectedKeys.add(keyOf(u));
        } else
        	selectedKeys = new ArrayList<String>();
        notifyDataSetChanged();
        
        if ( selectionListener != null )
        	selectionListener.onUserSelectionChanged(selectedKeys.size());
    	}


	/**
	 * Walks allUsers, so the results follow its order and selected keys with no matching user
	 * there are left out.
	 */
	public ArrayList<User> getSelectedUsers() {
		ArrayList<User> users = new ArrayList<User>();
		if ( allUsers != null )
	    	for(User u : allUsers)
	    		if ( selectedKeys.contains(keyOf(u)) )
	    			users.add(u);
		return users;
	}
	
	public ArrayList<String> getSelectedUserIds() {
		ArrayList<String> users = new ArrayList<String>();
		if ( allUsers != null )
	    	for(User u : allUsers)
	    		if ( selectedKeys.contains(keyOf(u)) )
	    			users.add(""+u.id);
		return users;
	}

	/**
	 * The key is service_id, plus "_" and the id when the id is positive. service_id "42" with id
	 * 7 gives "42_7"; with id 0 it gives "42".
	 */
	String keyOf(User u) {
		String idStr = u.id > 0 ? "_"+u.id : "";
		return u.service_id+idStr;
	}
    
    public void filterUsers(String searchString) {
    	if ( allUsers == null )
        	return;
    	// A blank or whitespace-only search restores the full list. Otherwise, matching is a
    	// case-insensitive substring test on the full name.
    	if ( searchString == null || searchString.trim().length() <= 0 )
    		displayedUsers = allUsers;
    	else {
    		displayedUsers = new ArrayList<User>();
    		
    		User currentUser = ((App) activity.getApplication()).getCurrentUser();
     		// With includeSelf, the current user is inserted at the front of allUsers itself, so
     		// the search loop below can match them.
     		if ( includeSelf ) {
     			if ( !allUsers.contains(currentUser) )
     				allUsers.add(0,currentUser);
     		} else if ( displayedUsers.contains(currentUser) )
     			displayedUsers.remove(currentUser);
    		
    		for(User u : allUsers)
    			if ( u.getFullName().toLowerCase().contains(searchString.toLowerCase()) )
    				displayedUsers.add(u);      		
    	}
    	
    	// When the search is blank, this sorts allUsers in place.
    	Collections.sort(displayedUsers);
    
    	rebuildSections();
    	notifyDataSetChanged();
    }

	public void setSelectionListener(UserSelectionListener l) {
		this.selectionListener = l;		
	}


	/**
	 * Returns the single UserFilter built with the adapter, so all filter calls share it and its
	 * filteredUsers buffer.
	 */
	@Override
	public Filter getFilter() {			
		return filter ;
	}
	
	
	public void setIncludeSelf(boolean includeSelf) {
		this.includeSelf = includeSelf;
		refreshSelf();
	}
	
	/**
	 * Inserts the current user at position 0 without re-sorting, or removes them. Sections are
	 * rebuilt, but no notifyDataSetChanged is issued here.
	 */
	private void refreshSelf() {
		User currentUser = ((App) activity.getApplication()).getCurrentUser();
 		if ( includeSelf ) {
 			if ( displayedUsers != null && !displayedUsers.contains(currentUser))
 				displayedUsers.add(0,currentUser);
 		}
 		else if ( displayedUsers.contains(currentUser) )
 			displayedUsers.remove(currentUser);
 		
 		rebuildSections();
	}
	/**
	 * Positions count every row, including rows with empty names, so they stay valid indexes into
	 * displayedUsers. A character found in sectionNames keeps the first row where it appears; any
	 * other character is overwritten on each occurrence and ends up at its last row.
	 */
	private void rebuildSections() {
		sectionNames = FastSearchListView.AZ_DIGITS;
		sectionIndex = new HashMap<String, Integer>();
    	int i = 0;
    	for(User u2 : displayedUsers) {
    		if ( u2.getFullName().length() > 0 ) {
	    		String first = u2.getFullName().substring(0, 1).toUpperCase();
	    		if ( Arrays.asList(sectionNames).contains(first)) {
	    			if ( ! sectionIndex.containsKey(first))
	    				sectionIndex.put(first, i);
	    		} else
	    			sectionIndex.put(first, i);
    		}
    		i++;
    	}    
    	
    	for(String l : sectionNames )
    		if (! sectionIndex.containsKey(l)) {
    		}
	}
	
}
