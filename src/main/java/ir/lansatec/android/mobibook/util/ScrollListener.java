/*
 * Callback contract: onScrolled receives the ObservableScrollView with current and previous x and
 * y.
 */
package ir.lansatec.android.mobibook.util;

public interface ScrollListener {
	 void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
