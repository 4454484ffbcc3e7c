/*
 * Exercises the push-notification opened handler registered with OneSignal by feeding it JSON
 * payloads whose "link" object names an article id and, optionally, a comment to scroll to. When
 * the third argument is false the handler is expected to start the article detail screen at once.
 * When it is true it should show an alert dialog with one sound and a vibration, and start the
 * detail screen only from the positive button. Started activities are read one at a time from the
 * application shadow's queue, so a test drains that queue first and earlier starts cannot be
 * mistaken for the notification's.
 */
package garverio.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import garverio.app.AppTestSupport;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;

public class OnesignalNotificationHandlerTest extends AppTestSupport {

    private static final String ARTICLE = "{\"title\":\"Großbrand\",\"link\":{\"type\":\"article\",\"id\":4136,\"showComment\":905}}";

    /**
     * Pops the oldest unchecked started intent from the application's queue, or returns null when
     * none remain; each call consumes one entry.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Empties the queue, for example of whatever MainActivity started during setup, so the next
     * read sees only what the notification started.
     */
    private static void drainStarted() {
        while (nextStarted() != null) { }
    }

    /**
     * Checks that the intent targets the detail screen, that the ArticleItem serialized under
     * "item" carries id 4136, and that commentScroll equals the payload's showComment value, or 0
     * when the payload has none.
     */
    private static void assertOpensArticle(Intent intent, int commentScroll) {
        assertNotNull(intent);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        ArticleItem item = (ArticleItem) intent.getSerializableExtra("item");
        assertEquals(4136, item.articleID);
        assertEquals(commentScroll, item.commentScroll);
    }

    @Test
    public void openedInBackgroundOpensArticle() throws Exception {
        // With false the article opens at once, and showComment 905 becomes the comment scroll.
        OneSignal.getNotificationOpenedHandler().notificationOpened("Feuerwehren im Einsatz", new JSONObject(ARTICLE), false);
        assertOpensArticle(nextStarted(), 905);

        // A payload without a link opens nothing.
        OneSignal.getNotificationOpenedHandler().notificationOpened("Hinweis", new JSONObject("{\"title\":\"Info\"}"), false);
        assertNull(nextStarted());
    }

    @Test
    public void openedWhileActiveAsksWithSoundAndVibration() throws Exception {
        final List<DataSource> sounds = new ArrayList<>();
        // Every sound the handler prepares passes through this provider, so the list's size counts
        // sounds; each gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainStarted();

        // Removing showComment checks the fallback: the article later opened from the dialog must
        // have comment scroll 0.
        OneSignal.getNotificationOpenedHandler().notificationOpened("Feuerwehren im Einsatz",
                new JSONObject(ARTICLE.replace(",\"showComment\":905", "")), true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Großbrand", shadowOf(dialog).getTitle().toString());
        assertEquals("Feuerwehren im Einsatz", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, sounds.size());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // While the dialog is showing nothing has been started yet; only the positive button
        // starts the article.
        assertNull(nextStarted());

        assertEquals("Ansehen", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click left on the main looper, so the started intent is queued before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensArticle(nextStarted(), 0);

        // Without a link only "OK" is offered.
        OneSignal.getNotificationOpenedHandler().notificationOpened("Hinweis", new JSONObject("{\"title\":\"Info\"}"), true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        // Without a link the positive button is present but not visible, so only the negative "OK"
        // can be used.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != android.view.View.VISIBLE);
    }
}
