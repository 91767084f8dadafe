package com.pelvafen.app.adapters;

/**
 * The views common to every activity row. They are the activity card's views, held under the
 * card's names, so a row holder that extends this one binds and reads them as the card does.
 */
public class ActivityViewHolder extends ActivityCardHolder {
}
