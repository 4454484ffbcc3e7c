/*
 * Tests the login helpers in Tools against the settings prefs they read. It covers which stored
 * values make a user count as logged in, what logout removes and what it keeps, and that a device
 * id is made once and then reused.
 */
package garverio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import garverio.app.AppTestSupport;

public class ToolsLoginTest extends AppTestSupport {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE. This is the stnews_settings file whose values the Tools
     * login helpers report.
     */
    private final SharedPreferences settings = ctx.getSharedPreferences("stnews_settings", 0);

    @Test
    public void loginStateAndLogout() {
        assertFalse(Tools.isLoggedIn(ctx));
        // An empty token with a nickname present still counts as logged out. The getters then give
        // null instead of the stored nickname.
        settings.edit().putString("user_token_", "").putString("user_nickname", "bergfex").commit();
        assertFalse(Tools.isLoggedIn(ctx));
        assertNull(Tools.getLoginToken(ctx));
        assertNull(Tools.getLoginNickname(ctx));

        settings.edit().putString("user_token_", "tok-anna-7f3a").putString("user_email", "anna.berger@example.org").commit();
        assertTrue(Tools.isLoggedIn(ctx));
        assertEquals("bergfex", Tools.getLoginNickname(ctx));
        // The avatar is checked against getAvatarForLogin, so the test needs no fixed avatar URL.
        assertEquals(Tools.getAvatarForLogin("bergfex"), Tools.getLoginAvatar(ctx));

        Tools.userLogout(ctx);
        assertFalse(Tools.isLoggedIn(ctx));
        assertNull(Tools.getLoginAvatar(ctx));
        // Logout removes the nickname key entirely, not just its value.
        assertFalse(settings.contains("user_nickname"));
        // The email stays, so the login form can offer it again.
        assertEquals("anna.berger@example.org", Tools.getLoginEmail(ctx));
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = Tools.getDeviceId(ctx);
        assertFalse(id.isEmpty());
        assertEquals(id, settings.getString("deviceId", null));
        assertEquals(id, Tools.getDeviceId(ctx));
        // A deviceId written straight into prefs replaces the one made before. That shows the id
        // is read from prefs on each call and not held in memory.
        settings.edit().putString("deviceId", "geraet-1").commit();
        assertEquals("geraet-1", Tools.getDeviceId(ctx));
    }
}
