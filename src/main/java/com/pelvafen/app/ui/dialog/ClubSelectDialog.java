/*
 * Shows a fixed list of clubs in a cancelable AlertDialog and reports the tapped club to a
 * ClubSelectListener before closing. The list comes in through the constructor and is bound once
 * in onCreate through a ClubListAdapter, so the layout's progress indicator is hidden straight
 * away.
 */
package com.pelvafen.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvafen.app.adapters.ClubListAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.wahoos.R;

import java.util.List;

public class ClubSelectDialog extends AlertDialog {

    private Activity activity;
    List<Club> clubs;
    private ListView clubsList;
    private ProgressBar progressIndicator;
    ClubSelectListener listener;

    public ClubSelectDialog(Activity activity, List<Club> clubs, ClubSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.clubs = clubs;
        this.listener = listener;
        // Back press and a touch outside both close the dialog without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.club_select_dialog);

        clubsList = (ListView) findViewById(R.id.clubs_list);
        progressIndicator = (ProgressBar) findViewById(R.id.progress_indicator);

        progressIndicator.setVisibility(View.GONE);
        clubsList.setVisibility(View.VISIBLE);

        ClubListAdapter adapter = new ClubListAdapter(activity, clubs);
        clubsList.setAdapter(adapter);
        clubsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // The clicked position indexes the same clubs list the adapter was built from;
                    // with a null listener a tap only closes the dialog.
                    listener.onClubSelected(clubs.get(position));
                }
                dismiss();
            }
        });
    }
}
