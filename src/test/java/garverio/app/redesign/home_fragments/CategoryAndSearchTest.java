/*
 * Robolectric tests of CategoryActivity's category and search lists against the test API. Before
 * each test, an interceptor is added to the HTTP client held in StnewsRestClient's static "client"
 * field, and it records the URI of every request in sent. The assertions read either the last
 * entry or the first entry after a known count. open starts the activity with extras and waits for
 * content. scrollToEnd imitates a fling so that the list asks for its next page.
 */
package garverio.app.redesign.home_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.activities.CategoryActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.NewsApiSetting;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.Tools;

public class CategoryAndSearchTest extends AppTestSupport {

    /** Request paths and queries as the app sends them. */
    private final List<String> sent = new ArrayList<>();
    private CategoryActivity activity;
    private ListView list;

    @Before
    public void recordRequests() throws Exception {
        // The field is static, so it is read with a null receiver. The cast assumes the client
        // wraps a DefaultHttpClient, which is the type that accepts request interceptors.
        Field f = StnewsRestClient.class.getDeclaredField("client");
        f.setAccessible(true);
        ((DefaultHttpClient) ((AsyncHttpClient) f.get(null)).getHttpClient())
                .addRequestInterceptor((request, context) -> sent.add(request.getRequestLine().getUri()));
    }

    private void open(String category, String search) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        i.putExtra("category", category);
        if (search != null) i.putExtra("search", search);
        activity = Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
        list = activity.findViewById(R.id.listview_main);
        // Waits for more than one row, meaning the response has filled the list and not just the
        // initial state.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    private MainItem row(int i) {
        return (MainItem) list.getAdapter().getItem(i);
    }

    /**
     * Only ArticleItem rows are counted, so the header, reload row and other row types are
     * skipped.
     */
    private List<Integer> articleIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(i) instanceof ArticleItem) ids.add(((ArticleItem) row(i)).articleID);
        }
        return ids;
    }

    /** Scrolls the list to its last row, as a user's fling does. */
    private void scrollToEnd() {
        // Selecting a row alone does not lay the list out. The explicit measure and layout,
        // followed by idling the looper, let scroll callbacks and the paging request they start
        // actually run.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryListPagesUntilAnEmptyPage() {
        open("lokal", null);
        assertEquals("Nachrichten", activity.getSupportActionBar().getTitle());
        assertTrue(row(1) instanceof ListHeaderItem && ((ListHeaderItem) row(1)).isCategory);
        assertEquals("newsitem_large", row(2).type);
        assertEquals("reloaditem", row(list.getAdapter().getCount() - 1).type);
        List<Integer> first = articleIds();
        // The first page holds ten articles.
        assertEquals(10, first.size());

        scrollToEnd();
        waitUntil(() -> articleIds().size() > 10);
        // The second request carries offset=10 and the id of the tenth article (index 9) as
        // lastID.
        assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).endsWith("/category/lokal?offset=10&lastID=" + first.get(9)));
        List<Integer> ids = articleIds();
        // Ten plus three makes thirteen, and the HashSet size proves that no article appears twice
        // after paging.
        assertEquals(13, ids.size());
        assertEquals(13, new HashSet<>(ids).size());
        assertEquals("newsitem_small", row(list.getAdapter().getCount() - 2).type);
        assertEquals("reloaditem", row(list.getAdapter().getCount() - 1).type);

        int requests = sent.size();
        scrollToEnd();
        // The third request (offset=13, lastID of the thirteenth article) returns nothing, so the
        // reload row is removed and the article count stays at 13.
        waitUntil(() -> !"reloaditem".equals(row(list.getAdapter().getCount() - 1).type));
        assertTrue(sent.get(sent.size() - 1).endsWith("offset=13&lastID=" + ids.get(12)));
        assertEquals(13, articleIds().size());
        scrollToEnd();
        // Only that one empty-page request is added; scrolling again after it sends nothing.
        assertEquals("no request after the empty page", requests + 1, sent.size());
    }

    @Test
    public void refreshAfterAFailedPageLoadsTheFirstPage() throws Exception {
        open("lokal", null);
        String url = Tools.getApiURL();
        NewsApiSetting.setApiUrl(url + "offline/");
        scrollToEnd();
        // The failure is visible only as this toast.
        waitUntil(() -> ShadowToast.showedToast("Fehler beim Laden - bitte prüfe deine Internetverbindung"));

        NewsApiSetting.setApiUrl(url);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Row 2 is kept by identity so that its replacement shows the list was reloaded.
        Object shown = row(2);
        int requests = sent.size();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
        waitUntil(() -> row(2) != shown);
        // The first request after the refresh asks for the first page, with no offset or lastID.
        assertTrue(sent.get(requests), sent.get(requests).endsWith("/category/lokal"));
        assertTrue(row(1) instanceof ListHeaderItem);
    }

    @Test
    public void videosCategoryIdShowsVideos() {
        open("id_10000", null);
        // The category key "id_10000" is requested from the videos endpoint.
        assertTrue(sent.get(0), sent.get(0).endsWith("/category/videos"));
        assertTrue(articleIds().containsAll(List.of(4133, 4119, 4105)));
    }

    @Test
    public void searchEncodesTermPagesAndReportsNoHits() throws Exception {
        open("search", "Bürgermeisterwahl: Drei");
        assertEquals("Suche", activity.getSupportActionBar().getTitle());
        // The URI is decoded before comparing, so the term must arrive intact after encoding,
        // including the umlaut, the colon and the spaces.
        assertTrue(sent.get(0), URLDecoder.decode(sent.get(0), "UTF-8").endsWith("/search?s=Bürgermeisterwahl: Drei"));
        assertEquals(List.of(4115), articleIds());
        open("search", "Rock & Roll = 100%");
        // The header shows the raw term; "&", "=" and "%" would break the query if they were sent
        // unencoded.
        assertEquals("Suche: Rock & Roll = 100%", ((ListHeaderItem) row(1)).headerTitle);

        open("search", "e");
        int firstPage = articleIds().size();
        assertEquals(10, firstPage);
        scrollToEnd();
        waitUntil(() -> articleIds().size() > firstPage);
        // Paged search requests put offset and lastID before the s parameter.
        assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).matches(".*/search\\?offset=10&lastID=\\d+&s=e"));

        open("search", "Quantenschaum");
        // No hits produces this toast and no article rows.
        assertTrue(ShadowToast.showedToast("Es wurden keine mit Ihrer Suchanfrage übereinstimmenden Artikel gefunden!"));
        assertEquals(0, articleIds().size());
    }
}
