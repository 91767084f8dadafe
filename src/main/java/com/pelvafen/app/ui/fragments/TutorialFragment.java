/*
 * Pages through a tutorial fetched from the web API and shown in a WebView, with previous and next
 * buttons and a row of dots. The tutorial holds either inline HTML pages or URLs. setTutorial
 * picks the HTML list when it is non-empty, else the links, and wires the buttons to move
 * activeTutorialPage within 0..count-1. refreshTutorialPage renders the active page, swaps the
 * button backgrounds at each end and rebuilds one dot per page. The Tutorial object is saved in
 * the instance state, so a recreated fragment skips the network load, but the page index restarts
 * at 0.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvafen.app.model.Tutorial;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class TutorialFragment extends BaseFragment {
    protected static final String TUTORIAL_KEY = "TUTORIAL_KEY";
	protected static final String MIME_TYPE = "text/html";
	protected static final String ENCODING = "utf-8";
	
    Tutorial tutorial;
    /**
     * Zero-based index of the page shown. It is reset to 0 on every onCreateView and before each
     * load.
     */
    int activeTutorialPage = 0;

    WebView tutorialWebPage;

    LinearLayout page_selector_group;

    private Button next_btn;
    private Button prev_btn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the tutorial saved in onSaveInstanceState. onResume then reuses it instead of
        // loading it again.
        if (savedInstanceState != null)
            tutorial = (Tutorial) savedInstanceState.getSerializable(TUTORIAL_KEY);

        parentActivity.resetHeaderButtons();
        parentActivity.showMenuButton();

        View rootView = inflater.inflate(R.layout.tutorial, container, false);

        initTitlePanel(rootView, getStringFromActivityContext(R.string.tutorial_label));

        tutorialWebPage = (WebView) findById(rootView, R.id.web_page);

        prev_btn = (Button) findById(rootView, R.id.prev_btn);
        next_btn = (Button) findById(rootView, R.id.next_btn);
        page_selector_group = (LinearLayout) findById(rootView, R.id.page_selector_group);

        activeTutorialPage = 0;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a missing tutorial triggers a load. An existing one is redrawn, which also binds
        // the button listeners to the newly inflated views.
        if (tutorial == null)
            new LoadTutorialTask().execute();
        else
            setTutorial(tutorial);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(TUTORIAL_KEY, tutorial);
    }

    final void setTutorial(final Tutorial tutorial)
    {
        this.tutorial = tutorial;

        // In this branch tutorial.count is used as it came from the API. The links branch instead
        // sets count from the list size.
        if (tutorial.htmls != null && tutorial.htmls.size() > 0) {
            refreshTutorialPage(tutorialWebPage, page_selector_group);

            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeTutorialPage++;
                    // Clamps at the last page. With count 3, next on page 2 gives 3, which is set
                    // back to 2, and the same page is redrawn.
                    if (activeTutorialPage >= tutorial.count)
                        activeTutorialPage = tutorial.count - 1;
                    refreshTutorialPage(tutorialWebPage, page_selector_group);
                }
            });

            prev_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeTutorialPage--;
                    // Clamps at the first page, so prev on page 0 stays on 0.
                    if (activeTutorialPage < 0)
                        activeTutorialPage = 0;
                    refreshTutorialPage(tutorialWebPage, page_selector_group);
                }
            });
        }
        else if (tutorial.links != null && tutorial.links.size() > 0) {
            // count drives the clamping, the disabled-button check and the dot row. For example, 4
            // links give count 4 and pages 0..3.
            tutorial.count = tutorial.links.size();

            refreshTutorialPage(tutorialWebPage, page_selector_group);

            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeTutorialPage++;
                    if (activeTutorialPage >= tutorial.count)
                        activeTutorialPage = tutorial.count -1;
                    refreshTutorialPage(tutorialWebPage, page_selector_group);
                }
            });

            prev_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activeTutorialPage--;
                    if (activeTutorialPage < 0)
                        activeTutorialPage = 0;
                    refreshTutorialPage(tutorialWebPage, page_selector_group);
                }
            });
        }

    }

    public void refreshTutorialPage(WebView wv, LinearLayout page_selector_group) {

        // Only the button backgrounds change at the ends. The click listeners stay active and rely
        // on the clamping in setTutorial.
        if (activeTutorialPage == 0)
			AppUtils.setBackgroundKeepPadding(prev_btn, R.drawable.button_left_disabled);
		else
			AppUtils.setBackgroundKeepPadding(prev_btn, R.drawable.button_left);

        if (activeTutorialPage == tutorial.count - 1)
            AppUtils.setBackgroundKeepPadding(next_btn, R.drawable.button_right_disabled);
		else
			AppUtils.setBackgroundKeepPadding(next_btn, R.drawable.button_right);

        // A non-empty htmls list is used here, matching the branch choice in setTutorial.
        if (tutorial.htmls != null && tutorial.htmls.size() > 0) {
            // Each HTML string is loaded as inline data with the text/html type and utf-8
            // encoding.
            wv.loadData(tutorial.htmls.get(activeTutorialPage), MIME_TYPE, ENCODING);
            wv.reload();
        }
        else {
            wv.loadUrl(tutorial.links.get(activeTutorialPage));
        }

        // The dot row is rebuilt on every page change, so exactly the dot at activeTutorialPage
        // uses the active image.
        page_selector_group.removeAllViews();

        for (int index = 0; index < tutorial.count; index++) {
            ImageView imgView = new ImageView(parentActivity);

            if (activeTutorialPage == index)
                imgView.setImageResource(R.drawable.dim_active);
            else
                imgView.setImageResource(R.drawable.dim_inactive);

            // Converts 5 dp to pixels for the screen density. The same value sets the dot size and
            // both side margins, so each dot takes 15 dp of width.
            int dim = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim);
            params.leftMargin = dim; params.rightMargin = dim;
            imgView.setLayoutParams(params);

            page_selector_group.addView(imgView);
        }

    }


    final class LoadTutorialTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            String message = null;
            try {
                // Both this index and the tutorial field are written on the background thread.
                // setTutorial reads them later, in onPostExecute.
                activeTutorialPage = 0;

                tutorial = APIServicesHelper.getTutorialLinks(parentActivity);
            }
            catch (APIError apiError) {
                Logger.logException(apiError);
                message = apiError.getMessage();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            closeProgressDialog();
            // Stops if the fragment was detached during the load, because setTutorial uses
            // getResources and views that need an attached fragment.
            if (!isAdded()) {
                return;
            }
            if (message != null)
                showToast(message);

            // A failed load leaves tutorial null, so no page is shown and the buttons get no
            // listeners.
            if (tutorial != null) {

                setTutorial(tutorial);

            }
        }
    }
}
