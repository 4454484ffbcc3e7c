/*
 * Checks the application's start-up under Robolectric. The first test reads the state the start
 * left behind: the image loader, the analytics manager, the push handler, the subscription flag
 * and tags, and a stored push id. It then rewrites the settings prefs and calls onCreate again to
 * see the push setup follow them. The second test opens MainActivity twice with different stored
 * splash times. It reads the activity's private interstitial field by reflection and checks the
 * Appirater launch counter.
 */
package garverio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import garverio.app.AppTestSupport;
import garverio.app.push.OnesignalNotificationHandler;
import garverio.app.redesign.activities.MainActivity;

public class GarverioApplicationTest extends AppTestSupport {

    /**
     * Opens the named private SharedPreferences file of the running test application, which is the
     * same file the app code reaches by that name.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void startSetsUpLoaderAnalyticsAndPush() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GarverioApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(GoogleAnalyticsManager.getInstance());
        // These getters return what the start passed to the OneSignal stub, which keeps the opened
        // handler, the subscription flag and the tags it is given.
        assertTrue(OneSignal.getNotificationOpenedHandler() instanceof OnesignalNotificationHandler);
        // With no push or comment settings stored yet, the subscription stays on and commentAlerts
        // goes out as enable.
        assertTrue(OneSignal.getSubscription());
        assertEquals("enable", OneSignal.getTags().getString("commentAlerts"));
        // A non-null onesignal_id means an id was saved into the settings prefs before the test
        // body ran.
        assertNotNull(prefs("stnews_settings").getString("onesignal_id", null));

        // A logged-in user who turned pushes and comment alerts off: the next start follows it.
        prefs("stnews_settings").edit().putBoolean("pushAlerts", false).putBoolean("commentAlerts", false)
                .putString("user_token_", "tok-anna-7f3a").putString("user_nickname", "bergfex").commit();
        // onCreate runs again on the same application object, so the push setup must be taken from
        // prefs on every call. The stub's tag object keeps earlier keys, so only the keys sent
        // again change.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(OneSignal.getSubscription());
        assertEquals("disable", OneSignal.getTags().getString("commentAlerts"));
        // The username tag carries user_nickname from the prefs written above, now that a token is
        // stored.
        assertEquals("bergfex", OneSignal.getTags().getString("username"));
    }

    @Test
    public void mainActivityRequestsInterstitialEveryThirtyMinutesAndCountsLaunch() throws Exception {
        long now = System.currentTimeMillis();
        // A splash shown 29 minutes ago is under the 30-minute gap, so this activity must not
        // create an interstitial.
        prefs("stnews").edit().putLong("splash_display_time", now - 29 * 60000L).commit();
        // The count is read first rather than assumed to be zero, so the check depends only on the
        // one launch MainActivity adds. The Appirater stub raises this key on each appLaunched
        // call.
        int launches = prefs("appirater").getInt("launch_count", 0);
        assertNull(interstitialOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals(launches + 1, prefs("appirater").getInt("launch_count", 0));

        // At 31 minutes the gap has passed, so the second activity must hold an interstitial
        // object.
        prefs("stnews").edit().putLong("splash_display_time", now - 31 * 60000L).commit();
        assertNotNull(interstitialOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Reads MainActivity's private interstitial field; null means no ad object was made. If the
     * field is renamed, getDeclaredField throws NoSuchFieldException and both checks fail.
     */
    private static Object interstitialOf(MainActivity activity) throws Exception {
        Field f = MainActivity.class.getDeclaredField("interstitial");
        f.setAccessible(true);
        return f.get(activity);
    }
}
