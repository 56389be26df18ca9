package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker (the analytics service is not rebuilt): send(event) only logs
 * the event's fields.
 */
public class Tracker {
    public void send(Map<String, String> event) {
        Log.i("Tracker", String.valueOf(event));
    }
}
