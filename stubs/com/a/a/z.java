package com.a.a;

import com.android.volley.VolleyError;

/** Stand-in for the HTTP library's error under its shrunk name: wraps Volley's error. */
public class z extends VolleyError {
    public z(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}
