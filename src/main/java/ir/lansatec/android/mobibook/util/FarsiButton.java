/*
 * Draws a Button in the same Persian typeface that FarsiTextView loads once and shares.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the Persian font of the assets.
 */
public class FarsiButton extends Button {
    public FarsiButton(Context context) {
        this(context, null);
    }

    public FarsiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reuses the cached typeface instead of reading the font asset again for each button.
        setTypeface(FarsiTextView.getFarsiTypeface(context));
    }
}
