/*
 * Alert dialog that lets the user choose a Location, reusing the club select layout with its title
 * changed. onCreate looks up the list, progress bar and search field, and forces the soft keyboard
 * open whenever the search field gains focus. It then starts a LoadLocationsTask, which fills
 * locations and adapter and routes taps to the LocationSelectListener. The fields the task writes
 * are package-private so the task can reach them directly.
 */
package com.pelvafen.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvafen.app.adapters.LocationListAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.wahoos.R;

import java.util.List;

public class LocationSelectDialog extends AlertDialog {

    /**
     * Filled by LoadLocationsTask on its background thread and read when the task finishes on the
     * UI thread.
     */
    List<Location> locations;
    LocationListAdapter adapter;
    LocationSelectListener listener;
    FragmentActivity activity;

    ListView locationsList;
    EditText searchField;
    ProgressBar progressBar;

    private TextView titleView;
    private ImageView cancelButton;
    private View.OnClickListener cancelListener;
    private TextView.OnEditorActionListener editorActionListener;
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.club_select_dialog);

        progressBar = (ProgressBar) findViewById(R.id.progress_indicator);
        titleView = (TextView) findViewById(R.id.title);
        // The shared layout names its list clubs_list; here it holds locations.
        locationsList = (ListView) findViewById(R.id.clubs_list);

        titleView.setText("Select Location");

        cancelButton = (ImageView) findViewById(R.id.search_cancel);
        // These listener fields are never assigned in this class, so null is passed to the click and
        // editor setters, and no text watcher is added, unless a subclass sets them before onCreate.
        cancelButton.setOnClickListener(cancelListener);
        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(editorActionListener);
        if (textWatcher != null) {
            searchField.addTextChangedListener(textWatcher);
        }
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only a gain of focus opens the keyboard; losing focus does nothing here.
                if (b)
                {
                    // Open keyboard
                    ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });

        // Started last, once progressBar, locationsList and searchField, which the task uses, have
        // all been looked up.
        new LoadLocationsTask(this).execute();

    }

    protected LocationSelectDialog() {
        super(null);
    }

    public LocationSelectDialog(FragmentActivity activity, LocationSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }
}
