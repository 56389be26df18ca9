package com.b.a;

import android.graphics.Bitmap;

/** Stand-in for the image loader's transformation type under its shrunk name. */
public interface be {
    Bitmap a(Bitmap source);

    String a();
}
