package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Stand-in for the image loader under its shrunk name: hands each load on to Picasso.
 * a(Context) gives the loader, a(url) starts a load, a(transformation) adds one and a(ImageView)
 * ends the chain.
 */
public class ag {
    private final Picasso picasso;
    private final RequestCreator request;

    private ag(Picasso picasso, RequestCreator request) {
        this.picasso = picasso;
        this.request = request;
    }

    public static ag a(Context context) {
        return new ag(Picasso.with(context), null);
    }

    public ag a(String url) {
        return new ag(picasso, picasso.load(url));
    }

    public ag a(final be transformation) {
        request.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.a(source);
            }

            @Override
            public String key() {
                return transformation.a();
            }
        });
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
