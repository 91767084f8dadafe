/*
 * Callback that receives the name of the conference a user taps in ConferenceAdapter.
 */
package com.pelvafen.app.adapters;

public interface ConferenceSelectListener {
    public void onConferenceSelected(String confName);
}
