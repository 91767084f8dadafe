/*
 * Home screen showing the user's points, an Order Now shortcut and a two-indicator page carousel.
 * It also keeps the host activity's menu button, bottom bar and closed sliding menu in step. A
 * refresh request reloads the current user from the API on a background task. The task stores that
 * user app-wide and then calls updateUI. updateUI re-reads the user, redraws the points and may
 * show the rewards help screen. onResume also calls updateUI, so returning to the screen repeats
 * the same refresh of the display.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.adapters.HomePagerAdapter;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class HomeFragment extends BaseFragment {

    private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private ViewPager home_panels_container;
    private TextView wahoos_pts;
    private Button order_now_btn;
    private HomePagerAdapter homePanelAdapter;
    ImageView home_page_nav_indicator;
    User currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the activity chrome each time the view is built; updateUI repeats these three
        // calls.
        parentActivity.showMenuButton();
        parentActivity.refreshBottomBar();
        parentActivity.getSlidingMenu().setMenuOpen(false);

        View view = inflater.inflate(R.layout.home_layout, container, false);

        home_panels_container = findById(view, R.id.home_panels_container);
        home_page_nav_indicator = findById(view, R.id.home_page_nav_indicator);
        wahoos_pts = findById(view, R.id.my_wahoos_pts);
        currentUser = getCurrentUser();
        // Points are written only for a known user with a non-negative value; otherwise the label
        // keeps its layout text.
        if (currentUser != null && currentUser.available_points >= 0) {
            wahoos_pts.setText("" + currentUser.available_points);
        }

        order_now_btn = findById(view, R.id.order_now_btn);
        order_now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order Now reuses the drawer's menu handling by passing the "Order Now" label, so
                // that label must match what the drawer expects.
                parentActivity.getDrawer().onMenuSelected("Order Now");
            }
        });

        homePanelAdapter = new HomePagerAdapter(parentActivity);
        home_panels_container.setAdapter(homePanelAdapter);
        home_panels_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the first indicator image and every other page shows the second.
                if (position == 0) {
                    home_page_nav_indicator.setImageResource(R.drawable.home_nav_page_one);
                } else {
                    home_page_nav_indicator.setImageResource(R.drawable.home_nav_page_two);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach so refreshes requested through the base fragment start a user
        // reload.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                // A silent refresh skips the progress dialog, but the task still calls
                // closeProgressDialog when it ends.
                if (!BaseFragment.isRefreshSilent) {
                    showProgressDialog(getStringFromActivityContext(R.string.loading));
                }
                new LoadUserTask(HomeFragment.this).execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Fetches the current user with a fresh access token. An APIError is logged and its message
     * becomes the result.
     */
    public class LoadUserTask extends AsyncTask<Void, Void, String> {
        final HomeFragment fragment;

        public LoadUserTask(HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
                // The fetched user is written straight into the fragment from the background
                // thread. It is stored app-wide only when non-null.
                fragment.currentUser = APIServicesHelper.getCurrentUser(fragment.parentActivity, token);
                if (fragment.currentUser != null) {
                    ((App) fragment.parentActivity.getApplication()).setCurrentUser(fragment.currentUser);
                }
            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is closed whether or not one was opened; the UI is refreshed after
            // success or failure.
            fragment.closeProgressDialog();
            if (s != null) {
                fragment.showToast(s);
            }
            fragment.updateUI();
        }
    }

    /**
     * Reloads currentUser through getCurrentUser rather than keeping the task's copy, then redraws
     * the points and the activity chrome.
     */
    final void updateUI() {
        currentUser = getCurrentUser();
        if (currentUser != null && currentUser.available_points >= 0) {
            wahoos_pts.setText("" + currentUser.available_points);
        }

        parentActivity.showMenuButton();
        parentActivity.refreshBottomBar();
        parentActivity.getSlidingMenu().setMenuOpen(false);

        // The rewards help screen is shown whenever this preference check returns true, on every
        // resume or refresh.
        if (AppPrefs.isFirstRewardHelpShown(parentActivity)) {
            ScreenNavigator.showNewRewardsHelp(parentActivity);
        }
    }
}
