/*
 * Wraps the private SharedPreferences file named "session". It offers typed accessors for the
 * first-launch flag and the panel limit, and string accessors for the user's profile fields or any
 * other key. Every setter writes with apply, so later reads see the change at once while the write
 * reaches disk asynchronously.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's details, the first-launch flag, the panel limit and free key/value pairs, kept in
 * SharedPreferences.
 */
public class SessionManager {
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * True until the welcome slider has been passed once.
     */
    public boolean isLoggedIn() {
        // The default is true, so on a fresh install this returns true before anything has been
        // stored.
        return prefs.getBoolean("loggedIn", true);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public int getPanelLimit() {
        // Returns 0 when no limit has been stored.
        return prefs.getInt("panelLimit", 0);
    }

    public void setPanelLimit(int limit) {
        prefs.edit().putInt("panelLimit", limit).apply();
    }

    public String get(String key) {
        // A missing key reads as the empty string, never null, so callers can't tell an unset key
        // from one set to "".
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The profile accessors below all go through get and putString, so each unset field reads as
     * "".
     */
    public String getUserName() { return get("userName"); }

    public void setUserName(String value) { putString("userName", value); }

    public String getUserEmail() { return get("userEmail"); }

    public void setUserEmail(String value) { putString("userEmail", value); }

    public String getUserPhone() { return get("userPhone"); }

    public void setUserPhone(String value) { putString("userPhone", value); }

    public String getUserAddress() { return get("userAddress"); }

    public void setUserAddress(String value) { putString("userAddress", value); }

    public String getUserCity() { return get("userCity"); }

    public void setUserCity(String value) { putString("userCity", value); }

    public String getUserState() { return get("userState"); }

    public void setUserState(String value) { putString("userState", value); }
}
