/*
 * Abstract type that is both a View click listener and a ResponseListener, declaring nothing of
 * its own.
 */
package ir.lansatec.android.mobibook.util;

import android.view.View;

import ir.lansatec.android.mobibook.webservice.ResponseListener;

public abstract class ClickListenerBase implements View.OnClickListener, ResponseListener {

}
