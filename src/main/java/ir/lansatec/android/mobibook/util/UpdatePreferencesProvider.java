/*
 * Lazily creates one PreferenceStore over the SP_UPDATE file and hands the same instance to every
 * caller.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;

public class UpdatePreferencesProvider {
	private static PreferenceStore updatePreferences;
	
	public static PreferenceStore getUpdatePreferences(Context context)
	{
		if(updatePreferences == null)
			updatePreferences = new PreferenceStore(context, "SP_UPDATE");
		return updatePreferences;
	}
}
