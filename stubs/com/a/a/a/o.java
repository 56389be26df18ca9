package com.a.a.a;

import com.a.a.t;
import com.a.a.u;
import com.a.a.z;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

/**
 * Stand-in for the HTTP library's string request under its shrunk name: a Volley StringRequest
 * whose replies and errors go to the shrunk listener types.
 */
public class o extends StringRequest {
    public o(int method, String url, final u<String> listener, final t errorListener) {
        super(method, url, listener::a, error -> errorListener.a(new z(error)));
    }

    /** Sets whether the reply may be cached. */
    public void a(boolean shouldCache) {
        setShouldCache(shouldCache);
    }

    /** Sets the retry policy. */
    public void a(RetryPolicy policy) {
        setRetryPolicy(policy);
    }
}
