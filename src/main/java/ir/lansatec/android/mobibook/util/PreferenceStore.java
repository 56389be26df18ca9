/*
 * Wraps one private SharedPreferences file, writing each value with an immediate commit and
 * reading it back with fixed defaults.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferenceStore {

	
	private SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	private static Gson gson = new Gson();

	public PreferenceStore(Context context, String name)
	{
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor is made here and reused by every put. Because it is public, outside code can
		// stage changes that the next put also commits.
		editor = preferences.edit();
	}
	
	public void putInt(String key, int val)
	{
		editor.putInt(key, val);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
	
	public void putLong(String key, long val)
	{
		editor.putLong(key, val);
		editor.commit();
	}
	
	public void putString(String key, String val)
	{
		editor.putString(key, val);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean val)
	{
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	
	public boolean getBoolean(String key)
	{
			// Defaults for a missing key are false here, null for strings and 0 for long and int.
			return preferences.getBoolean(key, false);
	}
	
	public String getString(String key)
	{
		return preferences.getString(key, null);
	}
	
	public long getLong(String key)
	{
		return preferences.getLong(key, 0);
	}
	
	public int getInt(String key)
	{
		return preferences.getInt(key, 0);
	}
	
}
