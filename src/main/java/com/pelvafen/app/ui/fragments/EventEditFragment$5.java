/*
 * Take-photo button handler; it launches the camera with request code 70, which onActivityResult
 * handles, and keeps the returned file name for reading the photo back.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.utils.AppUtils;

class EventEditFragment$5 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$5(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        fragment.camera_photo_name = AppUtils.startCameraForResult(fragment, 70);
    }
}
