/*
 * Tests the article detail screen and supplies the static helpers that the comment tests reuse.
 * open starts the activity with an intent that carries only an ArticleItem with an id, and waits
 * until the adapter has at least two rows; openRendered then calls the content WebView client's
 * onPageFinished and waits for webViewLoaded. row forces a layout pass so that a given list
 * position has a view, while rows, types, indexOf and commentIds read the adapter to check row
 * order. The tests cover the header, the category bar, the image slider, related articles, comment
 * paging, video and ad rows, a failed load, scrolling to a comment, sharing, back navigation and
 * recommendation tracking.
 */
package garverio.app.redesign.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.video.VideoPlayer;

public class ArticleDetailActivityTest extends AppTestSupport {

    /** Opens an article from its id alone, as a push or deep link does, and waits for its detail. */
    public static ArticleDetailActivity open(ArticleItem item) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("item", item);
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, i).setup().get();
        // Loading the detail is asynchronous; two rows mean at least the header and the content
        // row are in the adapter.
        waitUntil(() -> a.adapter.getCount() >= 2);
        return a;
    }

    public static ArticleItem id(int articleID) {
        ArticleItem item = new ArticleItem();
        item.articleID = articleID;
        return item;
    }

    /** Opens the article and plays the renderer: the content row's WebView reports its page done. */
    public static ArticleDetailActivity openRendered(ArticleItem item) {
        ArticleDetailActivity a = open(item);
        // Before rendering, row 1 is the content row; the test calls onPageFinished itself, as the
        // WebView would after loading the page.
        WebView web = row(a.listView, 1).findViewById(R.id.article_web_content);
        shadowOf(web).getWebViewClient().onPageFinished(web, item.permalink);
        waitUntil(() -> a.webViewLoaded);
        return a;
    }

    /** Scrolls the list so position pos is laid out and returns its row view. */
    public static View row(ListView lv, int pos) {
        // A layout pass can be taken by a pending data change first; a second one applies the selection.
        for (int i = 0; i < 2 && (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition() || i == 0); i++) {
            // The loop runs at least once (i == 0) and at most twice, repeating only while pos is
            // still outside the visible range; each pass measures and lays out the list at a fixed
            // 480x800.
            lv.setSelection(pos);
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 800);
        }
        // Children are indexed from the first visible position; for example pos 25 with 22 as
        // first visible is child 3.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    public static List<MainItem> rows(ArticleDetailActivity a) {
        List<MainItem> r = new ArrayList<>();
        for (int i = 0; i < a.adapter.getCount(); i++) r.add(a.adapter.getItem(i));
        return r;
    }

    public static ListView list(ArticleDetailActivity a) {
        return a.listView;
    }

    public static int indexOf(ArticleDetailActivity a, String type) {
        for (int i = 0; i < a.adapter.getCount(); i++) {
            if (a.adapter.getItem(i).type.equals(type)) return i;
        }
        // Returns -1 when no row has the type; when a type occurs more than once, the first
        // position wins.
        return -1;
    }

    public static List<String> types(ArticleDetailActivity a) {
        List<String> r = new ArrayList<>();
        for (MainItem m : rows(a)) r.add(m.type);
        return r;
    }

    public static List<Integer> commentIds(ArticleDetailActivity a) {
        List<Integer> r = new ArrayList<>();
        // Keeps only CommentItem rows, in list order, so an id's index here counts comments alone.
        for (MainItem m : rows(a)) if (m instanceof CommentItem) r.add(((CommentItem) m).commnentID);
        return r;
    }

    @Test
    public void articleFromIdShowsHeaderCategoryContentSliderRelatedAndComments() {
        ArticleDetailActivity a = open(id(4136));
        View header = row(a.listView, 0);
        assertEquals("Großbrand in der Gewerbezone: Feuerwehren im Einsatz", ((TextView) header.findViewById(R.id.article_title)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.article_subtitle)).getText().length() > 0);
        assertTrue(((TextView) header.findViewById(R.id.article_date)).getText().toString().contains("|"));
        // The header shows the total of 13 even though only ten comments load at first.
        assertEquals("13", ((TextView) header.findViewById(R.id.comment_count)).getText().toString());

        TextView bar = a.findViewById(R.id.title_text);
        assertEquals("Bozen", bar.getText().toString());
        // The bar takes its text and solid colour from the article's category, and a tap opens
        // CategoryActivity with category "id_11".
        assertEquals(Color.parseColor("#e2001a"), ((ColorDrawable) bar.getBackground()).getColor());
        bar.performClick();
        Intent cat = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals("id_11", cat.getStringExtra("category"));

        WebView web = row(a.listView, 1).findViewById(R.id.article_web_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("uk-article-title"));
        // Until the page is finished the content row stays invisible; afterwards the slider is
        // inserted at position 1 and the content moves to 2, as the types below show.
        assertEquals(View.INVISIBLE, row(a.listView, 1).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, a.item.permalink);
        waitUntil(() -> a.webViewLoaded);

        List<String> t = types(a);
        assertEquals("article_images", t.get(1));
        assertEquals("article_content", t.get(2));
        assertEquals(View.VISIBLE, row(a.listView, 2).getVisibility());
        View slider = row(a.listView, 1);
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.image_viewpager)).getAdapter().getCount());
        assertEquals("Symbolbild: Großbrand in der Gewerbezone", ((TextView) slider.findViewById(R.id.image_description)).getText().toString());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.image_viewpager_indicator).getVisibility());
        // Related articles follow the first "header" row, and the comment header comes after them.
        int related = t.indexOf("header");
        assertEquals("newsitem_small", t.get(related + 1));
        int ch = t.indexOf("article_commentheader");
        assertTrue(ch > related);
        assertEquals(10, commentIds(a).size());
        // Ten of 13 comments plus a trailing reload row mean that more pages remain.
        assertEquals("reloaditem", t.get(t.size() - 1));

        // Paging at the end of the list fetches the remaining three comments.
        row(a.listView, a.adapter.getCount() - 1);
        waitUntil(() -> commentIds(a).size() == 13);
        assertTrue(!types(a).contains("reloaditem"));
        assertEquals(13, new java.util.HashSet<>(commentIds(a)).size());

        // A related article opens its own detail page.
        row(a.listView, related + 1);
        // performItemClick with a null view still reaches the list's item listener for that
        // position.
        a.listView.performItemClick(null, related + 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((ArticleItem) next.getSerializableExtra("item")).articleID > 0);
    }

    @Test
    public void videoSliderAdsErrorShareBackAndCommentScroll() {
        ArticleDetailActivity video = openRendered(id(4133));
        // For video article 4133 a tap on the slider row starts VideoPlayer with the video URL
        // under the test API's base.
        int slider = indexOf(video, "article_images");
        row(video.listView, slider);
        video.listView.performItemClick(null, slider, 0);
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(api.baseUrl() + "/media/video-4133.mp4", play.getStringExtra("video"));

        // Article 4128 carries a top and a bottom ad around its content.
        ArticleDetailActivity ads = openRendered(id(4128));
        // The ads appear as "werbung" rows on both sides of the content, and row 2 must yield a
        // laid-out view.
        assertEquals(List.of("article_header", "article_images", "werbung", "article_content", "werbung", "header"), types(ads).subList(0, 6));
        assertNotNull(row(ads.listView, 2));

        // An unknown id still yields a content row whose HTML holds the error text.
        ArticleDetailActivity missing = open(id(99999));
        assertEquals("article_content", missing.adapter.getItem(1).type);
        assertTrue(((ArticleItem) missing.adapter.getItem(1)).articleHTML.contains("Fehler beim Laden!"));

        // The oldest comment, beyond the first page, is loaded with the article and scrolled to
        // once the (unreachable) recommendations have failed.
        ArticleItem scroll = id(4136);
        // Comment 901 is the oldest, so it lies beyond the first page of the ten newest.
        scroll.commentScroll = 901;
        ArticleDetailActivity a = openRendered(scroll);
        waitUntil(() -> a.plistaLoaded);
        // Its position is header index + 1 + index among comments, and the layout pass below must
        // then show that position.
        int pos = commentIds(a).indexOf(901) + indexOf(a, "article_commentheader") + 1;
        assertEquals(901, ((CommentItem) a.adapter.getItem(pos)).commnentID);
        a.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        a.listView.layout(0, 0, 480, 800);
        assertTrue(a.listView.getFirstVisiblePosition() <= pos && pos <= a.listView.getLastVisiblePosition());

        // Share wraps an ACTION_SEND carrying the title as subject and the permalink as text in a
        // chooser.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Großbrand in der Gewerbezone: Feuerwehren im Einsatz", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(a.item.permalink, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(a.item.permalink.startsWith(api.baseUrl()));

        // As task root, back starts MainActivity before finishing, so the user lands on the home
        // screen.
        shadowOf(a).setIsTaskRoot(true);
        a.findViewById(R.id.back_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappedRecommendationSendsItsTrackingRequestAndOpensTheArticle() throws Exception {
        List<String> tracked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port; the handler records each request path and
        // replies with the two bytes "ok".
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", ex -> {
            tracked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        tracker.start();
        try {
            ArticleDetailActivity a = openRendered(id(4136));
            waitUntil(() -> a.plistaLoaded);
            ArticleItem recommended = id(4133);
            recommended.articleTitle = "Empfohlen";
            recommended.plistaTracking = "http://127.0.0.1:" + tracker.getAddress().getPort() + "/click/4133";
            // Replaces the recommendations with one item whose tracking URL points at the local
            // server; addPlista(false) then puts it into the list.
            a.plistaItems = new ArrayList<>(List.of(recommended));
            a.addPlista(false);
            // Finds the row that holds this item, then lays it out so the click has a row at that
            // position.
            int pos = rows(a).indexOf(recommended);
            row(a.listView, pos);
            a.listView.performItemClick(null, pos, 0);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(4133, ((ArticleItem) next.getSerializableExtra("item")).articleID);
            // The tracking request is sent asynchronously, so the test waits until its path
            // reaches the server.
            waitUntil(() -> tracked.contains("/click/4133"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            tracker.stop(0);
        }
    }
}
