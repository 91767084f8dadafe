/*
 * Full-screen, touch-enabled viewer for one image given either as a bitmap or as a URL loaded
 * through the activity's web client. Tapping the image or the back button closes it. Both sources
 * are written to the saved state, so a recreated instance built with the empty constructor can
 * show the same image again.
 */
package com.pelvafen.app.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvafen.app.ui.view.TouchImageView;
import com.pelvafen.app.wahoos.R;

public class ImageViewFragment extends BaseFragment {

    private static final String CURRENT_BITMAP = "CURRENT_BITMAP";
    private static final String CURRENT_BITMAP_URL = "CURRENT_BITMAP_URL";
    private TouchImageView parent_image;
    private ImageView back_btn_left;
    private Bitmap bitmap;
    private String imageURL;

    /**
     * The bitmap and URL constructors set just one source; the no-argument one leaves both null
     * until saved state fills them.
     */
    public ImageViewFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageViewFragment(String imageURL) {
        this.imageURL = imageURL;
    }

    public ImageViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state, when present, overrides whatever the constructor set.
        if (savedInstanceState != null) {
            bitmap = savedInstanceState.getParcelable(CURRENT_BITMAP);
            imageURL = savedInstanceState.getString(CURRENT_BITMAP_URL);
        }

        View view = inflater.inflate(R.layout.image_viewer, container, false);
        parent_image = findById(view, R.id.parent_image);
        parent_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        back_btn_left = findById(view, R.id.back_btn_left);
        back_btn_left.setVisibility(View.VISIBLE);
        // A bitmap takes priority over the URL; with no bitmap, the URL, possibly null, is passed
        // to the web client.
        if (bitmap != null) {
            parent_image.setImageBitmap(bitmap);
        } else {
            parentActivity.getWebClient().displayImage(imageURL, parent_image);
        }

        back_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields are saved, null or not, so either source survives recreation.
        outState.putParcelable(CURRENT_BITMAP, bitmap);
        outState.putString(CURRENT_BITMAP_URL, imageURL);
    }
}
