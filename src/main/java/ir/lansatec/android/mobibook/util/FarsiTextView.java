/*
 * Draws a TextView in the Persian font, loaded from ArabicShaper's font path on first use and
 * shared as one Typeface with FarsiButton.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the Persian font of the assets.
 */
public class FarsiTextView extends TextView {
    public FarsiTextView(Context context) {
        this(context, null);
    }

    public FarsiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFarsiTypeface(context));
    }

    private static Typeface typeface;

    static Typeface getFarsiTypeface(Context context) {
        // The context is used only on this first call; later calls return the cached instance.
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), ArabicShaper.getDroidNaskhFontPath());
        return typeface;
    }
}
