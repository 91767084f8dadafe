/*
 * Builds and renders the side menu as one flat list of section headers and entries. The
 * constructor reads the string-array resources, then loadData takes clubs and friends from the App
 * object, sorts them and calls rebuild. rebuild regenerates the whole list in a fixed order: main
 * menu, my clubs, my account, tools, friends. A section appears only when at least one entry
 * survives the filter, which is a case-insensitive prefix match. getItemViewType maps each entry
 * class to one of four row layouts that getView fills, and the row at selectedPosition is shown
 * pressed.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.menu.items.ClubMenuItem;
import com.pelvafen.app.ui.menu.items.FriendMenuItem;
import com.pelvafen.app.ui.menu.items.IconMenuItem;
import com.pelvafen.app.ui.menu.items.MenuEntry;
import com.pelvafen.app.ui.menu.items.MenuSection;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	
	/**
	 * Index into items of the highlighted row; index 0 always holds the main menu header inserted
	 * by rebuild, so 1 is the row just after it.
	 */
	protected int selectedPosition = 1;
	private Activity activity;
	/**
	 * Parallel resource arrays: each title is paired with the icon name at the same index, so
	 * every icon array must be at least as long as its title array.
	 */
	private String[] menuItems, menuIcons, myAccountMenuItems, myAccountMenuIcons, toolsMenuItems, toolsMenuIcons;
	/**
	 * List copies of the account and tools titles, filled by loadData; the section builders
	 * iterate these, so loadData must run before any rebuild.
	 */
	private List<String> myAccountItems, toolsItems;
	private final LayoutInflater layoutInflater;

	private List<Club> clubs;
	private List<User> users;

	/**
	 * Backs every adapter call and is replaced wholesale on each rebuild.
	 */
	private List<MenuEntry> items; 
	private String filter;
	
	private ImageLoader imageLoader;
	private static Drawable cachedDrawable;
	
	public MainMenuAdapter(Activity activity){
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
		menuItems = activity.getResources().getStringArray(R.array.menu_items);
		menuIcons = activity.getResources().getStringArray(R.array.menu_icons);
		myAccountMenuItems = activity.getResources().getStringArray(R.array.my_account_menu_items);
		myAccountMenuIcons = activity.getResources().getStringArray(R.array.my_account_menu_icons);
		toolsMenuItems = activity.getResources().getStringArray(R.array.tools_menu_items);
		toolsMenuIcons = activity.getResources().getStringArray(R.array.tools_menu_icons);
		// Runs last, because building the menu reads every array loaded above.
		loadData();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	public String getTitle(int position) {
		return items.get(position).getTitle();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
	public int getViewTypeCount() {
    	// Must cover the values getItemViewType returns (0 to 3), so a recycled view is only
    	// reused for a row with the same layout.
    	return 4;
    }
    
    @Override
	public int getItemViewType(int position) {
    	// Headers give 1, clubs 2, friends 3, and any other entry 0; getView casts type 0 rows to
    	// IconMenuItem.
    	return items.get(position) instanceof MenuSection ? 1 : items.get(position) instanceof ClubMenuItem ? 2 : items.get(position) instanceof FriendMenuItem ? 3 : 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		switch (getItemViewType(position)) {
		case 0: {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.menu_item, null);
			IconMenuItem menuItem = (IconMenuItem) items.get(position);
			TextView counter = 
					((TextView) convertView.findViewById(R.id.item_counter));
			
			counter.setVisibility(View.INVISIBLE);
			
		    TextView nameView = ((TextView) convertView.findViewById(R.id.item_text));
		    nameView.setText(menuItem.getTitle());
		    
		    ImageView iconView = ((ImageView) convertView.findViewById(R.id.item_icon));

			if(menuItem.getIcon() != null){
				String drawableId = menuItem.getIcon();
				// The icon name is lowercased and looked up as a drawable in this package;
				// getIdentifier returns 0 when no such resource exists, and the else branch then
				// shows the stright_emotion drawable.
				int idIcon = activity.getResources().getIdentifier(drawableId.toLowerCase(), "drawable", activity.getPackageName());
				if (idIcon > 0) {
					try {
						cachedDrawable = activity.getResources().getDrawable(idIcon);
						iconView.setImageDrawable(cachedDrawable);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						ImageLoader.setImageResourceSafely(R.drawable.stright_emotion, iconView);
					}
				} else {
					ImageLoader.setImageResourceSafely(R.drawable.stright_emotion, iconView);
				}
			}
			
			// Set on every bind, because a recycled view keeps the pressed state of the row it
			// last showed.
			if(position == selectedPosition)
				convertView.setPressed(true);
			else
				convertView.setPressed(false);
		} break;
		case 1: {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.menu_section, null);
			
			TextView title = ((TextView) convertView.findViewById(R.id.title));
			title.setText(items.get(position).getTitle());
		} break;
		case 2: {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.menu_item, null);

		    TextView nameView = ((TextView) convertView.findViewById(R.id.item_text));
		    nameView.setText(items.get(position).getTitle());
		    
		    ImageView iconView = ((ImageView) convertView.findViewById(R.id.item_icon));
			// Null, empty and the literal text "null" all count as no icon and get the default
			// club icon; any other value goes to the image loader as a thumbnail source.
			if(items.get(position).getIcon() == null || items.get(position).getIcon().equalsIgnoreCase("null") || items.get(position).getIcon().length() == 0)
				ImageLoader.setImageResourceSafely(R.drawable.default_club_icon, iconView);
			else 
				imageLoader.displayThumbnail(items.get(position).getIcon(), iconView);
		} break;
		case 3: {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.menu_item, null);
			
			User user = ((FriendMenuItem) items.get(position)).getUser();

		    TextView nameView = ((TextView) convertView.findViewById(R.id.item_text));
		    nameView.setText(items.get(position).getTitle());
		    
		    ImageView iconView = ((ImageView) convertView.findViewById(R.id.item_icon));
			// The avatar is chosen in order: the user's own picture, then a Facebook Graph picture
			// built from service_id when the service is Facebook, then a drawable by gender, where
			// any value other than Female gets the male one.
			if(user.picture != null && user.picture.length() > 0) {
				imageLoader.displayThumbnail(user.picture, iconView);
			} else {
				if("Facebook".equalsIgnoreCase(user.service) && AppUtils.isNonEmptyString(user.service_id)) {
					imageLoader.displayThumbnail("http://graph.facebook.com/" + user.service_id + "/picture?type=small", iconView);
				} else {
					if("Female".equalsIgnoreCase(user.gender))
						ImageLoader.setImageResourceSafely(R.drawable.female, iconView);
					else
						ImageLoader.setImageResourceSafely(R.drawable.male, iconView);
				}
			}
		} break;
		}
		
		return convertView;
	}
	
	/**
	 * The selection is not reset, so selectedPosition keeps its index even if different rows now
	 * sit there.
	 */
	public void filter(String filter) {
		rebuild(filter, false);
	}

	/**
	 * Regenerates items from scratch; a null or empty filter shows every entry except friends. The
	 * main header goes in at index 0 after the main entries are built, and the other sections are
	 * appended in call order.
	 */
	public void rebuild(String filter, boolean setDefaultSelection) {
		this.filter = filter;
		items = buildMenuItems(filter);
		items.add(0, new MenuSection(activity.getString(R.string.menu_section_main_menu)));
		addMyClubsSection(filter);
		addMyAccountSection(filter);
		addToolsSection(filter);
		addFriendsSection(filter);
		if (setDefaultSelection)
			setSelectedPosition(1);
		notifyDataSetChanged();
	}
	
	/**
	 * A running index picks each title's icon; with filter "se", for example, "Settings" is kept
	 * and "Home" is dropped, regardless of case.
	 */
	private List<MenuEntry> buildMenuItems(String filter) {
		List<MenuEntry> resultList = new ArrayList<MenuEntry>();
		int counter = 0;
		for (String s : menuItems) {
			String icon = menuIcons[counter];
			counter++;			
			if(filter != null && filter.length() > 0){
				if(s.toLowerCase().startsWith(filter.toLowerCase())) {
					IconMenuItem item = new IconMenuItem(s);
					item.setIcon(icon);
					resultList.add(item);
				}
			} else {
				IconMenuItem item = new IconMenuItem(s);
				item.setIcon(icon);
				resultList.add(item);
			}
		}
		
		return resultList;
	}

	// friends are listed only when a filter matches their first or last name
	private void addFriendsSection(String filter) {
		// Users are visited in the order loadData sorted them, and the friends header is added
		// only when at least one matched.
		List<MenuEntry> resultList = new ArrayList<MenuEntry>();
		if(users != null)
			for (User user : users) {
				
				if(filter != null && filter.length() > 0) {
					if(user.first_name.toLowerCase().startsWith(filter.toLowerCase())
							|| user.last_name.toLowerCase().startsWith(filter.toLowerCase()))
						resultList.add(new FriendMenuItem(user));
				}
			}
		
		if(resultList.size() > 0) {
			items.add(new MenuSection(activity.getString(R.string.menu_section_friends)));
			items.addAll(resultList);
		}
	}

	private void addMyAccountSection(String filter) {
		List<MenuEntry> resultList = new ArrayList<MenuEntry>();
		int counter = 0;
		// Uses the same title and icon pairing and filter rule as buildMenuItems, here over the
		// account titles copied in loadData.
		for (String s : myAccountItems) {
			String icon = myAccountMenuIcons[counter];
			counter++;			
			if(filter != null && filter.length() > 0){
				if(s.toLowerCase().startsWith(filter.toLowerCase())) {
					IconMenuItem item = new IconMenuItem(s);
					item.setIcon(icon);
					resultList.add(item);
				}
			} else {
				IconMenuItem item = new IconMenuItem(s);
				item.setIcon(icon);
				resultList.add(item);
			}
		}
		if(resultList.size() > 0) {
			items.add(new MenuSection(activity.getString(R.string.menu_section_my_account)));
			items.addAll(resultList);
		}
	}
	  
	private void addToolsSection(String filter) {
		List<MenuEntry> resultList = new ArrayList<MenuEntry>();
		int counter = 0;
		for (String s : toolsItems) {
			String icon = toolsMenuIcons[counter];
			counter++;			
			if(filter != null && filter.length() > 0){
				if(s.toLowerCase().startsWith(filter.toLowerCase())) {
					IconMenuItem item = new IconMenuItem(s);
					item.setIcon(icon);
					resultList.add(item);
				}
			} else {
				IconMenuItem item = new IconMenuItem(s);
				item.setIcon(icon);
				resultList.add(item);
			}
		}
		if(resultList.size() > 0) {
			items.add(new MenuSection(activity.getString(R.string.menu_section_tools)));
			items.addAll(resultList);
		}
	}

	private void addMyClubsSection(String filter) {
		List<MenuEntry> resultList = new ArrayList<MenuEntry>();

		// The four club actions are fixed resource titles, all drawn with default_club_icon; under
		// a filter, each is kept only if its title starts with the filter.
		if(filter != null && filter.length() > 0){
			IconMenuItem item = new IconMenuItem(activity.getString(R.string.menu_section_join_store_club));
			item.setIcon("default_club_icon");
			if(item.getTitle().toLowerCase().startsWith(filter.toLowerCase())) {
				resultList.add(item);
			}

			item = new IconMenuItem(activity.getString(R.string.menu_section_create_club));
			item.setIcon("default_club_icon");
			if(item.getTitle().toLowerCase().startsWith(filter.toLowerCase())) {
				resultList.add(item);
			}

			item = new IconMenuItem(activity.getString(R.string.menu_section_view_stores));
			item.setIcon("default_club_icon");
			if(item.getTitle().toLowerCase().startsWith(filter.toLowerCase())) {
				resultList.add(item);
			}

			item = new IconMenuItem(activity.getString(R.string.menu_section_view_store_clubs));
			item.setIcon("default_club_icon");
			if(item.getTitle().toLowerCase().startsWith(filter.toLowerCase())) {
				resultList.add(item);
			}

		} else {
			IconMenuItem item = new IconMenuItem(activity.getString(R.string.menu_section_join_store_club));
			item.setIcon("default_club_icon");
			resultList.add(item);

			item = new IconMenuItem(activity.getString(R.string.menu_section_create_club));
			item.setIcon("default_club_icon");
			resultList.add(item);

			item = new IconMenuItem(activity.getString(R.string.menu_section_view_stores));
			item.setIcon("default_club_icon");
			resultList.add(item);

			item = new IconMenuItem(activity.getString(R.string.menu_section_view_store_clubs));
			item.setIcon("default_club_icon");
			resultList.add(item);
		}
		// the user's clubs follow the actions, under the same filter
		if(clubs != null)
			for (Club club : clubs)
				if(filter == null || filter.length() == 0 || club.name.toLowerCase().startsWith(filter.toLowerCase()))
					resultList.add(new ClubMenuItem(club));
		if(resultList.size() > 0) {
			items.add(new MenuSection(activity.getString(R.string.menu_section_my_clubs)));
			items.addAll(resultList);
		}
	}

	/**
	 * Out-of-range positions are ignored; invalidating makes the list redraw, so the pressed
	 * highlight moves.
	 */
	public void setSelectedPosition(int position){
		if(position < items.size()){
			selectedPosition = position;
			notifyDataSetInvalidated();
		}
	}

	public void loadData() {
		// Clubs and friends are sorted in place by their natural ordering, which sets their order
		// within their sections.
		clubs = ((App)activity.getApplication()).getClubs();
		if(clubs != null)
			Collections.sort(clubs);
		users = ((App)activity.getApplication()).getFriends();
		if(users != null)
			Collections.sort(users);
		
		// Fresh lists are built on each call, so calling loadData again does not duplicate titles.
		myAccountItems = new ArrayList<String>();
		Collections.addAll(myAccountItems, myAccountMenuItems);
		
		toolsItems = new ArrayList<String>();
		Collections.addAll(toolsItems, toolsMenuItems);
		
		rebuild(null, true);
		// With no filter, the list holds at least the main header, the My Clubs header and its
		// four actions, so index 1 always exists here.
		items.get(selectedPosition).setSelected(true);
	}

}
