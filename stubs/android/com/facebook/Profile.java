// Stand-in for the Facebook SDK's Profile (sign-in service, not served by any registry here):
// the current profile is what a run or a test sets with setCurrentProfile; ProfileTrackers hear of it.
package com.facebook;

public final class Profile {

    private static volatile Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets (or, with null, clears) the current profile and tells every tracking ProfileTracker. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            // Trackers are called at once on this thread; the SDK announces the change by
            // broadcast instead.
            ProfileTracker.notifyTrackers(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
