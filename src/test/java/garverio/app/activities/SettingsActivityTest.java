/*
 * Exercises the settings screen. Login and logout swap the login, profile and logout preferences,
 * and the profile entry opens the web profile with the stored token. Both alert switches reach the
 * preferences and the push library on pause, and the mail entry builds a mailto link and closes
 * the screen. Preferences are looked up on the framework PreferenceFragment in
 * android.R.id.content.
 */
package garverio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.EditText;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garverio.app.AppTestSupport;
import garverio.app.LoginStateTest;
import garverio.app.R;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.utils.Tools;

public class SettingsActivityTest extends AppTestSupport {

    private static PreferenceFragment fragment(Activity settings) {
        // SettingsActivity places its fragment through the framework FragmentManager, so the
        // support manager would not find it.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference: the framework calls its click listener. */
    private static void tap(Preference pref) {
        // Calling the listener directly needs no layout. A preference without a listener throws a
        // NullPointerException here.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void fromDrawerLoginSwapsEntries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginStateTest.clickDrawerEntry(main, "Einstellungen");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = fragment(settings);
        assertNull(fragment.findPreference("profile"));
        assertNull(fragment.findPreference("logout"));
        tap(fragment.findPreference("login"));

        // Here login is started for a result, so the intent comes from
        // getNextStartedActivityForResult. The result is then handed back with receiveResult.
        Intent loginIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("martin.huber@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("Wind4you");
        shadowOf(login).clickMenuItem(R.id.action_login);
        waitUntil(login::isFinishing);
        // Delivering LoginActivity's result code and intent to the settings screen is what makes
        // the fragment swap its entries.
        shadowOf(settings).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertNull(fragment.findPreference("login"));
        assertNotNull(fragment.findPreference("logout"));
        assertEquals("Angemeldet als: talwind", fragment.findPreference("profile").getTitle().toString());
    }

    @Test
    public void loggedInShowsProfileAndLogsOut() {
        // The login is stored before the activity is built, so the fragment starts in the
        // logged-in state.
        LoginStateTest.storeLogin(RuntimeEnvironment.getApplication(), "tok-martin-2c9d", "talwind");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = fragment(settings);
        assertNull(fragment.findPreference("login"));
        Preference profile = fragment.findPreference("profile");
        assertEquals("Angemeldet als: talwind", profile.getTitle().toString());

        tap(profile);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link joins the SSL API URL, the weblogin path, the stored token, redirect=profile
        // and the nickname as query parameters.
        assertEquals(Tools.getSSLApiUrl() + "wp-json/app/v1/auth/weblogin?auth_token=tok-martin-2c9d&redirect=profile&login=talwind", web.getDataString());

        tap(fragment.findPreference("logout"));
        // Logout clears the stored login and swaps back to the login entry in the same fragment,
        // without recreating it.
        assertFalse(Tools.isLoggedIn(settings));
        assertNotNull(fragment.findPreference("login"));
        assertNull(fragment.findPreference("logout"));
        assertNull(fragment.findPreference("profile"));
    }

    @Test
    public void switchesReachStoreAndPushOnPause() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment fragment = fragment(controller.get());
        ((SwitchPreference) fragment.findPreference("pushAlerts")).setChecked(false);
        ((SwitchPreference) fragment.findPreference("commentAlerts")).setChecked(false);
        // Switch values are checked only after pause, both in the store and at the push library.
        controller.pause();
        SharedPreferences store = controller.get().getSharedPreferences("stnews_settings", 0);
        assertFalse(store.getBoolean("pushAlerts", true));
        assertFalse(store.getBoolean("commentAlerts", true));
        assertFalse(OneSignal.getSubscription());
        // The comment alert switch reaches the push library as the tag value "disable", not
        // through the subscription.
        assertEquals("disable", OneSignal.getTags().getString("commentAlerts"));

        // A second resume and pause shows that turning push back on is written on every pause, not
        // only the first.
        controller.resume();
        ((SwitchPreference) fragment.findPreference("pushAlerts")).setChecked(true);
        controller.pause();
        assertTrue(store.getBoolean("pushAlerts", false));
        assertTrue(OneSignal.getSubscription());
    }

    @Test
    public void mailEntryOpensMailtoAndCloses() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(fragment(settings).findPreference("mail"));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // The body includes the stored onesignal_id, so the test requires setup to have stored
        // one.
        String userId = settings.getSharedPreferences("stnews_settings", 0).getString("onesignal_id", null);
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertNotNull(userId);
        // Subject and body are percent-encoded, with %0A between lines, except the fixed push
        // token text, whose space stays as it is.
        assertEquals("mailto:editor@newsportal.example?subject=Android%20App%3A%20Newsportal&body=Android-Build%3A%20" + Build.VERSION.SDK_INT
                + "%0AApp-Version%3A%20" + version + "%0AUser%20ID%3A%20" + userId + "%0APush%20Token%3A%20nicht gesetzt%0A%0A", mail.getDataString());
        // The screen finishes right after starting the mail intent.
        assertTrue(settings.isFinishing());
    }
}
