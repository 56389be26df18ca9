package com.google.a.a.a;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker (the analytics service is not rebuilt): a(event) only logs
 * the event's fields.
 */
public class Tracker {
    public void a(Map<String, String> event) {
        Log.i("Tracker", String.valueOf(event));
    }
}
