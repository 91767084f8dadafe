/*
 * Shows an event's guests as one flat list split into Yes, Maybe and No sections. Each section
 * starts with a placeholder User whose id is -5. Placeholders get view type 1 and a section
 * layout. Real guests get view type 0 and a member row with guest count, comment, avatar, an
 * expandable area and an add-friend button. The add-friend button starts an InvitationTask, and
 * tapping a row hands the guest to the listener set through setUserSelectedListener.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.game.Leader;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.fragments.UsersFragment.UserSelectedListener;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class EventGuestsAdapter extends BaseAdapter {

	ClubScreen activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    User currentUser;
    /**
     * These fields are reassigned for every guest row bound, so they only point at the most
     * recently drawn row.
     */
    private LinearLayout winsPanel;
	private TextView winsNum;
	private List<User> yesList;
	private List<User> noList;
	private List<User> maybeList;
	
	/**
	 * Built once in the constructor from copies of the event lists' contents, so later changes to
	 * those lists do not appear.
	 */
	private List<User> displayList;
       
    UserSelectedListener userSelectedListener;
       
    public EventGuestsAdapter(ClubScreen activity, Event event) {
        this.activity = activity;
        yesList = event.yesList;
        noList = event.noList;
        maybeList = event.maybeList;
        displayList = new ArrayList<User>();
        // users with id -5 act as section headers
        User user = new User((int)-5);
		user.first_name = "Yes";
        displayList.add(user);
		// A null list leaves its header with no guests after it, so the list always has at least
		// three rows.
		if(yesList != null)
        displayList.addAll(yesList);
		user = new User((int)-5);
		user.first_name = "Maybe";
        displayList.add(user);
		if(maybeList != null)
		displayList.addAll(maybeList);
		user = new User((int)-5);
		user.first_name = "No";
        displayList.add(user);
		if(noList != null)
		displayList.addAll(noList);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(activity);
        currentUser = ((App)activity.getApplication()).getCurrentUser();
    }
 
    @Override
    public int getCount() {
    	return displayList != null ? displayList.size() : 0;
    }
 
    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Ids come from the users, so all three headers report -5.
        return displayList.get(position).id;
    }
    
    @Override
	public int getItemViewType(int position) {
    	final User user = displayList.get(position);
		// Any user with id -5 is drawn as a header, not only the three added in the constructor.
		if( user.id == -5) {
			return 1;
		} else {
			return 0;
		}		
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycling separate: headers are reused only as headers and guest
		// rows only as guest rows, which the convertView reuse below depends on.
		return 2;
	}
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final View view;
        if (convertView == null) {
        	if(getItemViewType(position) == 0 )
        	view = inflater.inflate(R.layout.member_item, null);
        	else
        	view = inflater.inflate(R.layout.list_section, null);
        } else {
        	view = convertView;
        }
        if(getItemViewType(position) == 0 ){
        final User user = displayList.get(position);         
        TextView nameView = (TextView) view.findViewById(R.id.name);
        String sguests = "";
        // A user bringing 2 extra guests shows as 'Name +2'; zero or fewer adds nothing.
        if(user.guests > 0) {
        	sguests = " +"+user.guests;
        }
        nameView.setText(user.getFullName()+ sguests);
        TextView info = (TextView) view.findViewById(R.id.info);
        winsPanel = (LinearLayout) view.findViewById(R.id.wins_panel);
        // Leader users show their sum in the wins panel; for others the panel is hidden.
        if(user instanceof Leader) {
        	winsPanel.setVisibility(View.VISIBLE);
        	winsNum = (TextView) view.findViewById(R.id.wins_num);
    		winsNum.setText(Integer.toString(((Leader)user).sum));
        } else {
        	winsPanel.setVisibility(View.GONE);
        }
        if (user.comment != null) {        	
        	info.setVisibility(View.VISIBLE);
        	info.setText(user.comment);        	
        } else {
        	info.setVisibility(View.GONE);
        	info.setText("");
        }
        final FrameLayout expandButton = (FrameLayout) view.findViewById(R.id.expand_btn);   
        final View buttonsArea = view.findViewById(R.id.buttons_area);
        final ImageView triangleIcon = (ImageView) view.findViewById(R.id.triangle_icon);
        final Button addFriendButton = (Button) AppUtils.findView(view, R.id.add_friend);
        
        // Opening the area swaps the triangle icon and sets the add-friend button: hidden for
        // invited users, shown for anyone but the current user. Closing only hides the area and
        // resets the icon.
        expandButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(buttonsArea.getVisibility() == View.GONE){
					buttonsArea.setVisibility(View.VISIBLE);
					ImageLoader.setImageResourceSafely(R.drawable.triangle_up, triangleIcon);
					if(isInvited(user)) {
						addFriendButton.setVisibility(View.GONE);						
					} else {
						if(currentUser == null || user.id != currentUser.id) {
							addFriendButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					buttonsArea.setVisibility(View.GONE);
					triangleIcon.setImageResource(R.drawable.triangle_down_gray);
				}
				
			}
		});  
                
        // The expand control is hidden for the current user and for users already invited.
        if((currentUser != null && user.id == currentUser.id) || isInvited(user)) {
        	expandButton.setVisibility(View.GONE);
        } else {
        	expandButton.setVisibility(View.VISIBLE);
        }
                
        ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);        
        // Avatar fallback order: stored picture first. Next, an external service picture built
        // from service_id when service is 'Facebook'. Last, a gender drawable, with male as the
        // default.
        if (user.picture != null && user.picture.length() > 0) { 

			this.imageLoader.displayThumbnail(user.picture, avatarView);
	        } else {
	        	if ("Facebook".equalsIgnoreCase(user.service) && AppUtils.isNonEmptyString(user.service_id)) {
	        		this.imageLoader.displayThumbnail("http://graph.facebook.com/"+user.service_id +"/picture?type=normal", avatarView);
	            } else {
	            	if ("Female".equalsIgnoreCase(user.gender)) {
	            		ImageLoader.setImageResourceSafely(R.drawable.female, avatarView);
		            } else {
		            	ImageLoader.setImageResourceSafely(R.drawable.male, avatarView);
		            }
	            } 
	        }  
        
        addFriendButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// This check uses User.equals, unlike the id comparisons elsewhere in the row.
				if(user.equals(currentUser)) {
					activity.showToast("Can't do it to himself");
				} else {
					ArrayList<Club> clubList = new ArrayList<Club>();
					// The invite is sent with a single Club whose id is -1.
					clubList.add(new Club((int)-1));
					new InvitationTask(EventGuestsAdapter.this, user, clubList).execute();				
				}
			}
		});     
        
        view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userSelectedListener != null) {
					userSelectedListener.onUserSelected(user);
				}
			}
		});
        } else {
        	 TextView nameView = (TextView) AppUtils.findView(view, R.id.section_name);
			nameView.setText(displayList.get(position).first_name);
        }
        return view;
    }
    
    public void setUserSelectedListener(UserSelectedListener userSelectedListener) {
		this.userSelectedListener = userSelectedListener;
	}
    
    // Checks whether the user is among the selected friends
  	private boolean isInvited(User user) {
  		// Membership uses contains, so the result follows User's equals.
  		List<?> invitedList = ((App)activity.getApplication()).getSelectedFriends();
  		return invitedList != null && invitedList.size() > 0 && invitedList.contains(user);
  	}
}
