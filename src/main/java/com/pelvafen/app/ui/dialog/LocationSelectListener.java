package com.pelvafen.app.ui.dialog;

import com.pelvafen.app.model.Location;

/**
 * Receives the location picked in LocationSelectDialog.
 */
public interface LocationSelectListener {

    public void onLocationSelected(Location location);
}
