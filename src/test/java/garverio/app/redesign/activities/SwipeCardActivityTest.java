package garverio.app.redesign.activities;

import static org.junit.Assert.assertEquals;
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
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.Tools;

public class SwipeCardActivityTest extends AppTestSupport {

    private static List<Integer> ids(List<MainItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (MainItem item : items) ids.add(((ArticleItem) item).articleID);
        return ids;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dealsShuffledCardsSwipesReloadsAndOpensArticle() throws Exception {
        ArticleItem first = new ArticleItem();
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
        try (InputStream in = new URL(api.baseUrl() + "/wp-json/app/v1/fun/rachauf").openStream()) {
            JSONArray rachauf = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("rachauf");
            for (int i = 0; i < rachauf.length(); i++) served.add(rachauf.getJSONObject(i).getJSONObject("link").getInt("id"));
        }
        List<Integer> dealt = ids(activity.items);
        assertEquals(30, dealt.size());
        assertEquals(Integer.valueOf(4136), dealt.get(0));
        assertEquals(new HashSet<>(served), new HashSet<>(dealt));
        served.remove(Integer.valueOf(4136));
        assertNotEquals(served, dealt.subList(1, 30));
        assertEquals("1/30", counter.getText().toString());
        assertEquals("Großbrand in der Gewerbezone: Feuerwehren im Einsatz",
                ((TextView) fling.getSelectedView().findViewById(R.id.text)).getText().toString());

        // "Weiter" throws the top card out.
        activity.findViewById(R.id.next).performClick();
        settle();
        assertEquals(dealt.subList(1, 30), ids(activity.items));
        assertEquals("2/30", counter.getText().toString());

        // "Nochmal" deals the same cards again.
        activity.findViewById(R.id.reload).performClick();
        settle();
        assertTrue(Collections.indexOfSubList(ids(activity.items), dealt) >= 0);

        // The refresh icon loads new cards, again with the passed article on top.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, cards.getVisibility());
        waitUntil(() -> cards.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(30, activity.items.size());
        assertEquals(4136, ((ArticleItem) activity.items.get(0)).articleID);
        assertEquals("1/30", counter.getText().toString());

        // Without an answer the spinner goes away and the refresh icon works again.
        Field apiUrl = Tools.class.getDeclaredField("API_URL");
        apiUrl.setAccessible(true);
        String url = Tools.getApiURL();
        try (ServerSocket closed = new ServerSocket(0)) {
            apiUrl.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        activity.findViewById(R.id.refresh).performClick();
        View spinner = activity.findViewById(R.id.avloadingIndicatorView);
        waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertEquals("Fehler beim Laden - bitte prüfe deine Internetverbindung", ShadowToast.getTextOfLatestToast());
        apiUrl.set(null, url);
        activity.findViewById(R.id.refresh).performClick();
        waitUntil(() -> cards.getVisibility() == View.VISIBLE);
        settle();

        // Tapping the top card opens its article.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        View card = fling.getSelectedView();
        long t = SystemClock.uptimeMillis();
        float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4136, ((ArticleItem) opened.getSerializableExtra("item")).articleID);
        // Started from the application context, so it needs a task of its own.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
