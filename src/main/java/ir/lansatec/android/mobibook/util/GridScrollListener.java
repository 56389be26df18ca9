/*
 * Callback contract: onScrolled receives the ObservableGridView plus positions and move amounts.
 */
package ir.lansatec.android.mobibook.util;

public interface GridScrollListener {
	 void onScrolled(ObservableGridView grid, int x, int y, int moveX, int moveY);
}
