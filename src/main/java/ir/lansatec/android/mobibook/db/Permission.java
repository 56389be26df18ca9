package ir.lansatec.android.mobibook.db;

/**
 * One permission of an app, by its name.
 */
public class Permission {
	String Title;

	public Permission(String title) {
		Title = title;
	}

	public String getTitle() {
		return Title;
	}
}
