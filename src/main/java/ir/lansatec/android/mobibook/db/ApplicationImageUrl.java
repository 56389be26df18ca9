package ir.lansatec.android.mobibook.db;

/**
 * One screenshot of an app.
 */
public class ApplicationImageUrl {
	String Picturs;

	public String getPicturs() {
		return Picturs;
	}
}
