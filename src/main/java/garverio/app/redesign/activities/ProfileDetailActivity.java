/*
 * Shows one user profile as a list. onCreate takes a ProfileItem from the intent extras or saved
 * state, and onResume calls loadData, which fetches the user's info by userID over the REST
 * client. On success showData parses the JSON into a new ProfileItem and fills the adapter with a
 * header row, a stats row and, if there are any, a titled block of recent comments. It then sets
 * up an optional floor ad below the list. The isLoading, dataLoaded and error flags keep the
 * request from repeating, and onResume/onPause pass the lifecycle on to the adapter's web views.
 */
package garverio.app.redesign.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.R;
import garverio.app.push.OnesignalNotificationHandler;
import garverio.app.redesign.adapter.ListItemsAdapter;
import garverio.app.redesign.model.AdItem;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.ProfileItem;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.Tools;

public class ProfileDetailActivity extends BasicAppCompatActivity {
    /**
     * Starts as the item passed in; showData replaces it with the fully parsed profile, whose
     * permalink and comments are then used.
     */
    ProfileItem item = null;
    Toolbar toolbar;
    ListView listView;
    ListItemsAdapter adapter;
    private boolean error;
    private boolean isLoading = false;
    private boolean dataLoaded = false;
    /**
     * Raw JSON from the last successful request; null until then, and showData does nothing while
     * it is null.
     */
    JSONObject profileData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        item = (ProfileItem) getIntent().getExtras().getSerializable("item");
        // Falls back to the saved instance state only when the intent extra is missing.
        if (item == null && savedInstanceState != null) {
            item = (ProfileItem) savedInstanceState.getSerializable("item");
        }
        setContentView(R.layout.activity_profile_detail);


        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        if (handled) {
            return handled;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void initViews() {
        super.initViews();

        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listview_article);
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();

        ArrayList<MainItem> itemObjects = new ArrayList<>();
        // Starts empty; rows are added in showData once the profile has loaded. correlator comes
        // from the base class and is also set on the floor ad, so both use the same value.
        adapter = new ListItemsAdapter(this, itemObjects, correlator);
        listView.setAdapter(adapter);
    }

    @Override
    public void setAppBar() {
        super.setAppBar();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // handle the collapsable toolbar on scroll
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            listView.setNestedScrollingEnabled(true);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        OnesignalNotificationHandler.currentActivity = this;

        // After a successful load dataLoaded is true, so returning to this screen does not fetch
        // again.
        if (!dataLoaded && !error) {
            loadData();
        }
        try {
            // Web views inside list rows are resumed and paused with the activity; exceptions are
            // only printed, so they cannot break the lifecycle call.
            if (adapter != null) {
                adapter.resumeWebViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (adapter != null) {
                adapter.pauseWebViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadData() {
        // Prevents a second request while one is still in flight; isLoading is cleared in
        // showData.
        if (isLoading) {
            Log.v("stnews", "profile item is already loading so do not load again");
            return;
        }

        isLoading = true;

        final AVLoadingIndicatorView indicatorView = findViewById(R.id.avloadingIndicatorView);


        // The spinner is shown only before the first successful load.
        if (!dataLoaded) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setVisibility(View.VISIBLE);
                }
            });
        }

        listView.setClickable(false);


        Log.v("stnews", "load data for home");

        // A userID of 42 gives the path /wp-json/app/v1/userInfo/42, which is passed to
        // StnewsRestClient.
        String url = "/wp-json/app/v1/userInfo/" + item.userID;
        Log.v("stnews", "load data for profile=" + url);
        StnewsRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.v("stnews", "we got data, now load main profile content");
                profileData = response;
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

    private void showError() {
        Log.v("stnews", "we have an error on loading article detail");
    }


    private void showData() {
        if (profileData != null) {
            Crashlytics.log(10, "stn", "showData for profile with ID=" + item.userID);
            // parseItem returns a MainItem, which is cast back to ProfileItem; from here on item
            // holds the server's data rather than the intent's.
            item = (ProfileItem) ProfileItem.parseItem(profileData, this);
            JSONObject adfloor = null;
            try {


                // The floor ad is optional: it is set up only when the response has an "ads"
                // object with a "floor" object inside.
                if (profileData.has("ads")) {
                    JSONObject ads = profileData.getJSONObject("ads");
                    if (ads.has("floor")) {
                        adfloor = ads.getJSONObject("floor");
                    }
                }

                // Only the path of the permalink is tracked, without scheme, host or query.
                Uri url = Uri.parse(item.permalink);
                GoogleAnalyticsManager.getInstance().trackView(url.getPath());


                // Two clones of the same profile are added with different type values, so the
                // adapter renders them as separate header and stats rows.
                ProfileItem headerItem = (ProfileItem) item.clone();
                headerItem.type = "profile_header";
                adapter.add(headerItem);

                ProfileItem statsItem = (ProfileItem) item.clone();
                statsItem.type = "profile_stats";
                adapter.add(statsItem);


                // The section heading is added only when there is at least one comment, so an
                // empty list leaves no heading on its own.
                if (item.commentItems != null && item.commentItems.size() > 0) {

                    ListHeaderItem h = new ListHeaderItem();
                    h.type = "header";
                    h.headerTitle = "Letzte Kommentare";
                    adapter.add(h);

                    for (int i = 0; i < item.commentItems.size(); i++) {
                        MainItem tmp = item.commentItems.get(i);
                        // Only CommentItem entries are switched to the profile comment type; any
                        // other entry keeps its own type.
                        if (tmp instanceof CommentItem) {
                            tmp.type = "comment_profile";
                        }
                        adapter.add(tmp);
                    }
                }

                if (adfloor != null) {//floor ad

                    final LinearLayout adContainer = findViewById(R.id.floorAdContainer);
                    AdItem floorAdItem = AdItem.parseItem(adfloor);
                    final PublisherAdView floorAd = new PublisherAdView(this);
                    floorAd.setCorrelator(correlator);


                    // Clearing the container first keeps a repeated showData from stacking a
                    // second ad view.
                    adContainer.removeAllViews();
                    adContainer.addView(floorAd);

                    floorAd.setAdSizes(floorAdItem.sizes);
                    floorAd.setAdUnitId(floorAdItem.adUnitID);

                    // The ad stays hidden until it loads and is hidden again on failure, so it
                    // leaves no empty space.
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


                    // Without params a plain request is built; with params they are sent along as
                    // AdMob network extras. Either way nothing loads when ads are disabled.
                    if (floorAdItem.params == null) {

                        if (garverio.app.utils.GarverioApplication.enableAds)
                            floorAd.loadAd(new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(this)).build());
                    } else {
                        AdMobExtras extras = new AdMobExtras(floorAdItem.params);


                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(this)).addNetworkExtras(extras).build();
                        if (garverio.app.utils.GarverioApplication.enableAds)
                            floorAd.loadAd(adRequest);
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs even if building the rows threw, so the spinner is hidden and the flags are
            // set; rows added before the exception stay in the list.
            adapter.notifyDataSetChanged();
            findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);

            isLoading = false;
            // With dataLoaded set, onResume will not reload, and any later loadData call no longer
            // shows the spinner.
            dataLoaded = true;

            // Only comment rows react to taps: a minimal ArticleItem with the comment's article
            // title and id is built and passed to Tools.clickOnItem. Other rows ignore the tap.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter.getItem(position) instanceof CommentItem) {
                        CommentItem mainItem = (CommentItem) adapter.getItem(position);
                        ArticleItem item = new ArticleItem();
                        item.articleTitle = mainItem.articleTitle;
                        item.articleID = mainItem.articleID;
                        Tools.clickOnItem(item, ProfileDetailActivity.this);
                    }
                }
            });


        }
    }

}
