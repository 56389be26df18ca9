/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle of the same size, inset by
 * margin on every side.
 */
package ir.lansatec.android.mobibook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Example: a 100 by 80 source with margin 4 fills the rectangle from 4,4 to 96,76 with
        // corners of the given radius. Pixels outside it stay transparent.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        if (source != output) {
            // Picasso expects the source to be recycled when a new bitmap is returned.
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key.
        return "rounded";
    }
}
