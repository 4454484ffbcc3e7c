/*
 * Shows one article in a single ListView whose adapter rows are built in stages. onCreate takes
 * the ArticleItem from the intent, initValuesInViews shows a header row from it, and onResume
 * calls loadData to fetch the article JSON. showData swaps in the parsed item, adds a hidden
 * content row and starts loadPlista. Once webViewLoaded runs, the rows are rebuilt around the
 * content: images, ads, related items, recommendations, comment header, first comments and a
 * reload row, which endless scrolling turns into loadComments calls. One isLoading flag gates the
 * article load, comment pages and votes, and scrollToComment waits until recommendations have
 * settled.
 */
package garverio.app.redesign.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.R;
import garverio.app.comments.PostCommentActivity;
import garverio.app.push.OnesignalNotificationHandler;
import garverio.app.redesign.adapter.ListItemsAdapter;
import garverio.app.redesign.model.AdItem;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.HeaderText;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.EndlessScrollListener;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.GarverioApplication;
import garverio.app.utils.Tools;

/**
 * The adapter's row order is the shared state between the methods below: row 0 is the article
 * header, the hidden content row stays last until webViewLoaded, and later the comment header
 * marks where recommendations are inserted and where comment reloads stop trimming.
 */
public class ArticleDetailActivity extends BasicAppCompatActivity {
    /**
     * Holds every visible row; created once in initValuesInViews and then mutated in place by add,
     * remove, clear and addAll, so positions found by scanning it are only valid until the next
     * change.
     */
    ListItemsAdapter adapter;
    /**
     * Login state as seen at the last check; onResume compares it with the current state to redraw
     * rows after the user logs in or out on another screen.
     */
    boolean isLoggedIn = false;
    /**
     * Request code compared in onActivityResult; only results coming back under this code are
     * checked for RESULT_CLOSE_ALL_DETAILVIEWS.
     */
    int ACTIVITY_RESULT_PLISTA = 1;
    int RESULT_CLOSE_ALL_DETAILVIEWS = 100;
    /**
     * Set by showError; while true, onResume does not call loadData again and webViewLoaded skips
     * building the article rows.
     */
    private boolean error;
    /**
     * Single busy flag shared by loadData, loadComments, reloadComments and doCommentVote; while
     * it is true each of them returns without starting a request, so a vote is refused during a
     * comment page load and the other way round.
     */
    private boolean isLoading = false;
    /**
     * Set at the end of showData; onResume only calls loadData while this is still false, so
     * resuming the screen does not fetch the article twice.
     */
    private boolean dataLoaded = false;
    /**
     * Starts as the item passed in the intent, which only needs the fields used for the header and
     * the request URL; showData replaces it with the fully parsed article.
     */
    ArticleItem item = null;
    /**
     * Raw article response kept after showData, because webViewLoaded reads the top and bottom ads
     * and the first comments from it later.
     */
    JSONObject articleData = null;
    /**
     * Set when the recommendation request ends, whether it succeeded or failed; scrollToComment
     * does nothing before that, so row positions no longer shift when it scrolls.
     */
    boolean plistaLoaded = false;

    /**
     * Recommendation rows in display order, at most six; stays null until a non-empty response
     * arrives, which makes buildPlista return no rows.
     */
    ArrayList<ArticleItem> plistaItems = null;
    /**
     * Set by webViewLoaded; addPlista inserts nothing before this, so recommendations that arrive
     * early are added by webViewLoaded instead.
     */
    boolean webViewLoaded = false;
    ProgressDialog progressDialog;
    /**
     * Comment order sent as the "order" parameter; webViewLoaded switches it to "newest" when the
     * article response already contains comments, so later pages continue in that order.
     */
    String sortKey = "rating";
    /**
     * One-shot flag set by reloadComments and cleared by loadComments after it has trimmed the old
     * comments.
     */
    boolean reloadComments = false;
    /**
     * Number of comments added by loadComments since the last reload, sent as "offset"; zero marks
     * a first page, which updates the header count and tracks an analytics view.
     */
    int commentOffset = 0;
    /**
     * Stops the endless scroll listener from calling loadComments; set during a reload and when
     * the server reports no more comments, cleared when a reload row is added again.
     */
    boolean disableLoadMore = false;
    ListView listView;
    TextView titleText;
    Toolbar toolbar;
    ProgressBar progressLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent item is preferred; the saved instance state is only read when the intent did
        // not carry one. Both item and isLoggedIn are assigned before super.onCreate, so they are
        // already set for any hook the base class runs from there.
        item = (ArticleItem) getIntent().getExtras().getSerializable("item");
        if (item == null && savedInstanceState != null) {
            item = (ArticleItem) savedInstanceState.getSerializable("item");
        }
        isLoggedIn = Tools.isLoggedIn(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_detail);
        // The layout's own back button goes through onBackPressed, so it gets the same task-root
        // handling as the system back key.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.v("breakdev", "onBackPressen: " + this.isTaskRoot());
        // When this screen is not the root of its task, finishing returns to whatever opened it;
        // when it is the root, finishing alone would leave the app, so MainActivity is started
        // first.
        if (!this.isTaskRoot()) {
            finish();
        } else {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The toolbar's home arrow behaves like back; the share entry only acts once an item is
        // present.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.share) {
            if (this.item != null) {
                // Each share is tracked as an analytics view named "/Share/" followed by the
                // article title, then the permalink is sent as plain text with the title as
                // subject through a chooser.
                GoogleAnalyticsManager.getInstance().trackView("/Share/" + this.item.articleTitle);
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String articleTitle = this.item.articleTitle;
                String shareURL = this.item.permalink;
                i.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                i.putExtra(Intent.EXTRA_TEXT, shareURL);
                startActivity(Intent.createChooser(i, "Share"));
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void initViews() {
        super.initViews();
        // setAppBar and loadData read toolbar and listView, and loadData runs from onResume, so
        // these fields must be assigned here before those calls.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.listview_article);
        titleText = (TextView) findViewById(R.id.title_text);
        progressLoadMore = (ProgressBar) findViewById(R.id.loading_progress);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.v("breakdev", "onActivityResult CategoryFragment: " + requestCode + ";" + resultCode);
        // A screen opened under ACTIVITY_RESULT_PLISTA that finishes with
        // RESULT_CLOSE_ALL_DETAILVIEWS makes this one pass the same result up and finish too, so a
        // stack of detail screens closes one after another; any other result is ignored.
        if (requestCode == ACTIVITY_RESULT_PLISTA) {
            if (resultCode == RESULT_CLOSE_ALL_DETAILVIEWS) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CLOSE_ALL_DETAILVIEWS, returnIntent);
                this.finish();
            }
        }
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    /**
     * Jumps the list to the comment header row. With fewer than two rows only the article header
     * exists, and if no row has the type "article_commentheader" yet the list is left where it is;
     * any exception is printed and swallowed.
     */
    public void commentIconClick(View v) {
        try {
            if (this.adapter != null) {
                if (this.adapter.getCount() >= 2) {
                    for (int i = 0; i < this.adapter.getCount(); i++) {
                        MainItem tmp = this.adapter.getItem(i);
                        if (tmp.type.equals("article_commentheader")) {
                            listView.setSelection(i);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();

        // Builds the adapter with a single header row copied from the intent item, so title,
        // subtitle, date and comment count show while the article request is still running;
        // showData later updates this same row at index 0.
        setTopView();
        ArrayList<MainItem> list = new ArrayList<>();
        // article header item, filled with the full data once it is loaded
        ArticleItem header = new ArticleItem();
        header.articleTitle = item.articleTitle;
        header.articleSubtitle = item.articleSubtitle;
        header.articleDate = item.articleDate;
        header.commentsCount = item.commentsCount;
        header.type = "article_header";
        header.isLive = item.isLive;
        header.isUpdate = item.isUpdate;
        list.add(header);
        // The inherited correlator is passed to the adapter here and to the floor ad in showData,
        // so ads on this screen share one correlator value.
        this.adapter = new ListItemsAdapter(this, list, correlator);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Runs twice: first with the intent item and again from showData with the parsed item, whose
     * category color, text color and name then replace the first ones. With no item the bar shows
     * "..." on white.
     */
    private void setTopView() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(Tools.getTypeFace("Fjalla One", this));
        if (this.item != null) {
            titleText.setBackgroundColor(this.item.categoryColor);
            titleText.setTextColor(this.item.categoryTextColor);
            titleText.setText(this.item.categoryName);
        } else {
            titleText.setBackgroundColor(Color.WHITE);
            titleText.setText("...");
        }
        // A tap opens CategoryActivity with the key "id_" plus the category ID, so category 12
        // gives "id_12"; a missing item or an ID of zero or less makes the tap do nothing.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArticleDetailActivity.this.item != null && ArticleDetailActivity.this.item.categoryID > 0) {
                    String key = "id_" + ArticleDetailActivity.this.item.categoryID;
                    Intent cat = new Intent(ArticleDetailActivity.this, CategoryActivity.class);
                    cat.putExtra("category", key);
                    startActivity(cat);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share entry handled in onOptionsItemSelected before the base class adds its own
        // items.
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setAppBar() {
        super.setAppBar();
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // From Lollipop on, the toolbar scrolls away with the content and comes back on any upward
        // scroll; enabling nested scrolling on the ListView, an API 21 call, lets the AppBarLayout
        // receive the list's scroll events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AppBarLayout.LayoutParams) this.toolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            this.listView.setNestedScrollingEnabled(true);
        }

    }

    @Override
    public void setOnViewScrollListener() {
        super.setOnViewScrollListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity on every resume, so the most recently
        // resumed screen is the one stored there.
        OnesignalNotificationHandler.currentActivity = this;
        // The article is fetched only while it has never been shown and no error occurred; after
        // showError the screen stays on the error row until it is created again.
        if (!this.dataLoaded && !error) {
            loadData();
        }
        // Only a change in login state triggers a redraw, so rows that depend on it are refreshed
        // without reloading anything.
        if (this.isLoggedIn != Tools.isLoggedIn(this)) {
            this.isLoggedIn = Tools.isLoggedIn(this);
            if (this.adapter != null) this.adapter.notifyDataSetChanged();
        }
        try {
            if (this.adapter != null) {
                // Pairs with pauseWebViews in onPause so the adapter's web views only run while
                // the screen is in the foreground; failures are printed and ignored.
                this.adapter.resumeWebViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.adapter != null) {
                this.adapter.pauseWebViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the article request unless one is running; isLoading is cleared again by showData or
     * showError. The list stays unclickable until webViewLoaded re-enables it.
     */
    public void loadData() {
        if (isLoading) {
            Log.v("stnews", "article item is already loading so do not load again");
        } else {
            this.isLoading = true;
            final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
            // The loading indicator is only shown before the first successful load; webViewLoaded
            // or showError hides it again.
            if (!this.dataLoaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        indicatorView.setVisibility(View.VISIBLE);
                    }
                });
            }
            listView.setClickable(false);

            Log.v("stnews", "load data for home");
            // The URL carries the article ID and, when set, the comment to scroll to: article 4711
            // with commentScroll 88 gives "/wp-json/app/v1/articleDetail/4711/commentscroll/88".
            String url = "/wp-json/app/v1/articleDetail/" + this.item.articleID;
            if (this.item.commentScroll > 0) {
                url += "/commentscroll/" + this.item.commentScroll;
            }
            Log.v("stnews", "load data for article=" + url);
            StnewsRestClient.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.v("stnews", "we got data, now load main content content");
                    // The raw response is kept in articleData before showData runs, because
                    // showData and later webViewLoaded both read from it.
                    ArticleDetailActivity.this.articleData = response;
                    showData();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.v("stnews", "status code error " + statusCode);
                    showError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.v("stnews", "status code error " + statusCode);
                    showError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.v("stnews", "status code error " + statusCode);
                    showError();
                }
            });
        }
    }

    /**
     * Instead of the article, a content row with a short German error page is appended, using the
     * same "article_content" type so the adapter renders it like normal content. Setting error
     * keeps onResume from retrying and makes webViewLoaded do nothing.
     */
    private void showError() {
        Log.v("stnews", "we have an error on loading article detail");
        AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        ArticleItem contentData = new ArticleItem();
        contentData.type = "article_content";
        String html = "<html><head><style>#cssdata#</style><meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0'><meta charset='utf-8'></head><body><h3><center>Fehler beim Laden!<br>Bitte prüfe deine Internetverbindung.</center></h3></body></html>";
        contentData.articleHTML = html;
        contentData.permalink = this.item.permalink;
        this.isLoading = false;
        indicatorView.setVisibility(View.GONE);
        this.adapter.add(contentData);
        this.adapter.notifyDataSetChanged();
        indicatorView.setVisibility(View.GONE);
        this.isLoading = false;
        this.error = true;
    }

    /**
     * Does nothing without a response. Otherwise it refreshes the header row, queues the hidden
     * content row, sets up the floor ad, starts the recommendation requests and installs the row
     * click handler.
     */
    private void showData() {
        if (articleData != null) {
            Crashlytics.log(10, "stn", "showData for article with ID=" + this.item.articleID);

            // The comment to scroll to came from the intent item; it is carried over to the
            // freshly parsed item because scrollToComment reads it from this.item after the swap.
            int commentScroll = this.item.commentScroll;
            this.item = (ArticleItem) ArticleItem.parseItem(this.articleData);
            if (this.item != null) {
                this.item.commentScroll = commentScroll;
            }


            JSONObject adfloor = null;
            boolean showPlista=true;
            // Called again now that item holds the parsed article, so the category bar reflects
            // the server's category data.
            setTopView();
            try {

                // Only the floor ad is read here; the top and bottom ads are read later in
                // webViewLoaded.
                if (this.articleData.has("ads")) {
                    JSONObject ads = this.articleData.getJSONObject("ads");
                    if (ads.has("floor")) {
                        adfloor = ads.getJSONObject("floor");
                    }
                }
                // The existing header row at index 0 is updated in place rather than replaced, so
                // its position is kept; the notifyDataSetChanged after the try block redraws it.
                ArticleItem header = (ArticleItem) this.adapter.getItem(0);
                header.articleTitle = this.item.articleTitle;
                header.articleSubtitle = this.item.articleSubtitle;
                header.articleDate = this.item.articleDate;
                header.commentsCount = this.item.commentsCount;
                header.isLive = this.item.isLive;
                header.isUpdate = this.item.isUpdate;

                // The content row is added hidden and stays the last row; webViewLoaded removes it
                // from the end and adds it back visible after the images and the top ad.
                ArticleItem contentData = new ArticleItem();
                contentData.hidden = true;
                contentData.articleHTML = this.item.articleHTML;
                contentData.permalink = this.item.permalink;
                contentData.type = "article_content";
                this.adapter.add(contentData);

                // Only the permalink's path is tracked, so a permalink whose path is "/news/title"
                // is tracked as "/news/title".
                Uri url = Uri.parse(this.item.permalink);
                GoogleAnalyticsManager.getInstance().trackView(url.getPath());


                // The floor ad view starts hidden and is only shown by onAdLoaded; a failed load
                // hides it again. Removing earlier views first keeps a repeated showData from
                // stacking several ads.
                if (adfloor != null) {
                    final LinearLayout adContainer = (LinearLayout) findViewById(R.id.floorAdContainer);
                    final AdItem _adfloor = AdItem.parseItem(adfloor);
                    final PublisherAdView floorAd = new PublisherAdView(this);
                    floorAd.setCorrelator(this.correlator);
                    adContainer.removeAllViews();
                    adContainer.addView(floorAd);
                    floorAd.setAdSizes(_adfloor.sizes);
                    floorAd.setAdUnitId(_adfloor.adUnitID);
                    floorAd.setVisibility(View.GONE);
                    floorAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            floorAd.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            floorAd.setVisibility(View.VISIBLE);
                        }
                    });
                    // Without extra parameters a plain request is built; with parameters they are
                    // wrapped in AdMobExtras and added as network extras. In both cases the
                    // request is only sent when GarverioApplication.enableAds is set.
                    if (_adfloor.params == null) {
                        if (GarverioApplication.enableAds) {
                            floorAd.loadAd(new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(this)).build());
                        }
                    } else {
                        AdMobExtras extras = new AdMobExtras(_adfloor.params);
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(this)).addNetworkExtras(extras).build();
                        if (GarverioApplication.enableAds) {
                            floorAd.loadAd(adRequest);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // These steps sit outside the try block, so the list is redrawn, loading is cleared
            // and dataLoaded is set even when reading ads or fields throws.
            this.adapter.notifyDataSetChanged();
            this.isLoading = false;
            this.dataLoaded = true;
            // showPlista is never changed after it is set to true above, so every call of showData
            // starts loadPlista.
            if(showPlista) {
                loadPlista();
            }
            // The click listener is installed only after the article arrived, so taps before that
            // do nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    // The "no comments yet" row is a HeaderText, not an ArticleItem, so the comment
                    // rows are checked before the article rows.
                    if (ArticleDetailActivity.this.adapter.getItem(i).type.equals("article_commentheader") || ArticleDetailActivity.this.adapter.getItem(i).type.equals("infotext")) {
                        Intent intent_comments = new Intent( ArticleDetailActivity.this, PostCommentActivity.class );
                        intent_comments.putExtra("id", ArticleDetailActivity.this.item.articleID );
                        intent_comments.putExtra("comment_id", 0);
                        intent_comments.putExtra("needsLogin", true);
                        startActivity(intent_comments);
                    } else if (ArticleDetailActivity.this.adapter.getItem(i) instanceof ArticleItem) {
                        ArticleItem mainItem = (ArticleItem) ArticleDetailActivity.this.adapter.getItem(i);
                        if (mainItem.type.equals("article_images") && mainItem.hasVideo) {
                            ArticleItem item = new ArticleItem();
                            item.type = "video";
                            item.articleType = "video";
                            item.url = mainItem.videoURL;
                            item.articleTitle = mainItem.articleTitle;
                            Tools.clickOnItem(item, ArticleDetailActivity.this);
                        } else if (mainItem.articleID > 0) {
                            try {
                                // The URL comes from the tapped row; only recommendations carry one.
                                final String trackingURL = mainItem.plistaTracking;
                                if (trackingURL != null && trackingURL.length() > 0) {
                                    Log.v("breakdev", "plista tracker start request");
                                    // The tracking GET times out after 8 seconds and its result is
                                    // only logged; it runs asynchronously, and clickOnItem below
                                    // runs whether it succeeds, fails or throws.
                                    AsyncHttpGet req = new AsyncHttpGet(trackingURL);
                                    req.setTimeout(8000);
                                    req.setHeader("Accept", "text/html");
                                    req.setHeader("Content-Type", "text/html");
                                    AsyncHttpClient.getDefaultInstance().executeString(req, new AsyncHttpClient.StringCallback() {
                                        @Override
                                        public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                                            if (e != null) {
                                                Log.v("breakdev", "plista tracker: request failed " + e.getLocalizedMessage());
                                                e.printStackTrace();
                                            } else {
                                                Log.v("breakdev", "plista tracker: request ok(" + result.length() + ") <" + result + ">");
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Log.v("breakdev", "plista tracker: get tracking url failed " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                            Tools.clickOnItem(mainItem, ArticleDetailActivity.this);
                        } else if (mainItem.plistaAd) {
                            Tools.clickOnItem(mainItem, ArticleDetailActivity.this);
                        }
                    } else if ((ArticleDetailActivity.this.adapter.getItem(i) instanceof MainItem) && ArticleDetailActivity.this.adapter.getItem(i).type.equals("article_plista_bottom")) {
                        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.plista.com"));
                        startActivity(myIntent);
                    }
                }
            });
        }
    }

    /**
     * Thin wrapper over getString, used for the recommendation credentials and widget settings
     * stored as string resources.
     */
    private String getStringFromResource(int res) {
        return getString(res);
    }

    /**
     * Sends two independent requests, each wrapped in its own try block: first a PUT that reports
     * this article's metadata to the recommendation item API, then a GET for recommendations to
     * show under the article. An exception in the first does not stop the second.
     */
    public void loadPlista() {
        try {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            client.setUserAgent(System.getProperty("http.agent"));
            // The domain ID and API key from resources are sent as preemptive basic auth
            // credentials, and the domain ID also forms part of the item URL together with the
            // article ID.
            client.setBasicAuth(getStringFromResource( R.string.plista_domainID ),getStringFromResource( R.string.plista_apiKey ),true);
            client.setTimeout(10);
            String url = "https://farm.plista.com/api/rest/item/"+getStringFromResource( R.string.plista_domainID )+"/"+item.articleID;
            Map<String, String> params = new HashMap<String, String>();
            params.put("objectid",""+item.articleID);
            // Title and subtitle go through Tools.getPartOfString with a limit of 200 before being
            // sent; created_at is the article's integer date.
            params.put("title",Tools.getPartOfString(item.articleTitle,200));
            params.put("text",Tools.getPartOfString(item.articleSubtitle,200));
            params.put("img",item.imageThumbSmall);
            params.put("url",item.permalink);
            params.put("created_at",""+item.articleDateInt);
            String json = (new JSONObject(params)).toString();
            Log.v("breakdevPlista","plista PUT Request to: "+url+"; body: "+json);
            StringEntity entity = new StringEntity(json, "UTF-8");

            client.addHeader("Accept", "application/json");
            client.put(this, url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    // The outcome is only logged: 200 means the item was updated, 201 inserted and
                    // 304 not modified. 304 is also checked in onFailure, since the client may
                    // report it there.
                    if(statusCode == 200){
                        Log.v("breakdevPlista", "itemApi item updated");
                    }
                    else if(statusCode == 201){
                        Log.v("breakdevPlista","itemApi item inserted");
                    }
                    else if(statusCode == 304){
                        Log.v("breakdevPlista", "itemApi item not modified");
                    }
                    else{
                        Log.v("breakdevPlista", "itemAPI error, unknown Status Code: "+statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 304){
                        Log.v("breakdevPlista","itemApi item not modified");
                    }
                    else{
                        Log.v("breakdevPlista","itemAPI error: "+statusCode+"; error: "+(error != null? error.getMessage():"error=null"));
                    }
                }
            });
        } catch (Exception e) {
            Log.v("breakdevPlista","plistaExceptionOnCreate: "+e.getMessage());
            e.printStackTrace();
        }

        try {
            String url = this.item.permalink;

            // Recommendations are only requested for items of type "article" that have a
            // permalink; otherwise the method returns here and plistaLoaded is not set.
            if(url == null || !this.item.articleType.equals("article")) {
                return;
            }
            final RequestParams params = new RequestParams();
            params.add("widgetname",getStringFromResource( R.string.plista_widgetName ));
            params.add("publickey",getStringFromResource( R.string.plista_publicKey ));
            // Asks for six entries of which two may be ads, with images 230 pixels wide; the
            // client ID is the device's ANDROID_ID.
            params.add("count","6");
            params.add("adcount","2");
            params.add("objectid",""+this.item.articleID);
            params.add("image[width]", "230");
            String deviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            params.add("clientid", deviceID);

            String _url = "http://farm.plista.com/recommendation/";
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            client.setUserAgent(System.getProperty("http.agent"));
            client.setTimeout(10);
            client.get(this,_url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONArray response) {
                    ArticleDetailActivity.this.plistaLoaded = true;
                    try{
                        Log.v("breakdevPlista","recommendationAPI OK, got StatusCode: "+statusCode);
                        if(response != null && response.length()>0) {
                            ArrayList<ArticleItem> adItems = new ArrayList<>();
                            ArrayList<ArticleItem> articleItems=new ArrayList<>();
                            // plistaItems is replaced with an empty list before parsing, so if an
                            // entry throws, the earlier result is gone and no rows are added.
                            ArticleDetailActivity.this.plistaItems=new ArrayList<>();
                            for(int i=0;i<response.length();i++){
                                JSONObject item = response.getJSONObject(i);
                                String img = null;
                                // img, text and created_at are optional; url and title are read
                                // with getString, so an entry without them throws and ends the
                                // parsing of the whole response.
                                if(item.has("img")) {
                                    img = item.getString("img");
                                }

                                String url = item.getString("url");
                                String title = item.getString("title");

                                String text = null;
                                if(item.has("text")) {
                                    text = item.getString("text");
                                }

                                String formattedDate = null;
                                long unix_date = -1;
                                if(item.has("created_at")) {
                                    unix_date = item.getLong("created_at");
                                    // created_at is in seconds, so it is multiplied by 1000 for
                                    // Date; it is formatted in German as day, month name, year and
                                    // time, separated by a bar.
                                    Date date = new Date(unix_date * 1000L);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy | HH:mm", Locale.GERMAN);
                                    formattedDate = sdf.format(date);
                                }


                                // Removes the characters U+00C2 and the soft hyphen U+00AD from
                                // title and text before display.
                                title = title.replace("\u00c2","").replace("\u00ad","");
                                if(text != null) {
                                    text = text.replace("\u00c2","").replace("\u00ad","");
                                }

                                String type = "article";
                                // Entries of type "pet" become ads; every other entry, including
                                // entries without a type, is treated as an article.
                                if(item.has("type") && item.getString("type").equals("pet")) {
                                    type = "ad";
                                }

                                ArticleItem model = new ArticleItem();
                                if(unix_date>0) {
                                    model.articleDate = formattedDate;
                                    model.articleDateInt=(int)unix_date;
                                }
                                model.imageThumbSmall = img;
                                model.articleTitle = title;
                                model.articleSubtitle = text;
                                // Ads keep their target in url and are opened as external items
                                // with a tinted background and the label "WERBUNG". Articles get
                                // permalink, objectid and tracking_url, which the click handler
                                // uses; tracking_url is required and a missing one throws.
                                if(type.equals("ad")) {
                                    model.url = url;
                                    model.plistaAd = true;
                                    model.articleType = "external";
                                    adItems.add(model);
                                    model.backgroundParent = Color.rgb(255,248,228);
                                    model.categoryName = "WERBUNG";
                                    model.categoryColor = Color.rgb(190, 190, 190);
                                }
                                else {
                                    model.permalink= url;
                                    model.articleID = item.getInt("objectid");
                                    model.plistaTracking = item.getString("tracking_url");
                                    articleItems.add(model);
                                }
                            }
                            // Fills six slots; slots 2 and 6 take the next ad if one is left and
                            // otherwise fall through to an article. With four articles and two ads
                            // the order is A1, Ad1, A2, A3, A4, Ad2; with five articles and one ad
                            // it is A1, Ad1, A2, A3, A4, A5. Surplus entries are dropped.
                            for(int i=1;i<=6;i++) {
                                if((i == 2 || i == 6) && adItems.size()>0){
                                    ArticleDetailActivity.this.plistaItems.add(adItems.get(0));
                                    adItems.remove(0);
                                } else {
                                    if(articleItems.size()>0){
                                        ArticleDetailActivity.this.plistaItems.add(articleItems.get(0));
                                        articleItems.remove(0);
                                    }
                                }
                            }
                            // If the article rows are already built, the recommendations are
                            // inserted before the comment header now; otherwise webViewLoaded adds
                            // them when it builds the rows.
                            ArticleDetailActivity.this.addPlista(false);
                        }
                    } catch (Exception e){
                        Log.v("breakdevPlista","recommendationAPI exception: "+e.getMessage());
                        e.printStackTrace();
                    }
                    // Runs after every successful response, even an empty or unparsable one,
                    // because plistaLoaded is already set and no more rows will be inserted.
                    ArticleDetailActivity.this.scrollToComment();
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // A failed request still counts as finished, so a pending scroll to a comment
                    // is not blocked forever.
                    Log.v("breakdevPlista","recommendationAPI error: "+statusCode+"; error: "+(throwable != null? throwable.getMessage():"error=null"));
                    ArticleDetailActivity.this.plistaLoaded = true;
                    ArticleDetailActivity.this.scrollToComment();
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network failure arrives here, not in the String form above.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        } catch (Exception e2) {

        }
    }

    /**
     * Does nothing after an error apart from setting the flag. Otherwise it rebuilds everything
     * below the header in this order: images, top ad, visible content, bottom ad, related items,
     * recommendations, comment header, preloaded comments and a reload row.
     */
    public void webViewLoaded() {
        this.webViewLoaded = true;
        if (!this.error) {
            JSONObject adafter = null;
            JSONObject adbefore = null;
            try {
                if (this.articleData.has("ads")) {
                    JSONObject ads = this.articleData.getJSONObject("ads");
                    if (ads.has("top")) {
                        adbefore = ads.getJSONObject("top");
                    }
                    if (ads.has("bottom")) {
                        adafter = ads.getJSONObject("bottom");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Relies on the hidden content row from showData still being the last row; it is taken
            // off the end so the image row and top ad can be placed before it.
            ArticleItem content = (ArticleItem) this.adapter.getItem(adapter.getCount() - 1);
            this.adapter.remove(content);
            if (this.item.articleImages != null && this.item.articleImages.size() > 0) {
                ArticleItem contentData = new ArticleItem();
                contentData.imageThumbLarge = this.item.imageThumbLarge;
                contentData.articleImages = this.item.articleImages;
                contentData.hasVideo = this.item.hasVideo;
                contentData.videoURL = this.item.videoURL;
                contentData.type = "article_images";
                this.adapter.add(contentData);
            }
            if (adbefore != null) {
                AdItem adter = AdItem.parseItem(adbefore);
                this.adapter.add(adter);
            }
            content.hidden = false;
            this.adapter.add(content);
            if (adafter != null) {
                AdItem adter = AdItem.parseItem(adafter);
                this.adapter.add(adter);
            }
            // Related items are listed under the header "Mehr zu diesem Thema" with the small item
            // type; entries that are not ArticleItem are skipped, though their type is still
            // changed.
            if (this.item.relatedItems != null && this.item.relatedItems.size() > 0) {
                ListHeaderItem relatedHeader = new ListHeaderItem();
                relatedHeader.headerTitle = "Mehr zu diesem Thema";
                relatedHeader.type = "header";
                this.adapter.add(relatedHeader);
                for (int x = 0; x < this.item.relatedItems.size(); x++) {
                    MainItem xx = this.item.relatedItems.get(x);
                    xx.type = "newsitem_small";
                    if(xx instanceof ArticleItem) {
                        this.adapter.add(xx);
                    }
                }
            }
            // Appends recommendations here only if they already arrived; when they come later,
            // loadPlista inserts them before the comment header, so in either order they end up
            // above it once.
            addPlista(true);

            // add header for comments
            ArticleItem commentHeader = new ArticleItem();
            commentHeader.commentsCount = this.item.commentsCount;
            commentHeader.type = "article_commentheader";
            this.adapter.add(commentHeader);

            try {
                // Comments delivered with the article are shown right away, and their presence
                // switches sortKey to "newest" so later pages match. A parse error only loses
                // these comments.
                if (this.articleData.has("commentitems") && this.articleData.getJSONObject("commentitems").has("comments")) {
                    JSONArray comments = this.articleData.getJSONObject("commentitems").getJSONArray("comments");
                    if (comments.length() > 0) {
                        this.sortKey = "newest";
                        this.adapter.addAll(CommentItem.parseItems(comments, this));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            // The reload row at the end is what lets loadComments run when scrolling reaches it;
            // loadComments removes it and adds a new one only while more comments are expected.
            MainItem reloadItem = new MainItem();
            reloadItem.type = "reloaditem";
            this.adapter.add(reloadItem);
            listView.setOnScrollListener(new EndlessScrollListener(1) {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Returning false tells the listener no page was started, while a load is
                    // running or more comments are disabled.
                    if (ArticleDetailActivity.this.isLoading || ArticleDetailActivity.this.disableLoadMore) {
                        return false;
                    }
                    ArticleDetailActivity.this.loadComments();
                    return true; // ONLY if more data is actually being loaded; false otherwise.

                }
            });
            adapter.notifyDataSetChanged();
            // Rows become clickable only now, as loadData disabled them before the request.
            listView.setClickable(true);
            findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
            scrollToComment();
        }
    }

    /**
     * Scrolls to the comment given in commentScroll once recommendations have settled, since
     * inserting them above the comment header would otherwise move the comment after the scroll.
     * The first comment with a matching ID is selected; if none of the loaded comments matches,
     * the list stays where it is.
     */
    public void scrollToComment() {
        try {
            if (plistaLoaded && this.item != null && this.item.commentScroll > 0) {
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    MainItem tmp = this.adapter.getItem(i);
                    if (tmp instanceof CommentItem) {
                        int commentID = ((CommentItem) tmp).commnentID;
                        if (this.item.commentScroll == commentID) {
                            this.listView.setSelection(i);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the recommendations in a spacer and an "Empfehlungen" header at the top and a provider
     * footer and spacer at the bottom, retyping each item to the small list style; six items give
     * ten rows. With no items the list is empty and nothing is added.
     */
    public ArrayList<MainItem> buildPlista(){
        ArrayList<MainItem> tmp = new ArrayList<>();
        if(this.plistaItems != null && this.plistaItems.size()>0){
            Log.v("breakdevPlista","plistaItem array length: "+this.plistaItems.size());
            MainItem spacersmall2 = new MainItem();
            spacersmall2.type = "spacer_small";
            tmp.add(spacersmall2);
            ListHeaderItem h = new ListHeaderItem();
            h.type ="header";
            h.headerTitle = "Empfehlungen";
            tmp.add(h);
            for (int i = 0; i < this.plistaItems.size(); i++) {
                ArticleItem plistaItem = this.plistaItems.get(i);
                plistaItem.type = "newsitem_small";
                tmp.add(plistaItem);
            }
            MainItem plistaLogo = new MainItem();
            plistaLogo.type = "article_plista_bottom";
            tmp.add(plistaLogo);
            MainItem spacersmall3 = new MainItem();
            spacersmall3.type = "spacer_small";
            tmp.add(spacersmall3);
        }
        return tmp;
    }

    /**
     * Does nothing until the article rows are built. With onlyadd the rows are appended at the
     * end, which webViewLoaded uses just before adding the comment header. Otherwise every row is
     * copied, the recommendation rows are placed before each row of type "article_commentheader",
     * and the adapter content is replaced with the copy.
     */
    public void addPlista(boolean onlyadd){
        if(this.webViewLoaded) {
            if (onlyadd) {
                adapter.addAll(buildPlista());
            } else {
                ArrayList<MainItem> tmp = new ArrayList<>();
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    MainItem item = this.adapter.getItem(i);
                    if (item.type.equals("article_commentheader")) {
                        tmp.addAll(buildPlista());
                    }
                    tmp.add(item);
                }
                this.adapter.clear();
                this.adapter.addAll(tmp);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The three sort handlers take a View so they can serve as click handlers; each stores its
     * key, marks its own label red and the other two dark, then reloads the comments from the
     * start.
     */
    public void sortRating(final View v){
        this.sortKey = "rating";
        TextView lComment = (TextView) findViewById(R.id.latest_comment);
        TextView oComment = (TextView) findViewById(R.id.oldest_comment);
        TextView rComment = (TextView) findViewById(R.id.relevance_comment);
        lComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        oComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        rComment.setTextColor(getResources().getColor(R.color.stnews_red));
        this.reloadComments();
    }

    public void sortNewest(final View v){
        this.sortKey = "newest";
        TextView lComment = (TextView) findViewById(R.id.latest_comment);
        TextView oComment = (TextView) findViewById(R.id.oldest_comment);
        TextView rComment = (TextView) findViewById(R.id.relevance_comment);
        lComment.setTextColor(getResources().getColor(R.color.stnews_red));
        oComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        rComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        this.reloadComments();
    }

    public void sortOldest(View v){
        this.sortKey = "oldest";
        TextView lComment = (TextView) findViewById(R.id.latest_comment);
        TextView oComment = (TextView) findViewById(R.id.oldest_comment);
        TextView rComment = (TextView) findViewById(R.id.relevance_comment);
        lComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        oComment.setTextColor(getResources().getColor(R.color.stnews_red));
        rComment.setTextColor(getResources().getColor(R.color.stnews_dark));
        this.reloadComments();
    }

    /**
     * Ignored while another request runs. The flag lets loadComments continue even when the last
     * row is not a reload row, for example after all comments were loaded.
     */
    void reloadComments(){
        if(this.isLoading){
            return;
        }
        this.reloadComments = true;
        this.loadComments();
    }

    /**
     * Loads the next comment page, or the first page again after a reload request. Without a
     * reload, a last row other than the reload row means no more comments are expected and nothing
     * happens.
     */
    public void loadComments() {
        if(this.isLoading){
            return; // nothing to do
        }
        if(!this.adapter.getItem(this.adapter.getCount()-1).type.equals("reloaditem") && !this.reloadComments){
            // nothing to do
            return;
        }
        Log.v("breakdevComments", "load more comments");
        String url = "/wp-json/app/v1/loadComments/" + this.item.articleID;
        int lastID = 0;

        Log.v("stnews", "load comments with url =" + url+" and sorting="+this.sortKey);
        // A reload removes rows from the end up to, but not including, the comment header, adds a
        // fresh reload row and resets lastID and the offset; load more stays disabled until the
        // response arrives.
        if(this.reloadComments){
            this.disableLoadMore=true;
            // remove all comments below the comment header before loading them again
            for(int i=this.adapter.getCount()-1;i>=0;i--){
                MainItem item = this.adapter.getItem(i);
                if(item.type.equals("article_commentheader")){
                    break;
                }
                else{
                    this.adapter.remove(item);
                }
            }
            MainItem reloadItem = new MainItem();
            reloadItem.type = "reloaditem";
            this.adapter.add(reloadItem);
            this.adapter.notifyDataSetChanged();
            lastID = 0;
            this.commentOffset = 0;
            this.reloadComments = false;
        }
        else{
            // For a next page, lastID is the ID of the last comment: the last row is usually the
            // reload row, so the row before it is checked. For [..., comment 501, reload row] the
            // request sends lastID 501; with no comment in either place it stays 0.
            try{
                MainItem tmp = this.adapter.getItem(this.adapter.getCount()-1);
                CommentItem tmp2 = null;
                if(tmp instanceof CommentItem){
                    tmp2 = (CommentItem)tmp;
                }
                else{
                    tmp = this.adapter.getItem(this.adapter.getCount()-2);
                    if(tmp instanceof CommentItem){
                        tmp2 = (CommentItem)tmp;
                    }
                }
                if(tmp2 !=null){
                    lastID = tmp2.commnentID;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // Only a first page is tracked, under "/Kommentare-" plus the sort key and the article
        // title.
        if(commentOffset==0){
            GoogleAnalyticsManager.getInstance().trackView("/Kommentare-"+this.sortKey+"/"+this.item.articleTitle);
        }

        SyncHttpClient sync = new SyncHttpClient();
        RequestParams p = new RequestParams();
        p.put("lastID", lastID);
        p.put("offset", commentOffset);
        p.put("order", this.sortKey);
        // isLoading is set before the request goes out, so scroll events and votes during the
        // request are refused.
        this.isLoading = true;
        StnewsRestClient.get(url, p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("breakdevComments","show comments we got data");
                ArticleDetailActivity.this.isLoading = false;
                // Takes off the last row, which is the reload row added before this request.
                ArticleDetailActivity.this.adapter.remove(ArticleDetailActivity.this.adapter.getItem(ArticleDetailActivity.this.adapter.getCount() -1));
                boolean showLoadMore = true;
                try {
                    if (response.has("comments")) {
                        JSONArray comments = response.getJSONArray("comments");

                        java.util.ArrayList<MainItem> items = CommentItem.parseItems(comments,ArticleDetailActivity.this);
                        // On a first page, the row now at the end is the comment header only when
                        // no comments are above the reload row; then its count is set to the
                        // server's total. Otherwise the type check skips it.
                        if(ArticleDetailActivity.this.commentOffset<=0){
                            MainItem commentHeader = ArticleDetailActivity.this.adapter.getItem(ArticleDetailActivity.this.adapter.getCount() -1);
                            if(commentHeader.type.equals("article_commentheader")) {
                                ((ArticleItem) commentHeader).commentsCount = response.getInt("total");
                            }
                        }
                        if (items.size() > 0) {
                            for(int i=0;i<items.size();i++){
                                MainItem tmp = items.get(i);
                                if(tmp instanceof CommentItem){
                                    // Each comment is typed "subcomment" when it has a parent ID
                                    // and "comment" otherwise; the offset then grows by the page
                                    // size, so 20 comments after offset 0 make the next request
                                    // send offset 20.
                                    tmp.type = "comment";
                                    if(((CommentItem)tmp).parentID>0){
                                        tmp.type = "subcomment";
                                    }
                                }
                                ArticleDetailActivity.this.adapter.add(tmp);
                            }
                            ArticleDetailActivity.this.commentOffset += items.size();
                        }
                        else{
                            showLoadMore = false;
                        }
                        // A total of zero adds the "no comment yet" info row, which the row click
                        // handler turns into opening PostCommentActivity.
                        if(response.getInt("total")==0){
                            String articleComment = "Zu diesem Artikel hat noch niemand kommentiert.\nHinterlasse als erster einen Kommentar!";

                            showLoadMore = false;
                            HeaderText headerText = new HeaderText();
                            headerText.type = "infotext";
                            headerText.headerTitle = articleComment;
                            ArticleDetailActivity.this.adapter.add(headerText);
                        }



                    }
                    // An empty page, a zero total or a "showLoadMore" of false all end paging;
                    // otherwise a new reload row is added and scrolling may load again.
                    if(response.has("showLoadMore") && !response.getBoolean("showLoadMore")){
                        showLoadMore = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(showLoadMore) {
                    MainItem reloadItem = new MainItem();
                    reloadItem.type = "reloaditem";
                    ArticleDetailActivity.this.adapter.add(reloadItem);
                    ArticleDetailActivity.this.disableLoadMore=false;
                }

                else{
                    ArticleDetailActivity.this.disableLoadMore=true;
                }
                ArticleDetailActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only the busy flag is cleared and a toast is shown; the rows are left
                // as they were.
                Log.v("breakdevComments","error on loading comments: "+throwable.getLocalizedMessage());
                ArticleDetailActivity.this.isLoading = false;
                Toast.makeText(getApplicationContext(), "Fehler beim Laden. Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.v("breakdevComments","error on loading comments: "+throwable.getLocalizedMessage());
                ArticleDetailActivity.this.isLoading = false;
                Toast.makeText(getApplicationContext(), "Fehler beim Laden. Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.v("breakdevComments","error on loading comments: "+throwable.getLocalizedMessage());
                ArticleDetailActivity.this.isLoading = false;
                Toast.makeText(getApplicationContext(), "Fehler beim Laden. Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends a vote for one comment and updates the like and dislike counters in the row that holds
     * the clicked view. Nothing is sent while another request is busy.
     */
    public void doCommentVote(CommentItem row_data, Boolean upvote, final View v) {

        try {
            Log.v("breakdev", "rowData=" + row_data.toString());
            int cid = row_data.commnentID;
            String vcs = "good";
            if (!upvote) {
                vcs = "bad";
            }
            Log.v("stnews", "check votes with string: " + vcs + "; we have value upvote=" + upvote);
            if (!this.isLoading) {

                progressDialog = ProgressDialog.show(ArticleDetailActivity.this, "SüdtirolNews", "Wird bewertet", true);

                com.loopj.android.http.AsyncHttpClient asyncHTTP = new com.loopj.android.http.AsyncHttpClient();
                RequestParams p = new RequestParams();
                // The request carries the comment ID, "up" or "down", the platform, device ID,
                // login token, OS release and, if it can be read, the app's version name.
                p.put("commentID", "" + cid);
                String ts = "up";
                if (!upvote) {
                    ts = "down";
                }
                p.put("type", ts);
                p.put("app", "android");
                p.put("deviceId", Tools.getDeviceId(this));
                p.put("loginToken", Tools.getLoginToken(getApplicationContext()));
                p.put("version", Build.VERSION.RELEASE);

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String appversion = pInfo.versionName;
                    p.put("appversion", appversion);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                this.isLoading = true;

                asyncHTTP.post(Tools.getApiURL() + "/wp-json/app/v1/comment/vote", p, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        progressDialog.dismiss();
                        ArticleDetailActivity.this.isLoading = false;
                        Toast.makeText(getApplicationContext(), "Fehler beim Bewerten! Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String res = new String(responseBody);
                        try {
                            Log.v("stnews", "received response from vote: " + res);
                            JSONObject jx = new JSONObject(res);
                            try {
                                // A server "error" message is shown to the user as it is, and the
                                // vote ends there.
                                if (jx.has("error")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), jx.getString("error"), Toast.LENGTH_SHORT).show();
                                    ArticleDetailActivity.this.isLoading = false;
                                    return;
                                }
                            } catch (Exception e1) {
                            }
                            // Only a response with voted true and a count object updates the row;
                            // anything else, or a parse error, goes to this handler's onFailure,
                            // which closes the dialog and shows a toast.
                            if (jx.has("voted") && jx.getBoolean("voted") && jx.has("count")) {
                                ArticleDetailActivity.this.isLoading = false;
                                int voteUp = jx.getJSONObject("count").getInt("like");
                                int voteDown = jx.getJSONObject("count").getInt("dislike");
                                // The counters are looked up in the LinearLayout that holds the
                                // clicked view, so v must sit inside one; if it does not, the cast
                                // throws and the catch below reports a failure.
                                TextView up = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.comment_like_count);
                                TextView down = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.comment_dislike_count);

                                // Both counters reset to grey; likes above zero turn green and
                                // dislikes below zero turn red. For like 3 and dislike -2 the row
                                // shows a green "3" and a red "-2".
                                up.setBackgroundColor(Color.rgb(102, 102, 102));
                                down.setBackgroundColor(Color.rgb(102, 102, 102));
                                if (voteUp > 0) {
                                    up.setBackgroundColor(Color.rgb(0, 188, 116));
                                }
                                if (voteDown < 0) {
                                    down.setBackgroundColor(Color.rgb(255, 89, 89));
                                }
                                down.setText("" + voteDown);
                                up.setText("" + voteUp);
                                progressDialog.dismiss();
                                // store the new vote counts in the comment
                                row_data.voteUp = voteUp;
                                row_data.voteDown = voteDown;
                            } else {
                                this.onFailure(0, null, null, null);
                            }
                        } catch (Exception e1) {
                            onFailure(0, null, null, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Fehler beim Bewerten!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the comment form for a reply. Replying to a reply targets its parent comment and
     * prefills "@" plus the user name, so threads stay one level deep; a top-level comment is
     * answered directly.
     */
    public void doCommentReply(final CommentItem commentItem) {
        int cid = commentItem.commnentID;

        Log.v("stnews", "show reply intent for comment " + cid);
        Intent intent_comments = new Intent( this, PostCommentActivity.class );
        if(commentItem.parentID>0){
            cid = commentItem.parentID;
            intent_comments.putExtra("text","@"+commentItem.userName+" ");
        }
        intent_comments.putExtra("id", this.item.articleID );
        intent_comments.putExtra("comment_id", cid);
        intent_comments.putExtra("needsLogin", true);
        startActivity(intent_comments);
    }

}
