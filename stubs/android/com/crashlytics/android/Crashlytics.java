// Stand-in for Crashlytics (a crash-reporting service, not served by any registry here): the kit
// handed to Fabric.with; it records and sends nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
