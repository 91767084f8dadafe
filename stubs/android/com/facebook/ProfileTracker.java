// Stand-in for the Facebook SDK's ProfileTracker (sign-in service, not served by any registry here):
// while tracking, it is told each change made through Profile.setCurrentProfile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks only after startTracking; the SDK's tracker starts in its constructor.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> tracking = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (tracking) {
            if (!tracking.contains(this)) {
                tracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    static void notifyTrackers(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> copy;
        synchronized (tracking) {
            copy = new ArrayList<ProfileTracker>(tracking);
        }
        // A copy, since a tracker may stop tracking from inside its callback.
        for (ProfileTracker tracker : copy) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
