/*
 * Holds a list of picture strings; it stays null until the setter supplies one.
 */
package ir.lansatec.android.mobibook.db;

import java.util.List;

public class ScreenShots {

	List<String> Picturs;

	public List<String> getPicturs() {
		return Picturs;
	}

	public void setPicturs(List<String> picturs) {
		Picturs = picturs;
	}

}
