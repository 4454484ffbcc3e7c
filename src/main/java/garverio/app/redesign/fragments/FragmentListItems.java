/*
 * Abstract base fragment that fetches a JSON page from the address a subclass returns in getUrl,
 * turns its sections into a flat list of typed MainItem rows and shows them in a ListView through
 * ListItemsAdapter. loadData builds the request URL, adding paging and search parameters, and
 * sends it with StnewsRestClient; the reply goes to showData or showError. The flags isLoading,
 * dataLoaded, doReload and loadMore are shared by these methods and the listeners. They decide
 * whether the spinner, the reload button or a toast is shown, and whether the adapter is created,
 * cleared, appended to or trimmed. onResume starts the first load; pull-to-refresh, the newsticker
 * day picker, the reload button and an endless-scroll listener on category and search pages start
 * later loads.
 */
package garverio.app.redesign.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.activities.CategoryActivity;
import garverio.app.redesign.activities.SwipeCardActivity;
import garverio.app.redesign.adapter.ListItemsAdapter;
import garverio.app.redesign.home_fragments.FragMainScreen;
import garverio.app.redesign.home_fragments.FragmentCategoryUniversal;
import garverio.app.redesign.home_fragments.FragmentNewsticker;
import garverio.app.redesign.model.AdItem;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.HeaderText;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.RachaufRow;
import garverio.app.redesign.model.WeatherItem;
import garverio.app.redesign.model.WeatherItemRow;
import garverio.app.utils.EndlessScrollListener;
import garverio.app.utils.Log;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.GarverioApplication;
import garverio.app.utils.Tools;

public abstract class FragmentListItems extends BasicV4Fragment {

    /**
     * Set to the current time whenever showData handles a first load or a reload; paging responses
     * leave it unchanged.
     */
    protected long reloadMillis = 0;
    /**
     * Day selection for newsticker subclasses, kept in the lowercase hyphenated form written by
     * the picker, for example "vor-2-tagen". showTickerSelection maps it back to a picker
     * position, and showData shows relative times only while it equals "heute".
     */
    protected String viewKey = "heute";
    /**
     * The day picker dialog from showTickerSelection, kept so onPause can hide it.
     */
    AlertDialog alertDialog = null;
    ListItemsAdapter adapter;
    ListView listView;

    /**
     * True from the start of loadData until showData, showError or the early return for an empty
     * paging request clears it. It blocks overlapping requests and ignores item clicks and picker
     * confirmations while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set only after a response leaves more than one row in the adapter. While false, onResume
     * loads again, and pull-to-refresh and endless scrolling do nothing.
     */
    private boolean dataLoaded = false;
    /**
     * Makes the next response replace the adapter contents instead of appending to them, and makes
     * loadData reset the ad correlator and reload the adapter's ads. showData clears it.
     */
    protected boolean doReload = false;
    /**
     * Marks the running request as a paging request. loadData then adds offset parameters, and
     * showData skips the top spacer and rubrik headers and appends to the list. It is cleared
     * after every response or error.
     */
    private boolean loadMore = false;

    /**
     * Returned by getTracking; set to the search path, "/Home" or a permalink path just before
     * doTracking is called.
     */
    String trackingName = null;

    /**
     * Inflated layout kept by onCreateView; initViews and prepareViewForResult look up views
     * through it.
     */
    View rootView;

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded){
            loadData();
        }

        try{
            if (adapter!=null){
                adapter.resumeWebViews();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (alertDialog != null) {
                alertDialog.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if (adapter!=null){
                adapter.pauseWebViews();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_items, container, false);
        return rootView;
    }

    @Override
    public Context getContext() {
        return super.getContext().getApplicationContext();
    }

    /**
     * Shows a dialog with a NumberPicker over eleven day labels, positions 0 to 10. On OK it
     * stores the chosen day in viewKey and reloads the list from scratch.
     */
    public void showTickerSelection(ListHeaderItem header) {
        RelativeLayout linearLayout = new RelativeLayout(getActivity());
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(10);
        picker.setDisplayedValues(new String[]{"Heute", "Gestern", "vor 2 Tagen", "vor 3 Tagen",
                "vor 4 Tagen", "vor 5 Tagen", "vor 6 Tagen", "vor 7 Tagen", "vor 8 Tagen",
                "vor 9 Tagen", "vor 10 Tagen"});

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // values can only be scrolled and no keyboard opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (viewKey!=null) {
            // Turns the stored key back into a label. For example, "vor-3-tagen" becomes "vor 3
            // tagen" and then "vor 3 Tagen", which is found at index 3; "heute" becomes "Heute" at
            // index 0. A key that matches no label gives -1 and leaves the picker at 0.
            String title_str = viewKey.replace("-", " ").replace("tagen", "Tagen").replace("gestern", "Gestern").replace("heute", "Heute");;
            int pos = Arrays.asList(picker.getDisplayedValues()).indexOf(title_str);
            if (pos>=0 && pos<=10){
                picker.setValue(pos);
            }
        }


        // The wrapper gets fixed 50 by 50 layout params, while the picker inside it wraps its
        // content and is centered horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(picker, numPicerParams);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A confirmation while a request is running is ignored, so the
                                // selection is lost.
                                if (!isLoading) {
                                    // The label becomes the key; for example, "vor 5 Tagen" is
                                    // stored as "vor-5-tagen" and "Gestern" as "gestern". Setting
                                    // dataLoaded to false means a failure shows the reload button
                                    // instead of a toast.
                                    viewKey = picker.getDisplayedValues()[picker.getValue()];
                                    viewKey = viewKey.replace(" ", "-"); //kein leerzeichen in url erlaubt
                                    viewKey = viewKey.toLowerCase();
                                    dataLoaded = false;
                                    // doReload is set only when an adapter exists; without one,
                                    // showData creates a fresh adapter anyway. Clearing it here
                                    // empties the list at once, before the response arrives.
                                    if (adapter != null) {
                                        adapter.clear();
                                        doReload = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The spinner replaces the list until prepareViewForResult
                                    // makes the swipe container visible again.
                                    getView().findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.swipeContainer).setVisibility(View.GONE);
                                    loadData();
                                }
                            }
                        })
                .setNegativeButton("Abbrechen",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public void initViews() {
        super.initViews();

        listView = (ListView) rootView.findViewById(R.id.listview_main);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // adapter is read without a null check; a row can only be clicked once showData
                // has created the adapter.
                MainItem item = adapter.getItem(position);
                Log.v("stnews", "click on item at position " + position + "; class=" + item.getClass().getName());

                if (!isLoading) {
                    if (item instanceof ArticleItem) {
                        // Weather rows, and headers titled "Wetter", open the weather page by
                        // clicking a button in the hosting activity, so that activity's layout
                        // must contain btn_shortlink_weather.
                        Tools.clickOnItem(item, getActivity());
                    } else if (item instanceof WeatherItemRow || item instanceof WeatherItem) {
                        // open weather page
                        getActivity().findViewById(R.id.btn_shortlink_weather).performClick();
                    } else if (item instanceof ListHeaderItem) {
                        ListHeaderItem header = (ListHeaderItem) item;

                        // In newsticker subclasses any header opens the day picker. Other headers
                        // with a positive categoryID open CategoryActivity with the key "id_" plus
                        // the id; for example, the Videos header with 10000 passes "id_10000" and
                        // the Umfrage header with 21 passes "id_21".
                        if (FragmentListItems.this instanceof FragmentNewsticker) {
                            showTickerSelection(header);
                        } else {
                            if (header.categoryID > 0) {
                                // open category
                                String key = "id_" + header.categoryID;
                                Intent cat = new Intent(getContext(), CategoryActivity.class);
                                cat.putExtra("category", key);
                                startActivity(cat);
                            } else {
                                if (header.headerTitle.equals("Wetter")){
                                    // open weather page
                                    getActivity().findViewById(R.id.btn_shortlink_weather).performClick();
                                }
                            }
                        }
                    } else if (item instanceof RachaufRow) {
                        // A Rachauf row opens the swipe-card screen, passing its first article as
                        // the "firstItem" extra when the list holds one. If it does not, the
                        // screen is opened without the extra.
                        Intent i = new Intent(getContext(), SwipeCardActivity.class);
                        if (((RachaufRow) item).articles!=null && ((RachaufRow) item).articles.size()>0 && ((RachaufRow) item).articles.get(0)!=null){
                            MainItem firstItem = ((RachaufRow) item).articles.get(0);
                            i.putExtra("firstItem", firstItem);
                        }
                        startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
        if (dataLoaded && adapter!=null){
            listView.setAdapter(adapter);
            prepareViewForResult();
        }
    }



    @Override
    public String getTracking() {
        return trackingName;
    }

    /**
     * Starts an asynchronous fetch unless one is running. It needs the fragment's view, because
     * the spinner and reload button are looked up through getView. The response is handled by
     * showData, and any failure by showError.
     */
    protected void loadData(){
        if (isLoading){
            Log.v("stnews", "home is already loading so do not load again");
            return;
        }

        isLoading = true;
        final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) getView().findViewById(R.id.avloadingIndicatorView);
        final Button reloadButton = (Button) getView().findViewById(R.id.btn_reload);
        // The reload button's listener is set again on every call. It only starts a load while
        // none is running.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoading){
                    loadData();
                }
            }
        });

        if (!loadMore && !dataLoaded) { // do not show when loading more or data is already there
            indicatorView.setVisibility(View.VISIBLE);
        }
        reloadButton.setVisibility(View.GONE);

        Log.v("stnews", "load data for home");

        String url = getUrl();

        // Paging counts the article rows with a positive id and remembers the last such id. For
        // example, a list holding a spacer, a header, articles 11, 12 and 13 and a trailing reload
        // row gives "?offset=3&lastID=13".
        if (loadMore){
            int offset = 0;
            int lastID = 0;
            for (int i=0; i<adapter.getCount(); i++){
                MainItem _item = adapter.getItem(i);
                if (_item instanceof ArticleItem){
                    if (((ArticleItem) _item).articleID>0){
                        offset++;
                        lastID = ((ArticleItem) _item).articleID;
                    }
                }
            }
            // The fallback path removes the list's last row, which after a category or search page
            // is the trailing reload row, and clears both flags without sending a request.
            if (offset>0){
                url += "?offset="+offset+"&lastID="+lastID;
            }else{
                // no articles to page from: drop the last item and stop loading
                Toast toast = new Toast(getActivity());
                Toast.makeText(getActivity(), "Fehler beim Laden - bitte erneut versuchen!", Toast.LENGTH_SHORT).show();
                adapter.remove(adapter.getItem(adapter.getCount()-1));
                adapter.notifyDataSetChanged();
                isLoading = false;
                loadMore = false;
                return;
            }
        }
        // For a FragmentCategoryUniversal whose category is "search", the keyword is appended
        // URL-encoded as parameter s; for example, "a b" gives "s=a+b". category must not be null
        // here.
        if (this instanceof FragmentCategoryUniversal) {
            String category = ((FragmentCategoryUniversal) this).category;
            String search = ((FragmentCategoryUniversal) this).keyword;
            if (category.equals("search")) {
                // Only the first page of a search is tracked, as "/Suche/" plus the raw keyword.
                if (!loadMore){
                    trackingName = "/Suche/" + search;
                    doTracking(); // bei loadMore muessen wir nicht tracken
                }
                try {
                    // When paging reaches this point, the offset query has already started with
                    // "?", so the search parameter is joined with "&". If encoding fails, the
                    // exception is printed and the URL is sent without the search parameter.
                    if (loadMore){
                        url += "&";
                    }else{
                        url += "?";
                    }
                    url += "s=" + URLEncoder.encode(search, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A reload resets the inherited ad correlator and makes the adapter reload its ads, so the
        // refreshed list requests new ads.
        if (doReload){
            if (correlator!=null) {
                correlator.reset();
            }
            if (adapter!=null){
                adapter.reloadAds();
            }
        }

        Log.v("stnews", "load data with url =" + url);
        // The three onFailure overrides cover a failure with a text body, with a JSON object body
        // and with a JSON array body, and each one ends in showError.
        StnewsRestClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("stnews", "we got data, now load home content");
                showData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v("stnews", "we have an error on loading home");
                showError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showError();
            }
        });
    }

    /**
     * Ends a failed fetch. With nothing shown yet the reload button appears, otherwise a toast is
     * shown. In both cases the loading and paging flags, spinner and pull-to-refresh are reset.
     */
    private void showError() {
        try {
            final Button reloadButton = (Button) getView().findViewById(R.id.btn_reload);
            final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) getView().findViewById(R.id.avloadingIndicatorView);
            if (!dataLoaded && !loadMore) {
                reloadButton.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), "Fehler beim Laden - bitte prüfe deine Internetverbindung", Toast.LENGTH_SHORT).show();
            }

            isLoading = false;
            loadMore = false;
            indicatorView.setVisibility(View.GONE);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
            refresh.setRefreshing(false);
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Builds the rows for one response in a fixed section order: brandheiss, topthema, teaser,
     * newsticker, weather, videos, prtipps, rachauf, umfrage and rubriken. Each section is added
     * only if its key is present. All parsing is in one try block, so a malformed section drops it
     * and every later section but keeps the rows already built. The rows are then put into the
     * adapter, tracking and scroll paging are set up, the floor ad is loaded, and the flags are
     * reset.
     */
    private void showData(JSONObject newHome) {

        if (loadMore){

        }

        // parse data
        AdItem umfrageAd = null;
        AdItem videoAd = null;
        AdItem weatherAd = null;
        // The "umfrage", "video" and "wetter" ad entries are parsed first and later placed after
        // the poll, videos and weather sections. A parse error here only loses the ads.
        if (newHome.has("ads")){
            try {
                JSONObject ads = newHome.getJSONObject("ads");
                if (ads.has("umfrage")){
                    umfrageAd = AdItem.parseItem(ads.getJSONObject("umfrage"));
                }
                if (ads.has("video")){
                    videoAd = AdItem.parseItem(ads.getJSONObject("video"));
                }
                if (ads.has("wetter")){
                    weatherAd = AdItem.parseItem(ads.getJSONObject("wetter"));
                }
            }catch (Exception e){ e.printStackTrace(); }
        }

        ArrayList<MainItem> viewItems = new ArrayList<>();

        try {

            // The first page always starts with this spacer. That is why a first page with exactly
            // one row is later treated as empty.
            if (!loadMore){
                MainItem smalltopspace = new MainItem();
                smalltopspace.type = "spacer_verysmall";
                viewItems.add(smalltopspace);
            }

            // brandheiss
            if (newHome.has("brandheiss")) {
                // A single article row made from the text, with an optional link that supplies the
                // article type and id.
                ArticleItem item = new ArticleItem();
                String text = newHome.getJSONObject("brandheiss").getString("text");
                item.articleTitle = text;
                if (newHome.getJSONObject("brandheiss").has("link")) {
                    item.articleType = newHome.getJSONObject("brandheiss").getJSONObject("link").getString("type");
                    item.articleID = newHome.getJSONObject("brandheiss").getJSONObject("link").getInt("id");
                }
                item.type = "brandheiss";
                viewItems.add(item);
            }

            if (newHome.has("topthema")) {
                JSONObject topthemaJson = newHome.getJSONObject("topthema");
                ArrayList<MainItem> items = ArticleItem.parseItems(topthemaJson.getJSONArray("items"));
                String topTitle = topthemaJson.getString("title");

                // Color.parseColor throws on a malformed color string, which ends parsing through
                // the outer catch.
                int color = Color.parseColor(topthemaJson.getJSONObject("theme").getString("color"));

                // The titled block is drawn only when exactly three items arrive: a text header,
                // then one small teaser followed by two medium ones, all tinted with the theme
                // color. The two spacers after it are added for any item count; the first is
                // tinted and the second is not.
                if (items.size() == 3) {
                    HeaderText text = new HeaderText();
                    text.type = "text";
                    text.headerTitle = topTitle;
                    text.backgroundParent = color;
                    viewItems.add(text);
                    for (int i = 0; i < items.size(); i++) {
                        MainItem tmp = items.get(i);
                        tmp.type = "teaser_medium";
                        if (i == 0) {
                            tmp.type = "teaser_small";
                        }
                        tmp.backgroundParent = color;
                        viewItems.add(tmp);
                    }
                }

                { // draw space
                    MainItem spacersmall = new MainItem();
                    spacersmall.type = "spacer_small";
                    spacersmall.backgroundParent = color;
                    viewItems.add(spacersmall);
                }
                {
                    MainItem spacersmall = new MainItem();
                    spacersmall.type = "spacer_small";
                    viewItems.add(spacersmall);
                }
            }

            if (newHome.has("teaser")) {
                JSONArray teaserJSON = newHome.getJSONArray("teaser");
                ArrayList<MainItem> items = ArticleItem.parseItems(teaserJSON);
                // Teasers and the newsticker, videos, PR and rubrik items below are added in the
                // order the server sends them, each given a row type.
                for (int i = 0; i < items.size(); i++) {
                    MainItem tmp = items.get(i);
                    tmp.type = "teaser_medium";
                    viewItems.add(tmp);
                }
                addSpacer(viewItems);
            }

            if (newHome.has("newsticker")) {
                ListHeaderItem header = new ListHeaderItem();
                header.headerTitle = "Aktuelle Meldungen";
                header.type = "header";
                viewItems.add(header);

                JSONArray newstickerJSON = newHome.getJSONArray("newsticker");
                ArrayList<MainItem> items = ArticleItem.parseItems(newstickerJSON);
                for (int i = 0; i < items.size(); i++) {
                    MainItem tmp = items.get(i);
                    tmp.type = "newsitem_small";
                    viewItems.add(tmp);
                }
                addSpacer(viewItems);
            }

            if (newHome.has("weather")) {
                ListHeaderItem header = new ListHeaderItem();
                header.headerTitle = "Wetter";
                header.type = "header";
                viewItems.add(header);

                JSONArray weatherJSON = newHome.getJSONArray("weather");
                // All weather entries go into one row, so the whole forecast is a single list row.
                ArrayList<WeatherItem> items = WeatherItem.parseItems(weatherJSON);
                WeatherItemRow row = new WeatherItemRow();
                row.weatherItems = items;
                row.type = "weather";
                viewItems.add(row);

                if (weatherAd!=null){
                    viewItems.add(weatherAd);
                }

                addSpacer(viewItems);
            }

            if (newHome.has("videos")) {
                ListHeaderItem header = new ListHeaderItem();
                header.headerTitle = "Videos";
                header.type = "header";
                // A categoryID of 10000 makes a click on this header open the category screen, as
                // handled in initViews.
                header.categoryID = 10000;
                viewItems.add(header);

                JSONArray videosJSON = newHome.getJSONArray("videos");
                ArrayList<MainItem> items = ArticleItem.parseItems(videosJSON);
                for (int i = 0; i<items.size(); i++){
                    MainItem tmp = items.get(i);
                    tmp.type = "newsitem_small";
                    viewItems.add(tmp);
                }

                if (videoAd != null) {
                    viewItems.add(videoAd);
                }
                addSpacer(viewItems);
            }

            if (newHome.has("prtipps")){
                ListHeaderItem header = new ListHeaderItem();
                header.headerTitle = "PR Tipps";
                header.backgroundParent = Color.rgb(255, 248, 228);
                header.type = "header";
                viewItems.add(header);

                JSONArray prJSON = newHome.getJSONArray("prtipps");
                ArrayList<MainItem> items = ArticleItem.parseItems(prJSON);
                for (int i = 0; i<items.size(); i++){
                    MainItem tmp = items.get(i);
                    tmp.type = "newsitem_small";
                    viewItems.add(tmp);
                }
                addSpacer(viewItems);
            }

            if (newHome.has("rachauf")){
                // All Rachauf articles go into one row, so the list shows them as a single entry
                // that opens the swipe-card screen.
                JSONArray rachaufItems = newHome.getJSONArray("rachauf");
                ArrayList<MainItem> items = ArticleItem.parseItems(rachaufItems);
                RachaufRow row = new RachaufRow();
                row.articles = items;
                row.type = "rachauf";
                viewItems.add(row);
                addSpacer(viewItems);
            }

            if (newHome.has("umfrage")) {
                //List Header Item
                {
                    ListHeaderItem header = new ListHeaderItem();
                    header.headerTitle = "Umfrage";
                    header.categoryID = 21;
                    header.type = "header";
                    viewItems.add(header);
                }

                // poll item
                {
                    // The poll is a single object, wrapped in a one-element list so it gets the
                    // same small row type as the other news items.
                    MainItem item = ArticleItem.parseItem(newHome.getJSONObject("umfrage"));
                    ArrayList<MainItem> items = new ArrayList<>();
                    items.add(item);
                    for (int i = 0; i < items.size(); i++) {
                        MainItem tmp = items.get(i);
                        tmp.type = "newsitem_small";
                        viewItems.add(tmp);
                    }
                }

                if (umfrageAd!=null){
                    viewItems.add(umfrageAd);
                }

                addSpacer(viewItems);
            }

            // Each rubrik entry carries a config with a name, a color, an optional text_color and
            // an optional id, plus its items. Headers are drawn only on the first page, so paged
            // items continue the list under the existing header.
            if (newHome.has("rubriken")) {
                JSONArray rubriken_array = newHome.getJSONArray("rubriken");
                for (int i=0; i<rubriken_array.length(); i++){

                    JSONObject config = rubriken_array.getJSONObject(i).getJSONObject("config");
                    JSONArray items = rubriken_array.getJSONObject(i).getJSONArray("items");
                    if (items.length()==0){
                    }

                    if (!loadMore) {
                        // dont draw the header and other stuff again
                        if (this instanceof FragmentNewsticker) {
                            ListHeaderItem topHeader = new ListHeaderItem();
                            topHeader.type = "top_title";
                            topHeader.headerTitle = "Newsticker";

                            topHeader.isCategory = true;
                            topHeader.headerTitle = config.getString("name");
                            topHeader.categoryColor = Color.parseColor(config.getString("color"));
                            if (config.has("text_color")) {
                                topHeader.categoryTextColor = Color.parseColor(config.getString("text_color"));
                            }
                            viewItems.add(topHeader);
                        } else {
                            //List Header Item
                            ListHeaderItem header = new ListHeaderItem();
                            header.headerTitle = config.getString("name");
                            header.categoryColor = Color.parseColor(config.getString("color"));
                            if (config.has("text_color")) {
                                header.categoryTextColor = Color.parseColor(config.getString("text_color"));
                            }
                            try {
                                // A config without a usable id leaves the header's default
                                // categoryID; the exception is swallowed so the header is still
                                // added.
                                header.categoryID = config.getInt("id");
                            } catch (Exception e) {
                            }
                            header.isCategory = true;
                            header.type = "header";
                            viewItems.add(header);
                        }
                    }

                    // A first search page whose rubrik has no items shows a no-results toast, but
                    // its header is still added.
                    if (getUrl().contains("/search") && !loadMore && items!=null && items.length()==0){
                        Toast.makeText(getActivity(), "Es wurden keine mit Ihrer Suchanfrage übereinstimmenden Artikel gefunden!", Toast.LENGTH_SHORT).show();
                    }

                    ArrayList<MainItem> rubrikItems = ArticleItem.parseItems(items);
                    for (int j = 0; j < rubrikItems.size(); j++) {
                        MainItem tmp = rubrikItems.get(j);
                        tmp.type = "newsitem_small";

                        // On the first page, the first item of each rubrik is drawn large, except
                        // in the newsticker.
                        if (j == 0 && !loadMore && !(this instanceof FragmentNewsticker)) {
                            // make first element larger
                            tmp.type = "newsitem_large";
                        }

                        // Only the newsticker on the "heute" key replaces the date text with a
                        // relative time. For example, an articleDateInt of 1700000000 seconds
                        // becomes 1700000000000 milliseconds before Tools.timeSince formats it,
                        // with the old date text also passed in.
                        if (tmp instanceof ArticleItem && this instanceof FragmentNewsticker && viewKey!=null && viewKey.equals("heute")) {
                            Date date = new Date(((ArticleItem) tmp).articleDateInt*1000L); // *1000 is to convert seconds to milliseconds
                            ((ArticleItem) tmp).articleDate = Tools.timeSince(date, ((ArticleItem) tmp).articleDate);
                        }

                        viewItems.add(tmp);
                    }

                    // Rubriken are separated by small spacers. After the last one, category and
                    // search pages get a trailing reload row, which the next paging request
                    // removes before appending.
                    if (i != rubriken_array.length() - 1) {
                        MainItem spacersmall = new MainItem();
                        spacersmall.type = "spacer_small";
                        viewItems.add(spacersmall);
                    } else {
                        if (getUrl().contains("/category/") || getUrl().contains("/search")) {
                            MainItem reloadItem = new MainItem();
                            reloadItem.type = "reloaditem";
                            viewItems.add(reloadItem);
                        }
                    }
                }
            }
        }catch (Exception e){ e.printStackTrace(); }

        try {
            // The timestamp is refreshed only for a first load or a reload.
            if (adapter==null || doReload){
                reloadMillis = System.currentTimeMillis();
            }

            // dataLoaded stays false in this case, so the next onResume tries again.
            if (viewItems.size() == 1 && !loadMore) { // due to top space item, data is not loaded
                getView().findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.listview_main).setVisibility(View.GONE);
                rootView.findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
            } else {
                // The first response creates the adapter. A reload clears it before adding the new
                // rows, and a paging response first drops the trailing reload row, but only when
                // more than two rows exist.
                if (adapter==null){
                    adapter = new ListItemsAdapter(getActivity(), viewItems, correlator);
                    listView.setAdapter(adapter);
                }else{
                    if (doReload) {
                        adapter.clear();
                    }else if (loadMore){
                        // remove reload item when adding new
                        if (adapter.getCount()>2) {
                            adapter.remove(adapter.getItem(adapter.getCount() - 1));
                        }
                    }
                    adapter.addAll(viewItems);
                }

                // Tracking runs only on first pages. A home screen tracks "/Home". On category,
                // search or news-ticker URLs the path of the response's permalink is tracked
                // instead, so a permalink with path "/sport/" gives "/sport/".
                if (this instanceof FragMainScreen && !loadMore) {
                    trackingName = "/Home";
                    doTracking(); // bei loadMore muessen wir nicht tracken
                }

                if ((getUrl().contains("/category/") || getUrl().contains("/search") || getUrl().contains("/news-ticker")) && newHome.has("permalink") && !loadMore){
                    String path = Uri.parse(newHome.getString("permalink")).getPath();
                    trackingName = path;
                    doTracking(); // bei loadmore muessen wir nicht tracken
                }

                // add scroll listener
                if (getUrl().contains("/category/") || getUrl().contains("/search")) {
                    if (adapter.getCount()>2) {
                        listView.setOnScrollListener(new EndlessScrollListener(1) {
                            @Override
                            public boolean onLoadMore(int page, int totalItemsCount) {
                                if (dataLoaded && !isLoading) {
                                    loadMore = true;
                                    loadData();
                                    return true; // ONLY if more data is actually being loaded; false otherwise.
                                }else{
                                    return false;
                                }
                            }
                        });
                    }

                    // An empty paging response holds only its own trailing reload row. Paging then
                    // stops: the listener installed just above is removed and that row is taken
                    // off again, which is why this check must come after the listener is set.
                    if (loadMore && viewItems.size()==1){
                        // remove old listener
                        listView.setOnScrollListener(null);

                        // remove last item
                        adapter.remove(adapter.getItem(adapter.getCount()-1));
                    }
                }
            }
        }catch (Exception e){ e.printStackTrace(); }

        try {
            if (newHome.has("ads")) {
                // The floor ad gets a new PublisherAdView on every response, replacing any earlier
                // one in floorAdContainer. It shares the correlator with the list ads and stays
                // hidden until an ad has loaded.
                JSONObject adfloor = newHome.getJSONObject("ads").getJSONObject("floor");
                if (adfloor != null) {
                    LinearLayout adContainer = (LinearLayout) getView().findViewById(R.id.floorAdContainer);
                    AdItem _adfloor = AdItem.parseItem(adfloor);
                    final PublisherAdView floorAd = new PublisherAdView(getActivity());
                    floorAd.setCorrelator(correlator);

                    adContainer.removeAllViews();
                    adContainer.addView(floorAd);

                    floorAd.setAdSizes(_adfloor.sizes);
                    floorAd.setAdUnitId(_adfloor.adUnitID);

                    floorAd.setVisibility(View.GONE);

                    floorAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            floorAd.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            floorAd.setVisibility(View.VISIBLE);
                        }
                    });

                    // Without params, a plain request carrying the publisher-provided id is sent.
                    // With params, they are attached as AdMob network extras. In both cases
                    // nothing is requested unless GarverioApplication.enableAds is set.
                    if (_adfloor.params==null){
                        if (GarverioApplication.enableAds){
                            floorAd.loadAd(new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(getActivity())).build());
                        }
                    }else{
                        AdMobExtras extras = new AdMobExtras(_adfloor.params);
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(getActivity()))
                                .addNetworkExtras(extras).build();
                        if (GarverioApplication.enableAds) {
                            floorAd.loadAd(adRequest);
                        }
                    }
                }
            }
        }catch (Exception e){ e.printStackTrace(); }

        // prepareViewForResult runs only when more than one row exists, so a list with nothing but
        // the top spacer stays hidden behind the reload button.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
            if (adapter.getCount()>1){
                prepareViewForResult();
            }
        }

        // Flags are reset after every response, even a failed parse, so another load can start.
        isLoading = false;
        doReload = false;
        if (adapter!=null && adapter.getCount()>1){
            // nur wenn wir auch items bekommen setzen wir dataloaded
            dataLoaded = true;
        }
        loadMore = false;

        // Newsticker lists jump to the top without animation, so a newly chosen day starts at its
        // first row.
        if (this instanceof FragmentNewsticker){
            scrollScrollViewTopNoAnim();
        }
    }

    /**
     * Shows the swipe container, hides the spinner and stops the refresh animation. It installs a
     * pull-to-refresh listener that reloads through doReload, so the adapter is replaced instead
     * of appended to. Views are looked up through rootView, which lets initValuesInViews call it
     * as well.
     */
    public void prepareViewForResult() {
        final AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.avloadingIndicatorView);
        (rootView.findViewById(R.id.swipeContainer)).setVisibility(View.VISIBLE);
        indicatorView.setVisibility(View.GONE);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        refresh.setRefreshing(false);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataLoaded && !isLoading) {
                    doReload = true;
                    loadData();
                }
            }
        });
    }

    /**
     * Appends a plain spacer row to the given list; it is used between the home sections.
     */
    private void addSpacer(ArrayList<MainItem> spacer) {
        MainItem item = new MainItem();
        item.type = "spacer";
        spacer.add(item);
    }

    @Override
    public void scrollScrollViewTop() {
        // Scrolls the list to the first row with animation; scrollScrollViewTopNoAnim jumps there
        // at once.
        listView.smoothScrollToPosition(0);
    }
    public void scrollScrollViewTopNoAnim() {
        listView.setSelection(0);
    }

    /**
     * Supplies the base address of the page. loadData appends its own query string starting with
     * "?", and showData checks the returned URL for "/category/", "/search" and "/news-ticker" to
     * enable paging, reload rows and permalink tracking.
     */
    public abstract String getUrl();
}
