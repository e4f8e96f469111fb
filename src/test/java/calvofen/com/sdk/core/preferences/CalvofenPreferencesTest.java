/*
 * Checks that init stores the manifest URL in the "main" shared preferences, and that each session
 * setter reads back through its getter. It then checks that onLogout resets the id, login and
 * upload token to empty strings and makes isLoggedIn false.
 */
package calvofen.com.sdk.core.preferences;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalvofenPreferencesTest {

    @Test
    public void initRecordsTheManifestAndKeepsTheSessionUntilLogout() {
        Application application = RuntimeEnvironment.getApplication();
        CalvofenPreferences.init(application);

        // Reads the "main" file directly, so this checks the storage key and not just a getter.
        // The URL's port is the one SdkTestCase starts its server on.
        assertEquals("http://localhost:8089/manifest.json", application.getSharedPreferences("main", 0)
                .getString(CalvofenPreferences.MANIFEST_URL, null));
        // Nothing has set a scan date yet, so the getter yields null rather than a default.
        assertNull(CalvofenPreferences.getLastAddresssBookScan());

        CalvofenPreferences.setId("user-1");
        CalvofenPreferences.setLogin("alice");
        CalvofenPreferences.setPassword("secret");
        CalvofenPreferences.setUploadToken("upload");
        CalvofenPreferences.saveLoginCookie("cookie");
        CalvofenPreferences.setIsPremium(true);
        CalvofenPreferences.setAutoLogin(true);
        CalvofenPreferences.setConferenceTimeout(30000);
        CalvofenPreferences.setDefaultActivity("com.example.Incoming");
        CalvofenPreferences.setLastAddressBookImport(new Date(1234));

        assertEquals("user-1", CalvofenPreferences.id());
        assertEquals("alice", CalvofenPreferences.login());
        assertEquals("secret", CalvofenPreferences.password());
        assertEquals("upload", CalvofenPreferences.uploadToken());
        // isLoggedIn is true once these setters have run; the test does not show which stored
        // value it depends on.
        assertTrue(CalvofenPreferences.isLoggedIn());
        assertTrue(CalvofenPreferences.isPremium());
        assertTrue(CalvofenPreferences.getAutoLogin());
        assertEquals(30000, CalvofenPreferences.conferenceTimeout());
        assertEquals("com.example.Incoming", CalvofenPreferences.getDefaultActivity());
        // The Date set with 1234 ms comes back equal, so the value survives the round trip.
        assertEquals(new Date(1234), CalvofenPreferences.getLastAddresssBookScan());

        CalvofenPreferences.onLogout();

        // After logout the checked values read back as empty strings, not null; the password,
        // premium flag, timeout and other values are not checked afterwards.
        assertEquals("", CalvofenPreferences.id());
        assertEquals("", CalvofenPreferences.login());
        assertEquals("", CalvofenPreferences.getUploadToken());
        assertFalse(CalvofenPreferences.isLoggedIn());
    }
}
