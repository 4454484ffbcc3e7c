/*
 * Shows a server-delivered HTML page in a WebView, with a loading indicator, a reload button and
 * pull-to-refresh. loadData fetches getLoadUrl through StnewsRestClient, inlines bundled CSS and
 * JavaScript assets into the response, keeps the result in htmlData and passes it to
 * webviewloaddata, which renders it against getBaseUrl. The WebView callbacks then reset the views
 * and the two shared flags: isLoading blocks overlapping fetches until the page finishes or fails,
 * and dataLoaded decides whether a later failure shows a toast or the reload button. The processed
 * HTML is saved with the instance state, so a recreated fragment can show it without fetching
 * again.
 */
package garverio.app.redesign.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import garverio.app.R;
import garverio.app.utils.Log;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.Tools;

public abstract class FragWebScreen extends BasicV4Fragment {

    /**
     * Set when a fetch starts; cleared only when the page finishes, the fetch or main-frame load
     * fails, or there is no view to render into.
     */
    private boolean isLoading = false;
    /**
     * True once a page has finished rendering or was restored from saved state; it hides the
     * indicator on later loads and keeps the shown page on failures.
     */
    private boolean dataLoaded = false;
    /**
     * The processed page, with assets inlined, used for rendering and written to the saved
     * instance state.
     */
    private String htmlData = null;

    /**
     * Path handed to StnewsRestClient.get; the base URL is used for the WebView, not for this
     * request.
     */
    abstract String getLoadUrl();
    abstract String getBaseUrl();
    abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated runs first, so a page restored there sets dataLoaded and stops a
        // second fetch here.
        if(dataLoaded == false) loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "dataLoaded" and "html" must match the ones read back in onActivityCreated.
        outState.putBoolean("dataLoaded", dataLoaded);
        outState.putString("html", htmlData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // A saved state whose flag is false, or one without the key, leaves the fragment
            // unloaded so onResume fetches again.
            dataLoaded = false;
            if(savedInstanceState.getBoolean("dataLoaded")) {
                dataLoaded = true;
                this.htmlData = savedInstanceState.getString("html");
            }
        }
        // A restored flag with no stored HTML skips rendering; dataLoaded stays true, so onResume
        // does not fetch either.
        if(dataLoaded == true && this.htmlData != null) {
            webviewloaddata();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_screen, container, false);

        Button reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
        reloadButton.setTypeface(Tools.getTypeFace("Fjalla One", getActivity()));

        return rootView;
    }

    @Override
    public void scrollScrollViewTop() {
        super.scrollScrollViewTop();
        if(getView() == null) return;
        WebView contentWebView = (WebView) getView().findViewById(R.id.contentWebView);
        if(contentWebView != null) {
            // Animates the WebView's scroll offset to the top over 350 ms; for example, from 1200
            // px down to 0.
            ObjectAnimator.ofInt(contentWebView, "scrollY", contentWebView.getScrollY(), 0).setDuration(350).start();
        }
    }

    private void loadData() {
        // Guards against the reload button, pull-to-refresh and onResume all starting requests at
        // once.
        if(isLoading == true) {
            Log.v("stnews", "webview is already loading, so dont load again.... " + getLoadUrl());
            return;
        }
        isLoading = true;

        final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) this.getView().findViewById(R.id.avloadingIndicatorView);
        final WebView contentWebView = (WebView) getView().findViewById(R.id.contentWebView);
        final Button reloadButton = (Button) getView().findViewById(R.id.btn_reload);
        // The listener is set again on each load; a click while a fetch is running does nothing.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading == false) loadData();
            }
        });

        // The spinner only appears for the first load; later refreshes keep the old page visible.
        if(this.dataLoaded == false) indicatorView.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        Log.v("stnews", "load data: " +  getLoadUrl());
        StnewsRestClient.get(getLoadUrl(), null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.v("stnews", "we got data, now load webview content: "+ getLoadUrl());
                String ukit_css = Tools.readAssetsFile("layout/uikit.min.css", getActivity());
                String stnews_css = Tools.readAssetsFile("layout/stnews.css", getActivity());
                // The combined CSS is the UIkit stylesheet, a space, the app stylesheet and then
                // these rules, so the forced rules come last.
                String css = " .wrapper, html,  body, article {background-color:white !important;} "; //force white background
                css = css + " div.uk-grid-main {padding-top: 10px !important} ";
                css = ukit_css + " " + stnews_css + css;

                String js = Tools.readAssetsFile("layout/uikit.js", getActivity());
                // If decoding fails, the response stays empty and an empty page is rendered.
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server page carries the placeholders "#cssdata#" and "#jsdata#"; each one is
                // replaced by the asset text, so "<style>#cssdata#</style>" becomes a style block
                // holding the combined CSS.
                if(css != null) response = response.replace("#cssdata#", css);
                if(js != null) response = response.replace("#jsdata#", js);

                // Points the script reference at the bundled asset, so it loads whatever base URL
                // the subclass returns.
                response = response.replace("src=\"uikit.js\"", "src=\"file:///android_asset/layout/uikit.js\"");
                // Rewrites the umlaut spelling of this image name to its ASCII form.
                response = response.replace("PÄSSE_BESCHRAENKUNG.gif", "PAESSE_BESCHRAENKUNG.gif");
                htmlData = response;
                // isLoading stays true here; it is cleared by the WebView callbacks once rendering
                // ends.
                webviewloaddata();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    Log.v("stnews", "we have an error on loadint "+getLoadUrl());
                    // With a page already shown, only a toast reports the error; without one, the
                    // reload button is the way to retry.
                    if(dataLoaded == true) {
                        Toast.makeText(getActivity(), "Fehler beim Laden - bitte prüfe deine Internetverbindung", Toast.LENGTH_SHORT).show();
                    } else {
                        reloadButton.setVisibility(View.VISIBLE);
                    }

                    isLoading = false;
                    indicatorView.setVisibility(View.GONE);

                    // Stops the pull-to-refresh spinner; if the view is gone by now, the catch
                    // absorbs the failure.
                    SwipeRefreshLayout refresh = (SwipeRefreshLayout) FragWebScreen.this.getView().findViewById(R.id.swipeContainer);
                    refresh.setRefreshing(false);
                } catch(Exception e) { e.printStackTrace(); }


            }
        });
    }


    /**
     * Without a view it only clears isLoading, so the next loadData fetches the page again; the
     * restore path in onActivityCreated relies on this when the view is missing.
     */
    private void webviewloaddata () {
        if(this.getView() == null) {
            isLoading = false;
            return;
        }

        final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) this.getView().findViewById(R.id.avloadingIndicatorView);
        final WebView contentWebView = (WebView) this.getView().findViewById(R.id.contentWebView);
        final Button reloadButton = (Button) this.getView().findViewById(R.id.btn_reload);

        // A new client is set for each render so its callbacks capture this render's views.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed from the page opens in an outside app through ACTION_VIEW,
                // and returning true keeps the WebView on the rendered page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page can finish after the fragment's view is gone; the captured views would
                // then be stale, and only the load ends.
                if(getView() == null) {
                    Log.v("stnews", "we have an empty view - fragment unloaded? " + getLoadUrl());
                    isLoading = false;
                    return;
                }

                contentWebView.setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.GONE);
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) FragWebScreen.this.getView().findViewById(R.id.swipeContainer);
                refresh.setRefreshing(false);
                // Pull-to-refresh is only wired up after the first page finishes, and it only
                // reloads when no fetch is running.
                refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if(dataLoaded == true && isLoading == false) loadData();
                    }
                });

                isLoading = false;
                // The end of a successful render: later fetch failures only show a toast.
                dataLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.v("stnews", "we have an error on webview loading "+ error.toString());
                // Errors of sub-resources, and any after the first load, leave the page shown.
                if(dataLoaded == true || !request.isForMainFrame()) {
                    Log.v("stnews", "content already loaded, maybe only an image resource is not laoded sucessfully...");
                } else {
                    // Only a failed main-frame load before any page was shown gets here, and it
                    // swaps the page for the reload button.
                    super.onReceivedError(view, request, error);

                    try {

                        reloadButton.setVisibility(View.VISIBLE);
                        indicatorView.setVisibility(View.GONE);
                        contentWebView.setVisibility(View.GONE);

                        isLoading = false;
                        dataLoaded = false;

                        SwipeRefreshLayout refresh = (SwipeRefreshLayout) FragWebScreen.this.getView().findViewById(R.id.swipeContainer);
                        refresh.setRefreshing(false);
                    } catch(Exception e) { e.printStackTrace(); }

                }

            }
        });
        // The inlined UIkit script needs JavaScript enabled.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Relative references in the HTML resolve against the subclass's base URL.
        contentWebView.loadDataWithBaseURL(getBaseUrl(), htmlData, "text/html", "utf-8", null);
    }
}
