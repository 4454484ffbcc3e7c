/*
 * Fetches one list of articles, shuffles it and shows it as a stack of swipeable cards. An article
 * passed in the intent, if any, goes on top. loadData sends the request, and its success callback
 * hands the response to showData, which rebuilds the shared items list that AdapterSwipeCard draws
 * from. tempList keeps a copy of the dealt stack so the reload button can deal it again. Each
 * swipe removes the top card from items and advances the i/30 counter, while isLoading stops a
 * second request from starting before the first one has ended.
 */
package garverio.app.redesign.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.adapter.AdapterSwipeCard;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.StnewsRestClient;
import garverio.app.utils.Tools;

public class SwipeCardActivity extends BasicAppCompatActivity {
    Toolbar toolbar;
    ImageView refreshView;
    RelativeLayout reloadView;
    TextView nextView;
    AVLoadingIndicatorView indicatorView;
    RelativeLayout cardsContent;
    TextView leftCardsView;
    SwipeFlingAdapterView flingContainer;

    /**
     * This is the card stack: the adapter is built on this list, index 0 is the top card, and each
     * swipe removes from the front, so any change to it needs a notify on the adapter.
     */
    public ArrayList<MainItem> items = new ArrayList<>();
    /**
     * Holds the stack as showData last dealt it, before any swipes; the reload button appends it
     * to items.
     */
    public ArrayList<MainItem> tempList = new ArrayList<>();
    AdapterSwipeCard adapter;
    JSONObject articleData = null;
    /**
     * When set, every parsed copy of this article is dropped and it is put back at index 0, so it
     * is always the first card.
     */
    ArticleItem firstItem=null;
    /**
     * Cleared on success, on a parse error and on a network failure, so refresh taps during a
     * request do nothing.
     */
    private boolean isLoading = false;
    /**
     * Current card number shown as i/30. It is reset to 1 on each load, on reload and when the
     * stack runs out.
     */
    private int i = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_card);
        // Only an ArticleItem extra is kept; a missing or different value leaves firstItem null.
        if (getIntent().getExtras()!=null) {
            if(getIntent().getExtras().getSerializable("firstItem")!=null&&getIntent().getExtras().getSerializable("firstItem") instanceof ArticleItem){
                firstItem=(ArticleItem)getIntent().getExtras().getSerializable("firstItem");
            }
        }
    }

    /**
     * The card area stays hidden until showData has cards; loadData, the click setup and setAppBar
     * dereference the views found here, so this has to run first.
     */
    @Override
    public void initViews() {
        super.initViews();

        refreshView = (ImageView) findViewById(R.id.refresh);
        reloadView = (RelativeLayout) findViewById(R.id.reload);
        nextView = (TextView) findViewById(R.id.next);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        cardsContent = (RelativeLayout) findViewById(R.id.cards_content);
        cardsContent.setVisibility(View.GONE);
        leftCardsView = (TextView) findViewById(R.id.left_card);
        flingContainer = (SwipeFlingAdapterView) findViewById(R.id.swipeContainer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsManager.getInstance().trackView("/DoGeatDerRachAuf");
    }

    @Override
    public void initValues() {
        super.initValues();
        loadData();
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();

        // The adapter gets items itself, the same list the fling callbacks remove from, so both
        // work on one stack.
        adapter = new AdapterSwipeCard(getApplicationContext(), R.layout.item_adapter_swipe_card_list, items);
        // The adapter is set in a posted runnable, so it runs after the current layout pass rather
        // than straight away. setAdapter requests no layout, and cards may have arrived already.
        flingContainer.post(new Runnable() {
            @Override
            public void run() {
                flingContainer.setAdapter(adapter);
                flingContainer.requestLayout();
            }
        });
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        // Appends the saved stack after any cards still left, so with 4 cards left and 30 saved
        // the stack grows to 34.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = 1;
                cardsContent.setVisibility(View.VISIBLE);
                items.addAll(tempList);
                adapter.addMoreItems(tempList);
            }
        });
        // Sends the top card out to the left as a swipe would, so the removal and counter steps of
        // the fling listener run the same way.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flingContainer.getTopCardListener().selectLeft();
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                if (dataObject instanceof ArticleItem) {
                    Tools.clickOnItem((ArticleItem)dataObject,getApplicationContext());
                }
            }
        });
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            // Dropping index 0 and notifying is what brings the next card to the top.
            @Override
            public void removeFirstObjectInAdapter() {
                Log.d("LIST", "removed object!");
                items.remove(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                doCardIncrement();
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                doCardIncrement();
            }

            // Only when no cards remain is the counter reset and the card area hidden; the reload
            // button, left visible by showData, can then deal the saved stack again.
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                if (itemsInAdapter == 0) {
                    i = 1;
                    cardsContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(float v) {

            }
        });
    }

    /**
     * Example: from 5 a swipe shows 6/30, and from 30 it reaches 31 and is folded back to 1.
     */
    private void doCardIncrement() {
        i++;
        // After the 30th swipe the count wraps back to "1/30".
        if (i == 31) {
            i = 1;
            leftCardsView.setText("1/30");
        } else {
            leftCardsView.setText(i + "/30");
        }
    }

    /**
     * Puts the screen into its loading state (spinner on, cards and reload button hidden) and
     * requests the card list; the callbacks below handle the result asynchronously.
     */
    public void loadData() {
        if (isLoading) {
            garverio.app.utils.Log.v("stnews", "article item is already loading so do not load again");
        } else {
            isLoading = true;
            i = 1;
            indicatorView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            refreshView.setImageResource(R.drawable.ic_refresh_hover);
            cardsContent.setVisibility(View.GONE);
            leftCardsView.setTypeface(Tools.getTypeFace("Roboto-Regular", this));
            nextView.setTypeface(Tools.getTypeFace("Fjalla One", this));
            garverio.app.utils.Log.v("stnews", "load data for home");
            String url = "/wp-json/app/v1/fun/rachauf";
            StnewsRestClient.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    garverio.app.utils.Log.v("stnews", "we got data, now load main content content");
                    articleData = response;
                    // If the response has no "rachauf" array, showData catches the JSONException
                    // and ends the load.
                    showData();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    garverio.app.utils.Log.v("stnews", "we have an error on loading home");
                    Toast.makeText(SwipeCardActivity.this, "Fehler beim Laden - bitte prüfe deine Internetverbindung", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    indicatorView.setVisibility(View.GONE);
                }

                // The (String) null cast selects the String overload above, so both failure forms
                // share its toast and flag reset.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network failure arrives here, not in the String form above.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }
    }

    /**
     * Example: parsed IDs 7, 3, 9 with firstItem 3 become 7, 9, are shuffled to, say, 9, 7, and
     * are dealt as 3, 9, 7. This needs the adapter from initValuesInViews.
     */
    private void showData() {
        if (articleData != null) {
            try {
                Log.v("stnews", "show rachauf and hide loadingview");
                JSONArray rachaufJSON = articleData.getJSONArray("rachauf");
                items.clear();
                items.addAll(ArticleItem.parseItems(rachaufJSON));
                if (firstItem!=null){
                    for (Iterator<MainItem> iterator = items.iterator(); iterator.hasNext(); ) {
                        MainItem x = iterator.next();
                        if (x instanceof ArticleItem&&((ArticleItem) x).articleID==firstItem.articleID) {
                            // Remove the current element from the iterator and the list.
                            iterator.remove();
                        }
                    }
                    for (Iterator<MainItem> iterator = tempList.iterator(); iterator.hasNext(); ) {
                        MainItem x = iterator.next();
                        if (x instanceof ArticleItem&&((ArticleItem) x).articleID==firstItem.articleID) {
                            // Remove the current element from the iterator and the list.
                            iterator.remove();
                        }
                    }
                }

                // A new seed from the nanosecond clock gives a different order on each load.
                long seed = System.nanoTime();
                Collections.shuffle(items, new Random(seed));
                // Without a passed article the shuffled cards are dealt as they are.
                if (firstItem != null) {
                    items.add(0,firstItem);
                }
                // tempList takes the dealt order, firstItem included, before any card is swiped
                // away.
                tempList.clear();
                tempList.addAll(items);
                indicatorView.setVisibility(View.GONE);
                cardsContent.setVisibility(View.VISIBLE);
                refreshView.setImageResource(R.drawable.ic_refresh);
                reloadView.setVisibility(View.VISIBLE);
                // The card view keeps its current top card through a data change, so the cards on
                // screen are dropped first and the new stack is laid out from its first card.
                flingContainer.removeAllViewsInLayout();
                // items is the list the adapter already holds, so this call mainly notifies it of
                // the new content.
                adapter.addMoreItems(items);
                leftCardsView.setVisibility(View.VISIBLE);
                leftCardsView.setText(i + "/30");
                isLoading = false;
            } catch (JSONException e) {
                e.printStackTrace();
                isLoading = false;
                indicatorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Installs the toolbar found in initViews as the action bar and shows the up arrow that
     * onOptionsItemSelected turns into a back press.
     */
    @Override
    public void setAppBar() {
        super.setAppBar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
