/*
 * Robolectric tests of the service pages shown inside MainActivity. Each page is opened by key
 * through the navigation manager, and its WebView's last loadDataWithBaseURL call is inspected.
 * The second test swaps the API URL between the working address and one with "offline/" appended
 * to force failures. It triggers pull-to-refresh through the SwipeRefreshLayout's private listener
 * and calls the WebViewClient callbacks directly to simulate page completion and link taps.
 */
package garverio.app.redesign.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.utils.NewsApiSetting;
import garverio.app.utils.Tools;

public class ServicePagesTest extends AppTestSupport {

    /**
     * Set at the start of each test, before show or loaded use it.
     */
    private MainActivity activity;

    /**
     * Idling the main looper runs the fragment switch and whatever it posts. The lookup is scoped
     * to the home container so that the WebView of the page now shown is returned.
     */
    private WebView show(String key) {
        activity.navigationViewManager.addScreenFragement(key);
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) activity.findViewById(R.id.home_fragment_container).findViewById(R.id.contentWebView);
    }

    /**
     * Waits only until some load has been recorded and then returns the latest one. On a WebView
     * that has already loaded it returns at once, which is why the refresh check compares against
     * the first record.
     */
    private static ShadowWebView.LoadDataWithBaseURL loaded(WebView webView) {
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void eachServicePageShowsItsPageWithAssets() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pairs of page key and expected name. The title is the name with a capital first letter,
        // so "wetter" becomes "Wetter"; the base URL must contain the name.
        String[][] pages = { { "html_weather", "wetter" }, { "html_traffic", "verkehr" }, { "html_horoscope", "horoskop" },
                { "html_webcams", "webcams" }, { "html_trauer", "trauer" }, { "html_impressum", "impressum" },
                { "html_netiquette", "netiquette" } };
        // The two stylesheets are joined by one space, so the page must contain them in this order
        // with exactly that separator.
        String css = Tools.readAssetsFile("layout/uikit.min.css", activity) + " " + Tools.readAssetsFile("layout/stnews.css", activity);
        String js = Tools.readAssetsFile("layout/uikit.js", activity);
        for (String[] page : pages) {
            ShadowWebView.LoadDataWithBaseURL data = loaded(show(page[0]));
            String title = Character.toUpperCase(page[1].charAt(0)) + page[1].substring(1);
            assertTrue(page[1], data.data.contains("<title>" + title + "</title>"));
            assertTrue(page[1], data.data.contains(css) && data.data.contains(js));
            // The page must no longer contain the placeholder markers for the injected CSS and JS.
            assertFalse(page[1], data.data.contains("#cssdata#") || data.data.contains("#jsdata#"));
            assertTrue(page[1], data.baseUrl.contains(page[1]));
        }
    }

    @Test
    public void failedLoadOffersReloadThenRefreshAndLinksWork() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = Tools.getApiURL();
        // The test uses the API URL with "offline/" appended as a failing address, and waits for
        // the reload button to appear.
        NewsApiSetting.setApiUrl(url + "offline/");
        WebView webView = show("html_trauer");
        View page = activity.findViewById(R.id.home_fragment_container);
        View reload = page.findViewById(R.id.btn_reload);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);

        NewsApiSetting.setApiUrl(url);
        reload.performClick();
        // The button is hidden as soon as it is clicked, before the new load finishes.
        assertEquals(View.GONE, reload.getVisibility());
        ShadowWebView.LoadDataWithBaseURL first = loaded(webView);
        // Calling onPageFinished directly simulates the page finishing; the WebView is expected to
        // be visible after that.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/trauer/");
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Pull-to-refresh loads the page again.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.swipeContainer);
        // The support library keeps the refresh listener in the private field mListener; reading
        // it lets the test start a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The identity comparison with the first record means a new load call has been made.
        waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != first);
        assertNotSame(first, shadowOf(webView).getLastLoadDataWithBaseURL());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/trauer/");

        // A failed refresh keeps the page and only says so.
        NewsApiSetting.setApiUrl(url + "offline/");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fehler beim Laden - bitte prüfe deine Internetverbindung", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, reload.getVisibility());

        // A tapped link goes to the browser.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/trauer"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/trauer", browser.getDataString());

        // A page left before its answer arrives loads again when it is shown next time.
        NewsApiSetting.setApiUrl(url);
        // executePendingTransactions makes each switch happen at once without idling the looper,
        // so the traffic page is left while its request may still be running.
        activity.navigationViewManager.addScreenFragement("html_traffic");
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.navigationViewManager.addScreenFragement("html_weather");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Reads the fragment's private isLoading flag and waits until that request has been
        // answered while the page is not shown.
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(FragmentServiceTraffic.getInstance(), "isLoading"));
        WebView traffic = show("html_traffic");
        assertTrue(loaded(traffic).data.contains("<title>Verkehr</title>"));

        // So does a page that finishes after it was left.
        show("html_weather");
        // Finishes the traffic page's load while the weather page is showing.
        shadowOf(traffic).getWebViewClient().onPageFinished(traffic, "file:///android_asset/verkehr/");
        assertTrue(loaded(show("html_traffic")).data.contains("<title>Verkehr</title>"));
    }
}
