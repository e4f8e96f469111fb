/*
 * Keeps the SDK's persisted session and settings in one private preferences store named "main",
 * reached only through static methods. init must run first: it creates the shared preferences
 * wrapper, reads the device's ANDROID_ID and records the manifest URL and app version code. Most
 * getters and setters check for a missing wrapper and fall back to null, false or -1, so calls
 * made before init read defaults and writes are dropped. onLogout blanks the stored credentials
 * and ID, which changes what id() and isLoggedIn() return afterwards.
 */
package calvofen.com.sdk.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.calvofen.kernel.R;

import java.util.Date;

public class CalvofenPreferences {
    private static final String TAG = CalvofenPreferences.class.getSimpleName();

    public static final String ID = "id";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String UPLOAD_TOKEN = "upload_token";
    public static final String LOGIN = "login";
    public static final String COOKIE = "cookie";
    public static final String PASSWORD = "password";
    public static final String MINIMAL_VERSION = "minimal_version";
    public static final String APP_VERSION = "app_version";
    public static final String REFERRAL_ENABLED = "referral_enabled";
    public static final String REFERRAL_URL = "referral_url";
    public static final String REFERRAL_IMAGE_URL = "referral_image_url";
    public static final String FACEBOOK_ENABLED = "facebook_enabled";
    public static final String FACEBOOK_CONNECTED = "facebook_connected";
    public static final String AUTOLOGIN = "autologin";
    public static final String PREMIUM = "premium";
    public static final String GOOGLE_CONNECTED = "google_connected";
    public static final String ADDRESS_BOOK_SYNCED = "adress_book_synced";
    public static final String DEFAULT_ACTIVITY = "default_activity";
    public static final String MANIFEST_URL = "manifest_url";
    public static final String CONFERENCE_TIMEOUT = "conference_timeout";
    public static final String DELAY_ESTIMATION = "delay_estimation_new";

    /**
     * Static state shared by every method; it stays null until init runs.
     */
    private static SharedPreferencesCacheWrapper preferences;
    private static String deviceIdentifier;

    private CalvofenPreferences() {}

    public static void init(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        preferences = new SharedPreferencesCacheWrapper(sharedPreferences);
        // Read once per init and cached, so deviceIdentifier() returns null until init has run.
        deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Stays 0 when the package lookup fails, so APP_VERSION is still written, with 0.
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error accessing application version number", e);
        }

        // Written on every init, replacing whatever an earlier launch stored for these two keys.
        preferences.edit()
                .putString(MANIFEST_URL, context.getString(R.string.manifestUrl))
                .putInt(APP_VERSION, version)
                .apply();
    }

    public static String id() {
        // Returns null if init has not run, the key is absent or its value is null. After onLogout
        // the ID is the empty string, so this returns "" rather than null.
        if(null == preferences || ! preferences.contains(ID) || null == preferences.getString(ID, null)) return null;

        return preferences.getString(ID, null);
    }

    public static boolean isLoggedIn() {
        if(null != preferences) {
            // Logged in means the stored cookie is non-null and non-empty. onLogout stores "",
            // which makes this false while the key still exists.
            return (null != preferences.getString(COOKIE, null) && preferences.getString(COOKIE, null).length() > 0);
        }
        return false;
    }

    public static void setId(String id) {
        if(null != preferences)preferences.edit().putString(ID, id).apply();
    }

    public static String login() {
        return null == preferences ? null : preferences.getString(LOGIN, null);
    }

    public static String password() {
        return null == preferences ? null : preferences.getString(PASSWORD, null);
    }

    public static String token() {
        return null == preferences ? null : preferences.getString(ACCESS_TOKEN, null);
    }

    /**
     * Returns -1 both before init and when no timeout has been saved.
     */
    public static long conferenceTimeout() { return null == preferences ? -1 : preferences.getLong(CONFERENCE_TIMEOUT, -1);}

    public static String uploadToken() {
        return null == preferences ? null : preferences.getString(UPLOAD_TOKEN, null);
    }

    public static String deviceIdentifier() {
        return deviceIdentifier;
    }

    public static boolean isFacebookConnected() {
        return null == preferences ? false : preferences.getBoolean(FACEBOOK_CONNECTED, false);
    }

    public static boolean isGoogleConnected() {
        return null == preferences ? false : preferences.getBoolean(GOOGLE_CONNECTED, false);
    }

    /**
     * Returns 0 before init but -1 when init has run and no estimate is stored under
     * "delay_estimation_new", so the two cases can be told apart.
     */
    public static int delayMs() { return null == preferences ? 0 : preferences.getInt(CalvofenPreferences.DELAY_ESTIMATION, -1); }

    public static boolean getAutoLogin() {
        return preferences.getBoolean(AUTOLOGIN, false);
    }

    public static void setAutoLogin(boolean status) {
        if(null != preferences) preferences.edit().putBoolean(AUTOLOGIN, status).apply();
    }

    public static void setLogin(String login) {
        if(null != preferences) preferences.edit().putString(LOGIN, login).apply();
    }

    public static void setConferenceTimeout(long value) {
        if(null != preferences) preferences.edit().putLong(CONFERENCE_TIMEOUT, value).apply();
    }

    public static void setPassword(String password) {
        if(null != preferences) preferences.edit().putString(PASSWORD, password).apply();
    }

    /**
     * Overwrites the values with empty strings and false in one batched apply rather than removing
     * the keys. Readers that check only for null will see these entries as present.
     */
    public static void onLogout() {
        if(null != preferences) {
            preferences.edit()
                    .putString(LOGIN, "")
                    .putString(PASSWORD, "")
                    .putString(ACCESS_TOKEN, "")
                    .putString(UPLOAD_TOKEN, "")
                    .putString(COOKIE, "")
                    .putString(ID, "")
                    .putBoolean(FACEBOOK_CONNECTED, false)
                    .putBoolean(GOOGLE_CONNECTED, false)
                    .apply();
        }
    }

    public static String getLoginCookie() {
        return preferences.getString(COOKIE, null);
    }

    /**
     * Login counts as active only for a non-empty cookie; storing "" or null here makes
     * isLoggedIn() return false.
     */
    public static void saveLoginCookie(String cookie) {
        preferences.edit().putString(COOKIE, cookie).apply();
    }

    public static String getUploadToken() {
        if(null != preferences) return preferences.getString(UPLOAD_TOKEN, null);
        return null;
    }
    public static boolean isPremium() {
        return (null != preferences) ? preferences.getBoolean(PREMIUM, false) : false;
    }

    public static void setIsPremium(boolean isPremium) {
        if(null != preferences) preferences.edit().putBoolean(PREMIUM, isPremium).apply();
    }

    public static void setUploadToken(String token) {
        if(null != preferences) preferences.edit().putString(UPLOAD_TOKEN, token).apply();
    }

    public static void setLastAddressBookImport(Date date) {
        // Stored as epoch milliseconds so getLastAddresssBookScan can rebuild the Date. A null
        // date is not handled here.
        if(null != preferences) preferences.edit().putLong(ADDRESS_BOOK_SYNCED,date.getTime()).apply();
    }

    public static Date getLastAddresssBookScan() {
        // The contains check means the "now" default below is never returned in place of a stored
        // value; with no key the result is null. Example: after setLastAddressBookImport(new
        // Date(1000)) this returns a Date at 1000 ms.
        if(null != preferences && preferences.contains(ADDRESS_BOOK_SYNCED)) {
            return new Date(preferences.getLong(ADDRESS_BOOK_SYNCED, new Date().getTime()));
        } else {
            return null;
        }
    }

    public static void setDefaultActivity(String pathActivity) {
        if(null != preferences) preferences.edit().putString(DEFAULT_ACTIVITY, pathActivity).apply();
    }

    public static String getDefaultActivity() {
        return preferences.getString(DEFAULT_ACTIVITY, null);
    }
}
