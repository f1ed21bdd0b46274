/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): keeps only the members
 * the app calls; sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }
}
