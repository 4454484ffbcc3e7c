/*
 * Drives the MainActivity home feed under Robolectric against the api server and checks five
 * things: the order of the feed rows, what tapping a row opens, the reload button after a failed
 * load, keeping rows when a later section is broken, and reloading on a pull or on resume after a
 * stale load. startHome builds the activity and polls until the FragMainScreen list holds more
 * than one row. The static helpers find, tapRow and frames are public so other tests can reuse
 * them. The controller field is set only by startHome, and later steps need it to pause and resume
 * that same activity.
 */
package garverio.app.redesign.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.fragments.FragmentListItems;
import garverio.app.redesign.fragments.FragmentServiceWeather;
import garverio.app.redesign.home_fragments.FragMainScreen;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.RachaufRow;
import garverio.app.redesign.model.WeatherItemRow;
import garverio.app.utils.NewsApiSetting;

public class HomeFeedTest extends AppTestSupport {

    /**
     * Holds the controller from startHome so a test can run further lifecycle steps on that
     * activity; tests that build their own activity leave it null.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity startHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The count must be above one because row 0 is a spacer, as the order test asserts, so a
        // single row does not yet mean the feed arrived.
        waitUntil(() -> homeList().getAdapter() != null && homeList().getAdapter().getCount() > 1);
        return controller.get();
    }

    private static ListView homeList() {
        // Reaches the list through the FragMainScreen singleton's view, so it needs that fragment
        // to have a view when called.
        return FragMainScreen.getInstance().getView().findViewById(R.id.listview_main);
    }

    /** Position of the first row that matches. */
    public static int find(ListView list, Predicate<MainItem> p) {
        // Scans from the top, so when several rows match, the lowest position wins; the cast
        // assumes every adapter item is a MainItem.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (p.test((MainItem) list.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError("no such row");
    }

    /** Scrolls the row into the laid-out list and taps it as the list does for a user. */
    public static void tapRow(ListView list, int pos) {
        // setSelection only records the target row; measuring and laying out in a fixed 1080 by
        // 1920 box creates the child views, and the row then sits at pos minus the first visible
        // position.
        list.setSelection(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        // Fails here rather than handing a null view to the click.
        assertTrue(row != null);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        // Runs work the click posted, such as a fragment transaction or an activity start, before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the clock for the given time and draws a frame every 16 ms, playing the renderer's part
     * (Robolectric draws nothing by itself), so view animations and drawer settling advance.
     */
    public static void frames(Activity a, int millis) {
        View root = a.getWindow().getDecorView();
        // Both sizes are raised to at least 1 because createBitmap rejects a zero width or height,
        // which a decor view that is not laid out yet reports.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // Each pass advances the main looper 16 ms and then draws; with millis 100 the loop runs
        // for t = 0, 16, ..., 96, which is seven frames and 112 ms of clock.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        // Runs whatever is due at the final clock time without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity a) {
        // Idles first so a fragment transaction queued by the preceding tap or back press is
        // committed before the container is queried.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    @Test
    public void feedShowsSectionsInShowDataOrder() {
        startHome();
        ListView list = homeList();
        // Builds a trail of section marks: header titles, the type of non-article rows other than
        // spacers and werbung, and brandheiss articles with their titles; other article rows add
        // nothing.
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MainItem item = (MainItem) list.getAdapter().getItem(i);
            if (item instanceof ListHeaderItem) marks.add(((ListHeaderItem) item).headerTitle);
            else if (!(item instanceof ArticleItem) && !item.type.startsWith("spacer") && !item.type.equals("werbung")) marks.add(item.type);
            else if (item.type.equals("brandheiss")) marks.add("brandheiss: " + ((ArticleItem) item).articleTitle);
        }
        // Row 0 must be a spacer, so the first mark comes from row 1 or later.
        assertEquals("spacer_verysmall", ((MainItem) list.getAdapter().getItem(0)).type);
        assertEquals("brandheiss: Großbrand in der Gewerbezone: Feuerwehren im Einsatz", marks.get(0));
        // Marks 1 to 8 must match exactly, which fixes both the order of these sections and that
        // nothing else sits between them; category headers follow after them.
        assertEquals(List.of("text", "Aktuelle Meldungen", "Wetter", "weather", "Videos", "PR Tipps", "rachauf", "Umfrage"), marks.subList(1, 9));
        assertTrue("rubriken follow", marks.size() > 9);
        int text = find(list, i -> "text".equals(i.type));
        // The row right after the text block must be a small teaser holding the expected article.
        assertEquals("Landtag beschließt neues Wohnbaugesetz", ((ArticleItem) list.getAdapter().getItem(text + 1)).articleTitle);
        assertEquals("teaser_small", ((MainItem) list.getAdapter().getItem(text + 1)).type);
    }

    @Test
    public void rowsAndHeadersOpenTheirScreens() {
        MainActivity a = startHome();
        ListView list = homeList();

        // find throws "no such row" if article 4134 is not in the served feed.
        int article = find(list, i -> i instanceof ArticleItem && ((ArticleItem) i).articleID == 4134);
        tapRow(list, article);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4134, ((ArticleItem) next.getSerializableExtra("item")).articleID);

        int rubrik = find(list, i -> i instanceof ListHeaderItem && ((ListHeaderItem) i).isCategory);
        tapRow(list, rubrik);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // The category extra is the header's categoryID with an "id_" prefix.
        assertEquals("id_" + ((ListHeaderItem) list.getAdapter().getItem(rubrik)).categoryID, next.getStringExtra("category"));

        tapRow(list, find(list, i -> i instanceof ListHeaderItem && ((ListHeaderItem) i).headerTitle.equals("Videos")));
        // The Videos header also opens a category screen, here with the id 10000.
        assertEquals("id_10000", shadowOf(a).getNextStartedActivity().getStringExtra("category"));

        int rachauf = find(list, i -> i instanceof RachaufRow);
        tapRow(list, rachauf);
        // The tapped rachauf row must show the title of its first article; tapRow's layout left
        // that child in the list.
        TextView rachaufTitle = list.getChildAt(rachauf - list.getFirstVisiblePosition()).findViewById(R.id.article_title);
        assertEquals(((ArticleItem) ((RachaufRow) list.getAdapter().getItem(rachauf)).articles.get(0)).articleTitle, rachaufTitle.getText().toString());
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SwipeCardActivity.class.getName(), next.getComponent().getClassName());
        // The swipe card screen receives that first article as firstItem, and the swipe card test
        // checks that such an article is dealt on top.
        assertEquals(((ArticleItem) ((RachaufRow) list.getAdapter().getItem(rachauf)).articles.get(0)).articleID,
                ((ArticleItem) next.getSerializableExtra("firstItem")).articleID);

        // The Wetter header swaps the fragment in the home container instead of starting an
        // activity.
        tapRow(list, find(list, i -> i instanceof ListHeaderItem && ((ListHeaderItem) i).headerTitle.equals("Wetter")));
        assertTrue(shown(a) instanceof FragmentServiceWeather);

        a.onBackPressed();
        assertTrue(shown(a) instanceof FragMainScreen);
        // After going back, homeList is called again rather than reusing the earlier list
        // reference, and the weather row must open the same weather fragment.
        waitUntil(() -> homeList().getAdapter() != null);
        tapRow(homeList(), find(homeList(), i -> i instanceof WeatherItemRow));
        assertTrue(shown(a) instanceof FragmentServiceWeather);
    }

    @Test
    public void failedLoadShowsReloadButtonWhichLoadsAgain() throws Exception {
        // A path the server does not serve makes the feed load fail, so the reload button appears.
        NewsApiSetting.setApiUrl(api.baseUrl() + "/missing/");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reload = a.findViewById(R.id.btn_reload);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);

        // The base URL is restored before the click, so the reload can bring the feed and the
        // button goes away.
        NewsApiSetting.setApiUrl(api.baseUrl() + "/");
        reload.performClick();
        waitUntil(() -> homeList().getAdapter() != null && homeList().getAdapter().getCount() > 1);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void malformedSectionKeepsTheRowsBeforeIt() throws Exception {
        // Port 0 lets the system pick a free port. Every path gets the same JSON: a valid
        // brandheiss section, then a topthema whose theme color is not a parseable color.
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", ex -> {
            byte[] body = ("{\"brandheiss\": {\"text\": \"Großbrand\"},"
                    + " \"topthema\": {\"title\": \"Thema\", \"items\": [], \"theme\": {\"color\": \"keine Farbe\"}}}").getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        try {
            NewsApiSetting.setApiUrl("http://127.0.0.1:" + feed.getAddress().getPort() + "/");
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> homeList().getAdapter() != null);
            // Row 1 still holds the brandheiss text despite the broken section after it, and the
            // loading indicator must be hidden, so a failed parse does not leave the screen
            // loading.
            assertEquals("Großbrand", ((ArticleItem) homeList().getAdapter().getItem(1)).articleTitle);
            assertEquals(View.GONE, a.findViewById(R.id.avloadingIndicatorView).getVisibility());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            feed.stop(0);
        }
    }

    @Test
    public void pullToRefreshAndStaleResumeReload() throws Exception {
        MainActivity a = startHome();
        // The test treats a different object at row 1 as the sign that a new load happened.
        Object first = homeList().getAdapter().getItem(1);

        // a pull gesture on the refresh layout
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipeContainer);
        long t = SystemClock.uptimeMillis();
        // A down at y 100 and moves in 50 px steps up to 1500 make a drag long enough to pass the
        // refresh trigger distance.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 1500; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500, 1500, 0));
        // Robolectric ends the spinner's view animation without View.onAnimationEnd, which is
        // where SwipeRefreshLayout notifies its listener: play that part
        View spinner = refresh.getChildAt(1);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        waitUntil(() -> homeList().getAdapter().getItem(1) != first);
        Object second = homeList().getAdapter().getItem(1);

        // the load stamp moved 29 minutes back: a resume keeps the list; 30 minutes back: it reloads
        Field stamp = FragmentListItems.class.getDeclaredField("reloadMillis");
        stamp.setAccessible(true);
        FragMainScreen home = FragMainScreen.getInstance();
        long loaded = stamp.getLong(home);
        // With the stored stamp L, the stamp becomes L minus 1,740,000 ms here and L minus
        // 1,800,000 ms further down.
        stamp.setLong(home, loaded - 29 * 60000L);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves the adapter still holds the very object seen after the pull, not a
        // reloaded one.
        assertSame(second, homeList().getAdapter().getItem(1));
        stamp.setLong(home, loaded - 30 * 60000L);
        controller.pause().resume();
        waitUntil(() -> homeList().getAdapter().getItem(1) != second);
        assertNotSame(second, homeList().getAdapter().getItem(1));
    }
}
