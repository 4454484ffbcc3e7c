/*
 * Checks where ExternalUrlActivity sends each kind of start intent. An app link with the article
 * id 4136 opens ArticleDetailActivity, and a main start or a path that is no article id opens
 * MainActivity. An https link whose check fails goes to the browser. startedBy creates the
 * activity, requires it to finish during creation and returns the next intent it started.
 */
package garverio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;

public class ExternalUrlActivityTest extends AppTestSupport {

    private static Intent startedBy(Intent intent) {
        ExternalUrlActivity activity = Robolectric.buildActivity(ExternalUrlActivity.class, intent).create().get();
        // Link and main starts must be decided within onCreate. The https case finishes later and
        // is driven without this helper.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appLinkOpensArticle() {
        Intent started = startedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("stnews://article/4136")));
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4136, ((ArticleItem) started.getSerializableExtra("item")).articleID);
    }

    @Test
    public void otherStartsOpenMainScreenOrBrowser() throws IOException {
        assertEquals(MainActivity.class.getName(), startedBy(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
        // A path that is no article id falls back to the main screen too.
        assertEquals(MainActivity.class.getName(),
                startedBy(new Intent(Intent.ACTION_VIEW, Uri.parse("stnews://article/neu"))).getComponent().getClassName());

        // An https link whose HEAD request fails goes to the browser. The stand-in speaks no TLS,
        // so a socket that closes every connection plays the failing host.
        try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Each accepted connection is closed at once, so the client's request fails. The loop
            // ends when closing the server socket makes accept throw.
            Thread closer = new Thread(() -> {
                try {
                    while (true) host.accept().close();
                } catch (IOException e) {
                    // closed at the end of the test
                }
            });
            // As a daemon, the thread cannot keep the JVM alive while accept is still blocked.
            closer.setDaemon(true);
            closer.start();
            Uri link = Uri.parse("https://127.0.0.1:" + host.getLocalPort() + "/2024/landtag-beschliesst-neues-wohnbaugesetz-4135/");
            ExternalUrlActivity activity = Robolectric.buildActivity(ExternalUrlActivity.class,
                    new Intent(Intent.ACTION_VIEW, link)).create().get();
            // The outcome arrives asynchronously, so the test pumps the main looper until the
            // activity finishes.
            waitUntil(() -> activity.isFinishing());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link, browser.getData());
        }
    }
}
