package com.a.a.a;

import android.content.Context;

import com.a.a.r;
import com.android.volley.toolbox.Volley;

/** Stand-in for the HTTP library's queue factory under its shrunk name. */
public class p {
    public static r a(Context context) {
        return new r(Volley.newRequestQueue(context));
    }
}
