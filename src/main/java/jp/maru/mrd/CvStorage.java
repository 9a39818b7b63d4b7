package jp.maru.mrd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the session keys under which an ad was clicked, for later conversion ("cv") attribution.
 */
class CvStorage {
	private static final String _PREFS_NAME = "jp.maru.mrd.cv";
	private static final String _KEY_SESSIONS = "sessions";

	/**
	 * Adds the session key to the stored set; a key already stored is kept once.
	 */
	static synchronized void addSession(String sessionKey, Context appContext) {
		if (sessionKey == null)
			return;
		SharedPreferences prefs = appContext.getSharedPreferences(_PREFS_NAME, Context.MODE_PRIVATE);
		Set<String> sessions = new HashSet<String>(prefs.getStringSet(_KEY_SESSIONS, new HashSet<String>()));
		if (sessions.add(sessionKey))
			prefs.edit().putStringSet(_KEY_SESSIONS, sessions).apply();
	}
}
