/*
 * Tests RegistrationActivity's form. It checks the fixed order of the validation list, the edges
 * of each field rule, the server's refusal of a taken email or nickname, and the successful path
 * that stores the login. fill writes a form that is valid apart from the terms box, which the
 * caller sets. errors taps Registrieren and returns the message of the latest dialog.
 * submitForToast waits for a new toast instead. A test that calls errors expects validation to
 * stop the request, so the terms box stays unchecked there.
 */
package garverio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class RegistrationActivityTest extends AppTestSupport {

    private RegistrationActivity activity;

    /**
     * Builds and shows a fresh activity; every test calls it first.
     */
    private void start() {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills a valid form with the given email, nickname and password (repeated). */
    private void fill(String email, String nickname, String password, boolean agb) {
        set(R.id.email, email);
        set(R.id.nickname, nickname);
        set(R.id.password, password);
        set(R.id.passwordRepeat, password);
        set(R.id.firstName, "Eva");
        set(R.id.lastName, "Huber");
        set(R.id.address, "Meran");
        ((CheckBox) activity.findViewById(R.id.check_agb)).setChecked(agb);
    }

    /** Taps "Registrieren" and returns the error list of the dialog it shows. */
    private String errors() {
        // Validation reports through a dialog, so the latest dialog's message holds the error
        // list.
        shadowOf(activity).clickMenuItem(R.id.action_register);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Taking the count before the tap makes the wait end on this submit's toast.
     */
    private String submitForToast() {
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.action_register);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyFormListsEveryField() {
        start();
        // An empty form lists every field in a fixed order: Email, Nickname, Password, Vorname,
        // Nachname, Wohnort, terms.
        assertEquals("- Email\n- Nickname\n- Password\n- Vorname\n- Nachname\n- Wohnort\n- Netiquette/Datenschutz/AGB\n", errors());
    }

    @Test
    public void validationRulesAtTheirEdges() {
        start();
        // The terms box stays unchecked, so every tap only shows the dialog.
        String terms = "- Netiquette/Datenschutz/AGB\n";
        // A 20-character nickname passes. A 21-character one is refused, and a single character
        // passes again.
        fill("eva@example.at", "abcdefghijklmnopqrst", "abc123", false);
        assertEquals(terms, errors());
        set(R.id.nickname, "abcdefghijklmnopqrstu");
        assertEquals("- Nickname\n" + terms, errors());
        set(R.id.nickname, "e");
        assertEquals(terms, errors());

        set(R.id.email, "eva@example.a");
        assertEquals("- Email\n" + terms, errors());
        set(R.id.email, "eva example.at");
        assertEquals("- Email\n" + terms, errors());
        set(R.id.email, "eva@example.at");

        // Passwords with only letters, only digits, a hyphen or a space are refused.
        for (String bad : new String[] {"abcdef", "123456", "abc-123", "abc 123"}) {
            fill("eva@example.at", "eva", bad, false);
            assertEquals(bad, "- Password\n" + terms, errors());
        }
        // "A1", one letter and one digit, passes at two characters. A repeat that differs adds the
        // confirmation line.
        fill("eva@example.at", "eva", "A1", false);
        assertEquals(terms, errors());
        set(R.id.passwordRepeat, "A2");
        assertEquals("- Password bestätigen\n" + terms, errors());
    }

    @Test
    public void takenEmailOrNicknameIsRefused() {
        start();
        // The first submit is refused for an email that is already registered, the second for a
        // nickname that is already taken. Both are toasted and the activity stays open.
        fill("anna.berger@example.org", "neuling9", "Neu2024", true);
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", submitForToast());
        fill("neuling9@example.org", "bergfex", "Neu2024", true);
        assertEquals("Dieser Nickname ist bereits vergeben.", submitForToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void goodRegistrationLogsInAndCloses() {
        start();
        fill("eva.huber@example.org", "evah", "Eva2024", true);
        shadowOf(activity).clickMenuItem(R.id.action_register);
        // Success shows a dialog and stores the token, email and nickname. The token begins with
        // "tok-" plus the nickname.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vielen Dank!", shadowOf(dialog).getTitle().toString());
        assertEquals("Du bist jetzt als evah registriert!", shadowOf(dialog).getMessage().toString());
        SharedPreferences settings = activity.getSharedPreferences("stnews_settings", 0);
        assertTrue(settings.getString("user_token_", "").startsWith("tok-evah-"));
        assertEquals("eva.huber@example.org", settings.getString("user_email", null));
        assertEquals("evah", settings.getString("user_nickname", null));

        // Confirming the dialog and idling the looper closes the activity with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void termsLinkOpensBrowser() {
        start();
        // The terms link starts an ACTION_VIEW intent for the policy page.
        activity.findViewById(R.id.viewhere).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.newsportal.example/privacy-agb-netiquette", browser.getDataString());
    }
}
