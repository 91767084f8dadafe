/*
 * Receives the location chosen in the location dialog, stores it on the fragment, copies the form
 * into currentEvent so that the location is kept, and shows the location's name in the text field.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.ui.dialog.LocationSelectListener;

class EventEditFragment$23$1 implements LocationSelectListener {
    final EventEditFragment$23 parent;

    EventEditFragment$23$1(final EventEditFragment$23 eventEditFragment$23) {
        this.parent = eventEditFragment$23;
    }

    public void onLocationSelected(Location location) {
        parent.fragment.selectedLocation = location;
        // saveEventFields runs before setText, so currentEvent.locationName keeps the previous
        // text of the field until the next save.
        parent.fragment.saveEventFields();
        parent.fragment.location_name.setText(parent.fragment.selectedLocation.name);
    }
}
