/*
 * Tests LoginActivity's email form. A missing field is listed in a dialog. A wrong password or an
 * unknown address is toasted and the fields are cleared. A good login is stored in preferences and
 * the screen closes with RESULT_OK. The password-reset and registration links start their own
 * activities, and a successful registration result closes the login screen. start must run first
 * in each test, because it sets the shared activity and field references the helpers use.
 */
package garverio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class LoginActivityTest extends AppTestSupport {

    /**
     * These fields are set by start and reused by login and the assertions.
     */
    private LoginActivity activity;
    private EditText email, password;

    private void start() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = (EditText) activity.findViewById(R.id.email);
        password = (EditText) activity.findViewById(R.id.password);
    }

    /** Fills the form and taps "Anmelden", then waits for the stand-in's answer. */
    private void login(String mail, String pw) {
        // Counting the toasts first makes the wait end on a new toast, not on one left over from
        // an earlier step.
        int toasts = ShadowToast.shownToastCount();
        email.setText(mail);
        password.setText(pw);
        shadowOf(activity).clickMenuItem(R.id.action_login);
        waitUntil(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void wrongInputIsReported() {
        start();
        // With both fields empty, no request is sent and the dialog lists both missing fields.
        shadowOf(activity).clickMenuItem(R.id.action_login);
        assertEquals("- Email\n- Password\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        login("anna.berger@example.org", "falsch1");
        assertEquals("Das Passwort ist falsch.", ShadowToast.getTextOfLatestToast());
        assertEquals("anna.berger@example.org", email.getText().toString());
        // A wrong password clears only the password field.
        assertEquals("", password.getText().toString());

        login("niemand@example.org", "Alpen2024");
        assertEquals("Diese E-Mail-Adresse ist nicht registriert.", ShadowToast.getTextOfLatestToast());
        // An unregistered address clears both fields.
        assertEquals("", email.getText().toString());
        assertEquals("", password.getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void goodLoginIsStoredAndCloses() {
        start();
        login("anna.berger@example.org", "Alpen2024");
        SharedPreferences settings = activity.getSharedPreferences("stnews_settings", 0);
        assertEquals("tok-anna-7f3a", settings.getString("user_token_", null));
        assertEquals("anna.berger@example.org", settings.getString("user_email", null));
        assertEquals("bergfex", settings.getString("user_nickname", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void opensRegistrationAndResetAndClosesAfterRegistration() {
        start();
        activity.findViewById(R.id.doPwreset).performClick();
        assertEquals(PasswordResetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.doRegister).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), register.getComponent().getClassName());
        // The registration screen stored a login and closed with RESULT_OK.
        activity.getSharedPreferences("stnews_settings", 0).edit().putString("user_token_", "tok-neu-105").putString("user_nickname", "neu").commit();
        // A RESULT_OK from registration makes the login screen finish with RESULT_OK as well.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
