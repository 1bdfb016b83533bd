package com.ralrono.strategy;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the page and event tracking. The analytics service behind it is not available
 * here, so each page and event is only written to the log under the tag "TrackingStrategy";
 * nothing is sent anywhere.
 */
public class TrackingStrategy {

    public TrackingStrategy(Application app) {
    }

    /**
     * Records a page view, for example "/Login".
     */
    public void trackPage(String page) {
        Log.i("TrackingStrategy", "page: " + page);
    }

    /**
     * Records an event. Callers pass -1 as the value when the event has none.
     */
    public void trackEvent(String category, String action, String label, long value) {
        Log.i("TrackingStrategy", "event: category=" + category + ", action=" + action
                + ", label=" + label + ", value=" + value);
    }
}
