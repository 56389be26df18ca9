/*
 * A read-only record that Gson fills by matching the reply's keys to these field names exactly.
 */
package ir.lansatec.android.mobibook.db;

/**
 * One user comment of an app.
 */
public class ApplicationComment {
	String UserName;
	int Rate;
	String Commenttext;
	String Date;

	public String getUserName() {
		return UserName;
	}

	public int getRate() {
		return Rate;
	}

	public String getCommenttext() {
		return Commenttext;
	}

	public String getDate() {
		return Date;
	}
}
