/*
 * Builds the two fixed pages of a home pager, inflating one layout per position and wiring each
 * tile in it to an action on the hosting ClubScreen. Position 0 gets the first panel and every
 * other position the second. Most tiles call the screen's drawer with a menu title, and the
 * user-code tile opens a QR dialog for the current user. Each page's root view is both added to
 * the container and returned as its key object, which is why isViewFromObject compares by identity
 * and destroyItem can cast it back to View.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

public class HomePagerAdapter extends PagerAdapter{

	private LayoutInflater inflater;
	/**
	 * Host screen, used for the inflater, the application object and the drawer.
	 */
	ClubScreen screen;
	
	public HomePagerAdapter(ClubScreen screen){
		this.screen = screen;
		inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
		if(position == 0) {
		    v = inflater.inflate(R.layout.home_panel_one, null, false);        
		
		    ((LinearLayout) findView(v, R.id.user_code)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The user code is read when tapped, so it reflects the user who is current at
					// that moment.
					App app = (App) screen.getApplication();
					ScreenNavigator.showQRCodeDialog(screen, app.getCurrentUser().user_code);
				}
			});
			((LinearLayout) findView(v, R.id.events)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("Events");
				}
			});
			((LinearLayout) findView(v, R.id.rewards)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("My Rewards");
				}
			});
			((LinearLayout) findView(v, R.id.my_clubs)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected(screen.getString(R.string.menu_section_view_store_clubs));
				}
			});
		}else {
		    v = inflater.inflate(R.layout.home_panel_two, null, false);
		    ((LinearLayout) findView(v, R.id.wahoo_reports)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("Wahoo's Surf Report");
				}
			});
			((LinearLayout) findView(v, R.id.find_wahoo)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("Find a Wahoo's");					
				}
			});
			((LinearLayout) findView(v, R.id.my_profile)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("My Profile");					
				}
			});
			((LinearLayout) findView(v, R.id.wahoo_game)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					screen.getDrawer().onMenuSelected("Wahoo's Game");					
				}
			});
		}
		if(container != null) {
		    container.addView( v, 0 );
		}
		return v;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
        container.removeView(view);
    }
	
	/**
	 * Unchecked cast to whatever type the caller expects; the check happens at the call site, so a
	 * view of another type fails there with ClassCastException.
	 */
	public final <T> T findView(View view, int id) {
	       return (T) view.findViewById(id);
	}

}
