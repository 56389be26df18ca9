package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Stand-in for the request queue of the HTTP library under its shrunk name: hands each request
 * on to Volley's RequestQueue.
 */
public class r {
    private final RequestQueue queue;

    public r(RequestQueue queue) {
        this.queue = queue;
    }

    /** Adds a request to the queue. */
    public <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
