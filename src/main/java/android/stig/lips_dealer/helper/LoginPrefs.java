/*
 * Stores login details (username, password, account, sales code) as strings in the private "LOGIN"
 * shared preferences. Each method fetches the preferences from the given context before reading or
 * writing, so the static field only holds the most recent handle. Writes use commit, which saves
 * synchronously before returning.
 */
package android.stig.lips_dealer.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LoginPrefs {

	private static SharedPreferences prefs;

	/**
	 * Overwrites the four keys with empty strings rather than removing them, so every getter
	 * afterwards returns "".
	 */
	public static void clearLogin(Context context) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("USERNAME", "");
		editor.putString("PASSWORD", "");
		editor.putString("ACCOUNT", "");
		editor.putString("SALESCODE", "");
		editor.commit();
	}

	public static void setSalesCode(Context context, String salesCode) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("SALESCODE", salesCode);
		editor.commit();
	}

	public static String getSalesCode(Context context) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		return prefs.getString("SALESCODE", "");
	}

	public static void setAccount(Context context, String account) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("ACCOUNT", account);
		e.commit();
	}

	public static String getAccount(Context context) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		return prefs.getString("ACCOUNT", "");
	}

	public static void setUsername(Context context, String username) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("USERNAME", username);
		e.commit();
	}

	/**
	 * Falls back to "Hello" only when the key has never been written; after clearLogin the stored
	 * "" is returned instead.
	 */
	public static String getUsername(Context context) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		return prefs.getString("USERNAME", "Hello");
	}

	public static void setPassword(Context context, String password) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("PASSWORD", password);
		e.commit();
	}

	public static String getPassword(Context context) {
		prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		return prefs.getString("PASSWORD", "");
	}
}
