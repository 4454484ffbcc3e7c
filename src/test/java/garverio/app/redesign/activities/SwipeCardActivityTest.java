/*
 * Exercises SwipeCardActivity: dealing a shuffled deck with an optionally passed article on top,
 * the next, repeat and refresh buttons, recovery when the API gives no answer, and taps on the top
 * card for article, video and external cards. tapTopCard waits for the card area, drains starts
 * already recorded, then sends a down and an up at the card's center, so it returns only the
 * intent that tap caused. Deck contents are compared with the rachauf list read straight from the
 * api server.
 */
package garverio.app.redesign.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.NewsApiSetting;
import garverio.app.utils.Tools;
import garverio.app.video.VideoPlayer;

public class SwipeCardActivityTest extends AppTestSupport {

    /**
     * Casts every item to ArticleItem, so it throws on any other row type.
     */
    private static List<Integer> ids(List<MainItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (MainItem item : items) ids.add(((ArticleItem) item).articleID);
        return ids;
    }

    private static void settle() {
        // Advances the main looper clock by one second so card animations and posted work can
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the top card as a finger does and returns what that started. */
    private static Intent tapTopCard(SwipeCardActivity activity) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> activity.findViewById(R.id.cards_content).getVisibility() == View.VISIBLE);
        settle();
        // Empties the queue of started activities, so an earlier start cannot be mistaken for one
        // caused by this tap.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        View card = ((SwipeFlingAdapterView) activity.findViewById(R.id.swipeContainer)).getSelectedView();
        long t = SystemClock.uptimeMillis();
        float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap, not a swipe.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dealsShuffledCardsSwipesReloadsAndOpensArticle() throws Exception {
        ArticleItem first = new ArticleItem();
        // Because the dealt and served id sets must be equal, 4136 has to be among the served
        // cards as well.
        first.articleID = 4136;
        first.articleTitle = "Großbrand in der Gewerbezone: Feuerwehren im Einsatz";
        Application app = RuntimeEnvironment.getApplication();
        SwipeCardActivity activity = Robolectric.buildActivity(SwipeCardActivity.class,
                new Intent(app, SwipeCardActivity.class).putExtra("firstItem", first)).setup().get();
        View cards = activity.findViewById(R.id.cards_content);
        TextView counter = (TextView) activity.findViewById(R.id.left_card);
        SwipeFlingAdapterView fling = (SwipeFlingAdapterView) activity.findViewById(R.id.swipeContainer);
        waitUntil(() -> cards.getVisibility() == View.VISIBLE);
        settle();

        List<Integer> served = new ArrayList<>();
        // Reads the served rachauf list directly; each entry's link id is the article id its card
        // should carry.
        try (InputStream in = new URL(api.baseUrl() + "/wp-json/app/v1/fun/rachauf").openStream()) {
            JSONArray rachauf = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("rachauf");
            for (int i = 0; i < rachauf.length(); i++) served.add(rachauf.getJSONObject(i).getJSONObject("link").getInt("id"));
        }
        List<Integer> dealt = ids(activity.items);
        assertEquals(30, dealt.size());
        assertEquals(Integer.valueOf(4136), dealt.get(0));
        assertEquals(new HashSet<>(served), new HashSet<>(dealt));
        served.remove(Integer.valueOf(4136));
        // With 4136 removed, the served order must differ from the order dealt after the top card,
        // which is how the shuffle is detected.
        assertNotEquals(served, dealt.subList(1, 30));
        // The counter shows position over total and starts at 1/30.
        assertEquals("1/30", counter.getText().toString());
        assertEquals("Großbrand in der Gewerbezone: Feuerwehren im Einsatz",
                ((TextView) fling.getSelectedView().findViewById(R.id.text)).getText().toString());

        // "Weiter" throws the top card out.
        activity.findViewById(R.id.next).performClick();
        settle();
        // Next removes only the top card and keeps the rest in order, and the counter moves to
        // 2/30.
        assertEquals(dealt.subList(1, 30), ids(activity.items));
        assertEquals("2/30", counter.getText().toString());

        // "Nochmal" deals the same cards again.
        activity.findViewById(R.id.reload).performClick();
        settle();
        // indexOfSubList finds the whole original deal as one run in the same order somewhere in
        // items.
        assertTrue(Collections.indexOfSubList(ids(activity.items), dealt) >= 0);

        // The refresh icon loads new cards, again with the passed article on top.
        activity.findViewById(R.id.refresh).performClick();
        // The card area hides at once while new cards load.
        assertEquals(View.GONE, cards.getVisibility());
        waitUntil(() -> cards.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(30, activity.items.size());
        assertEquals(4136, ((ArticleItem) activity.items.get(0)).articleID);
        assertEquals("1/30", counter.getText().toString());

        // Without an answer the spinner goes away and the refresh icon works again.
        String url = Tools.getApiURL();
        // Binding port 0 and closing the socket again yields a local port where nothing listens,
        // so the refresh request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            NewsApiSetting.setApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        activity.findViewById(R.id.refresh).performClick();
        View spinner = activity.findViewById(R.id.avloadingIndicatorView);
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        // The error toast text must match exactly.
        assertEquals("Fehler beim Laden - bitte prüfe deine Internetverbindung", ShadowToast.getTextOfLatestToast());
        // Restoring the saved URL lets the next refresh succeed, which shows the refresh icon
        // works again after the failure.
        NewsApiSetting.setApiUrl(url);
        activity.findViewById(R.id.refresh).performClick();
        waitUntil(() -> cards.getVisibility() == View.VISIBLE);
        settle();

        // Tapping the top card opens its article.
        Intent opened = tapTopCard(activity);
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4136, ((ArticleItem) opened.getSerializableExtra("item")).articleID);
        // Started from the application context, so it needs a task of its own.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutPassedArticleDealsServedCardsAndVideoOrLinkCardsOpen() {
        // The cards may arrive before the screen's first frame.
        ActivityController<SwipeCardActivity> controller = Robolectric.buildActivity(SwipeCardActivity.class).create().start().postCreate(null).resume();
        waitUntil(() -> controller.get().findViewById(R.id.cards_content).getVisibility() == View.VISIBLE);
        SwipeCardActivity plain = controller.visible().get();
        assertEquals(ArticleDetailActivity.class.getName(), tapTopCard(plain).getComponent().getClassName());
        // Without a passed article the deck must hold no null entry.
        assertFalse(plain.items.contains(null));

        // Started from the application context, video and link cards need a task of their own too.
        ArticleItem video = new ArticleItem();
        video.articleType = "video";
        video.url = api.baseUrl() + "/media/video-4133.mp4";
        Intent opened = tapTopCard(Robolectric.buildActivity(SwipeCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwipeCardActivity.class).putExtra("firstItem", video)).setup().get());
        assertEquals(VideoPlayer.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.url, opened.getStringExtra("video"));
        video.articleType = "external";
        opened = tapTopCard(Robolectric.buildActivity(SwipeCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwipeCardActivity.class).putExtra("firstItem", video)).setup().get());
        // An external card starts an ACTION_VIEW intent whose data is the card's url.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(video.url, opened.getDataString());
    }
}
