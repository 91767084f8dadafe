package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvafen.app.wahoos.R;

/**
 * PDFViewFragment allows user to view pdf content in the activity UI/thread.
 */
public class PDFViewFragment extends BaseFragment {

    /** back button for fragment */
    private ImageView back_btn_left;
    /** current document url */
    private String documentURL;
    /** TAG current document url */
    private static final String CURRENT_BITMAP_URL = "CURRENT_BITMAP_URL";
    /** TAG current bitmap */
    private static final String CURRENT_BITMAP = "CURRENT_BITMAP";
    /** ID of resource to view */
    private int resourceId;

    /**
     * An empty constructor is kept so the framework can recreate the fragment.
     */
    public PDFViewFragment(){
        super();
    }

    /**
     * Constructor with current resource ID parameter.
     *
     * @param resourceID - content of viewer
     */
    public PDFViewFragment(int resourceID){
        super();
        // With this constructor, documentURL stays null until state is restored.
        this.resourceId = resourceID;
    }

    /**
     * Constructor with current URL location of file.
     *
     * @param URL - current file location
     */
    public PDFViewFragment(String URL){
        super();
        this.documentURL = URL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // After recreation, only the URL is restored; resourceId is not saved in the bundle.
      if(savedInstanceState != null) {
        documentURL = savedInstanceState.getString(CURRENT_BITMAP_URL);
      }
      View view = inflater.inflate(R.layout.image_viewer, container, false);

      back_btn_left = findById(view, R.id.back_btn_left);
      back_btn_left.setVisibility(View.VISIBLE);
      back_btn_left.setOnClickListener(new BackClickListener(PDFViewFragment.this));

      return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under CURRENT_BITMAP_URL, the same key onCreateView reads back.
        outState.putString(CURRENT_BITMAP_URL, documentURL);
    }

}
