/*
 * Builds a visible list from the given notifications by dropping nulls, types 6 and 7 and those
 * whose you field matches the current user, then sorts it into reverse natural order. getView
 * binds each entry to a row with a read or unread background, a title where the user's own name
 * becomes "You", an optional message, an icon chosen by type and the elapsed time. markRead
 * switches a row to read and redraws.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	/**
	 * Captured once in the constructor; a later change of current user is not seen by this
	 * adapter.
	 */
	private User user;
	
    private List<Notification> allNotifications;
	private List<Notification> visibleNotifications;	
	
    private ClubScreen screen;
	
	public NotificationAdapter( ClubScreen screen, List<Notification> allNotifications )
	{
		this.screen = screen;
		this.allNotifications = allNotifications;
		this.user = ( ( App ) this.screen.getApplication() ).getCurrentUser();
		inflater = ( LayoutInflater) this.screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filterNotifications();
		// reverseOrder relies on Notification being Comparable; the list is sorted only once,
		// here.
		Collections.sort( visibleNotifications, Collections.reverseOrder() );
	}
	
	@Override
	public int getCount() {
		return ( ( visibleNotifications != null ) ? visibleNotifications.size() : 0 );
	}

	@Override
	public Object getItem( int pos ) {
		// No null guard is needed because filterNotifications always assigns a new list before
		// this can run.
		return visibleNotifications.get( pos );
	}

	@Override
	public long getItemId( int pos ) {
		// Row position serves as the id; no notification field is used.
		return pos;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		View view;
		
		if( convertView == null ) {
	    	view = inflater.inflate( R.layout.popup_item, null );
		} else {
			view = ( View ) convertView;
		}
		
		Notification notif = visibleNotifications.get( position );		
		
		View frontView = view.findViewById( R.id.front_view );
		// Status 0 gets the highlighted background; markRead sets 1, which gets the plain one.
		if( notif.status == 0 ) {
			frontView.setBackgroundResource( R.color.new_chat_bg_color );
		} else {
			frontView.setBackgroundResource( R.color.white );
		}
		
		TextView txtTitle = ( TextView ) view.findViewById( R.id.name );		
		if( notif.header != null ) {
			String notifMsg = notif.header;
			// Every occurrence of the full name is replaced, e.g. a header made of the user's full
			// name followed by " joined" becomes "You joined"; a blank name skips the swap.
			if( user != null && user.getFullName().trim().length() > 0 ) {
				String replacedMsg = notif.header.replace( user.getFullName(), "You" );
				notifMsg = replacedMsg; 
			}
			txtTitle.setText( notifMsg );
		}
				
		TextView txtDesc = ( TextView ) view.findViewById( R.id.description );		
		if( ( notif.message != null ) && ( notif.message.trim().length() > 0 ) ) {
			txtDesc.setVisibility( View.VISIBLE );
			txtDesc.setText( notif.message );
		} else {
			txtDesc.setVisibility( View.GONE );
		}
		
		ImageView imgAvatar = ( ImageView ) view.findViewById( R.id.avatar );		
		imgAvatar.setVisibility( View.GONE );
		
		// The icon is chosen by type; for types 22 to 24 it also depends on chat_type being 1 or
		// anything else, and types with no case leave the image view unchanged.
		switch( notif.type ) {
		case 0:
			imgAvatar.setImageResource( R.drawable.game_29 );
			break;
		case 1:
			imgAvatar.setImageResource( R.drawable.game_29 );
			break;
		case 2:
			imgAvatar.setImageResource( R.drawable.football );
			break;
		case 3:
			imgAvatar.setImageResource( R.drawable.game_29 );
			break;
		case 4:
			imgAvatar.setImageResource( R.drawable.menu_icon_rewards );
			break;
		case 5:
			imgAvatar.setImageResource( R.drawable.all_star );
			break;
		case 8:
			imgAvatar.setImageResource( R.drawable.default_club_icon );
		    break;
		case 9:			
			imgAvatar.setImageResource( R.drawable.pikem_logo_football );			
			break;
		case 10:			
			imgAvatar.setImageResource( R.drawable.twn_pool_logo );
			break;
		case 11:
			imgAvatar.setImageResource( R.drawable.club_icon );
		    break;
		case 12:
			imgAvatar.setImageResource( R.drawable.default_club_icon );
		    break;
		case 13:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;
		case 14:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;
		case 15:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;
		case 16:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;	
		case 17:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;   
		case 18:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;   
		case 19:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;		    		    
		case 20:
		    imgAvatar.setImageResource( R.drawable.challenge );
		    break;
		case 21:
			imgAvatar.setImageResource( R.drawable.payment_notification );
			break;
		case 22:
			if( notif.chat_type == 1 ) {
				imgAvatar.setImageResource( R.drawable.all_star );
			} else {
				imgAvatar.setImageResource( R.drawable.jackass );
			}
			break;
		case 23:
			if( notif.chat_type == 1 ) {
				imgAvatar.setImageResource( R.drawable.all_star );
			} else {
				imgAvatar.setImageResource( R.drawable.jackass );
			}
			break;
		case 24:
			if( notif.chat_type == 1 ) {
				imgAvatar.setImageResource( R.drawable.all_star );
			} else {
				imgAvatar.setImageResource( R.drawable.jackass );
			}
			break;
		case 25:
			imgAvatar.setImageResource( R.drawable.chilin_geasture_big );
			break;
		case 26:
			imgAvatar.setImageResource( R.drawable.menu_icon_rewards );
			break;
		default:
			break;
		}
		
		TextView txtLastUpdate = ( TextView ) view.findViewById( R.id.last_update );		
		// created_at is multiplied by 1000 in long arithmetic, e.g. 90 becomes 90000, so a large
		// int value cannot wrap before describeElapsed gets it.
		String description = DateUtils.describeElapsed( notif.created_at * 1000L ) + " ago";
		txtLastUpdate.setText( description );
		
		return ( View ) view;
	}
	
	private void filterNotifications()
	{		
		visibleNotifications = new ArrayList<Notification>();
		if( allNotifications != null )
		{
			for( Notification notif : allNotifications ) {
				// Types 6 and 7 are never listed.
				if( ( notif != null ) && ( notif.type != 7 ) && ( notif.type != 6 ) ) {
					// With no current user nothing is dropped here. The id is narrowed to int before the comparison.
					if( ( user == null ) || ( notif.you != ( int ) user.id ) ) {
						visibleNotifications.add( notif );	
					}
				}
			}		
		}		
	}
		
	/**
	 * Changes only the in-memory notification; the redraw then shows it with the read background.
	 */
	public void markRead( int pos )
	{
		// A position past the end of the list throws from getItem, so the null check does not
		// cover it.
		Notification notif = ( Notification ) getItem( pos );
		if( notif != null ) {			
			notif.status = 1;
		}
		notifyDataSetChanged();
	}	
	
}
