/*
 * Shows a user's point total, a level image and a sorted list of point entries. A user can be
 * passed in through getInstance's arguments bundle. Whenever points is still null on resume,
 * LoadWahooPointsTask fetches the current user and the point list on a worker thread and stores
 * both in the fragment's fields. It then calls updateUI on the UI thread. updateUI draws nothing
 * until currentUser is set.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ItemContainer;
import com.pelvafen.app.model.member.Point;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Collections;
import java.util.List;

public class WahooPointsFragment extends BaseFragment {

    private static final String PARENT_USER_KEY = "PARENT_USER_KEY";
    private TextView wahoo_points_value;
    private ListView points_list;
    private ImageView user_status;
    View view;
    List<Point> points;
    User currentUser;

    /**
     * Stores the user in the arguments bundle, which onCreateView reads back.
     */
    public static WahooPointsFragment getInstance(User user) {
        WahooPointsFragment fragment = new WahooPointsFragment();
        Bundle data = new Bundle();
        data.putSerializable(PARENT_USER_KEY, user);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Without arguments currentUser stays null until the task loads the current user.
        Bundle data = this.getArguments();
        if (data != null) {
            currentUser = (User) data.getSerializable(PARENT_USER_KEY);
        }

        parentActivity.resetHeaderButtons();

        // A passed-in user gets a back button; otherwise the menu button is shown.
        if (currentUser != null) {
            parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        } else {
            parentActivity.showMenuButton();
        }

        view = inflater.inflate(R.layout.points, container, false);

        initTitlePanel(view, getStringFromActivityContext(R.string.wahoo_points_label));

        wahoo_points_value = (TextView) AppUtils.findView(view, R.id.wahoo_points_value);
        points_list = (ListView) AppUtils.findView(view, R.id.points_list);
        user_status = (ImageView) AppUtils.findView(view, R.id.user_status);

        // On first creation points is still null, so at most the total and level image appear
        // here.
        updateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null points list means it was never fetched or the last fetch failed before it was
        // assigned, so the task runs. Otherwise the cached data is redrawn without a network call.
        if (points == null) {
            new LoadWahooPointsTask(this).execute();
        } else {
            updateUI();
        }
    }

    final void updateUI() {

        // Without a user nothing is drawn, even when points is already loaded.
        if (currentUser != null) {

            wahoo_points_value.setText(Integer.toString(currentUser.points));

            if (points != null) {
                // Sorts the shared list in place by the reverse of Point's natural ordering, so
                // the entries that compare greatest come first.
                Collections.sort(points, Collections.reverseOrder());

                ItemContainer<Point> adapter = new ItemContainer<Point>(parentActivity, R.layout.name_value_item,
                        Point.class, points);
                points_list.setAdapter(adapter);

            }

            // The level image is requested only for a non-empty URL; otherwise user_status keeps
            // its current image.
            if (currentUser.level_url != null && currentUser.level_url.length() > 0) {
                imageLoader.displayImage(currentUser.level_url, user_status);
            }
        }
    }

    public static class LoadWahooPointsTask extends AsyncTask<Void, Void, String> {

        final WahooPointsFragment fragment;

        public LoadWahooPointsTask(WahooPointsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // Relies on fragment.view, which onCreateView sets before onResume can start this
            // task.
            fragment.showTitlePanelProgressIndicator(fragment.view);
        }

        @Override
        protected String doInBackground(Void... params) {

            String error = null;

            try {
                String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                // Replaces any user passed in through arguments with the fetched current user. If
                // this call succeeds but getPoints throws, the user is updated while points stays
                // null, so the next resume fetches again.
                fragment.currentUser = APIServicesHelper.getCurrentUser(fragment.parentActivity, accessToken);
                fragment.points = APIServicesHelper.getPoints(fragment.parentActivity, accessToken);

            } catch (APIError e) {
                Logger.logException(e);
                error = e.getMessage();
            }

            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            fragment.hideTitlePanelProgressIndicator(fragment.view);

            if (error != null) {
                fragment.showToast(error);
            }

            // Runs even after an error, drawing whatever the fields hold at that point.
            fragment.updateUI();
        }

    }

}
