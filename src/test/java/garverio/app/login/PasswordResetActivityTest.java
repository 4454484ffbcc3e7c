/*
 * Tests PasswordResetActivity's three outcomes. A malformed address is listed in a dialog without
 * any request. An unregistered address is toasted and cleared. A registered address produces a
 * confirmation dialog, and its OK button closes the screen.
 */
package garverio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class PasswordResetActivityTest extends AppTestSupport {

    @Test
    public void resetsKnownEmailOnly() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.email);

        // An address whose domain has no dot fails local validation.
        email.setText("lisa.mair@example");
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertEquals("- Email\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        email.setText("niemand@example.org");
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        // No toast was shown earlier in this test, so any toast is the server's answer.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Diese E-Mail-Adresse ist nicht registriert.", ShadowToast.getTextOfLatestToast());
        assertEquals("", email.getText().toString());

        // Keeping the current dialog lets the wait below detect the new confirmation dialog.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        email.setText("lisa.mair@example.org");
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("E-Mail versendet", shadowOf(done).getTitle().toString());
        assertEquals("Wir haben eine E-Mail zum Zurücksetzen des Passworts an lisa.mair@example.org gesendet.", shadowOf(done).getMessage().toString());
        assertFalse(activity.isFinishing());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
