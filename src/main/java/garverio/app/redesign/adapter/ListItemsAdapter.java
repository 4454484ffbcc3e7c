/*
 * Backs a ListView of mixed feed rows, where each MainItem's type string picks a layout and each
 * AdItem becomes an ad banner. A registry of type strings turns each type into a view-type index.
 * It is built in the constructor and grows through add, addAll and getItemViewType. Every ad
 * position gets its own entry, so a recycled ad row only comes back for the same position. getView
 * builds each ad row once and sends each position's ad request once until reloadAds clears the
 * record. For other rows it inflates the layout for the type and binds the data through
 * ArticleItemViewHolder. Web views and ad views created along the way are kept so that
 * pauseWebViews and resumeWebViews can pass lifecycle calls on to them.
 */
package garverio.app.redesign.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.Collection;

import garverio.app.R;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.model.AdItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.viewholder.ArticleItemViewHolder;
import garverio.app.utils.Log;
import garverio.app.utils.GarverioApplication;
import garverio.app.utils.Tools;

public class ListItemsAdapter extends ArrayAdapter<MainItem> {

    /**
     * Every ad view built by getView, kept for pause and resume; this class only adds to the list,
     * never removes.
     */
    ArrayList<PublisherAdView>adViews = new ArrayList<PublisherAdView>();
    /**
     * Web content views found in inflated rows, each kept once, for pause and resume.
     */
    ArrayList<WebView> webViews = new ArrayList<WebView>();
    /**
     * Optional; when set, every ad view built here is given this same correlator.
     */
    Correlator correlator = null;
    /**
     * Keys of the form werbung_pos plus position for ad rows whose request step has already run. A
     * key present here stops getView from loading that position again.
     */
    ArrayList<String>adloaded = new ArrayList<>();
    /**
     * View-type registry: a type's index in this list is its view type. Entries are only ever
     * appended, never reordered or removed, so an index stays valid.
     */
    ArrayList<String> types;
    /**
     * The same list passed to ArrayAdapter, so items added through super.add show up here and the
     * reverse.
     */
    ArrayList<MainItem> items;
    public ListItemsAdapter(Context context, ArrayList<MainItem> objects, Correlator correlator) {
        super(context, R.layout.item_adapter_newsitem, objects);
        this.correlator = correlator;
        this.items = objects;
        types = new ArrayList<>();

        // Registers types in the order they first appear. For example, header, newsitem_small,
        // header gives header index 0 and newsitem_small index 1.
        for (int i = 0; i< items.size(); i++) {
            String type = items.get(i).type;
            if(!types.contains(type)) {
                types.add(type);
            }
        }

    }
    public void reloadAds() {
        // Forgets which ads were requested, so each ad row sends a new request the next time
        // getView runs for it.
        adloaded.clear();
    }
    public void pauseWebViews() {
        // Pauses web views first and then ads, in the order they were created.
        for(int i=0;i<webViews.size();i++){
            webViews.get(i).onPause();
        }
        for(int i=0;i<adViews.size();i++){
            adViews.get(i).pause();
        }
    }
    public void resumeWebViews() {
        for(int i=0; i<webViews.size(); i++) {
            webViews.get(i).onResume();
        }
        for(int i=0; i<adViews.size();i++){
            adViews.get(i).resume();
        }
    }
    @Override
    public void clear() {
        // Empties the shared list directly instead of calling super.clear. No change notification
        // is sent from here, and the type registry keeps its entries.
        items.clear();
    }
    @Override
    public void addAll(Collection<? extends MainItem> collection) {
        // Appends without notifying, then rescans the whole list so any new type gets the next
        // free index.
        items.addAll(collection);
        for (int i = 0; i< items.size(); i++) {
            String type = items.get(i).type;
            if(!types.contains(type)) {
                types.add(type);
            }
        }
    }
    @Override
    public void add(MainItem object) {
        if(!types.contains(object.type)){
            types.add(object.type);
        }
        // super.add appends to the shared list, which by default also notifies the ListView.
        super.add(object);
    }
    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to be below this count. Since each ad
        // position adds another type, the registry has to stay under it.
        return 10000;
    }


    @Override
    public MainItem getItem(int position) {
        return items.get(position);
    }
    @Override
    public int getItemViewType(int position) {

        MainItem currentItem = getItem(position);


        // Each ad gets a type keyed by its position. For example, an AdItem at position 5 looks up
        // werbung_pos5; if that key is missing while the registry holds 3 types, it is added and
        // gets type 3.
        if(currentItem instanceof AdItem) {
            String typ = "werbung_pos"+position;

            int temp = types.indexOf(typ);

            if(temp==-1) {
                types.add(typ);
                temp = types.size()-1;
            }
            return temp;
        }
        // A type missing from the registry gives -1, which ListView treats as a row it should not
        // recycle.
        return types.indexOf(getItem(position).type);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {





        MainItem currentItem = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if(currentItem instanceof AdItem) {


            final AdItem werbungItem = (AdItem)currentItem;
            // Ad rows are built only when there is no view to reuse. A reused convertView already
            // holds its ad view, because the view type belongs to that one position.
            if(convertView==null) {
                final String adUnitID =  werbungItem.adUnitID;
                final AdSize[] sizes = werbungItem.sizes;

                Log.v("breakdev","load Ad on Row: "+position+"; unitID: "+adUnitID+" ; size: "+(sizes!=null?sizes.toString():"null"));



                LinearLayout ll = new LinearLayout(getContext());


                // The background matches the host screen; article detail screens use their own
                // colour.
                if(getContext() instanceof ArticleDetailActivity) {
                    ll.setBackgroundColor(getContext().getResources().getColor(R.color.stnews_background_article));
                }
                else {
                    ll.setBackgroundColor(getContext().getResources().getColor(R.color.stnews_background));
                }

                ll.setGravity(Gravity.CENTER);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);
                final PublisherAdView adView = new PublisherAdView(getContext());
                if(correlator!=null){
                    adView.setCorrelator(correlator);
                }
                adViews.add(adView);
                ll.addView(adView);

                // Hidden until onAdLoaded, so an empty ad slot takes no space while loading or
                // after a failure.
                adView.setVisibility(View.GONE);
                int margin = 10;
                float scale = getContext().getResources().getDisplayMetrics().density;
                // 10 dp in pixels, used as the top and bottom margin. For example, density 2.0
                // gives 20 px.
                int marginDP = (int) (margin * scale);
                LinearLayout.LayoutParams lpP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpP.setMargins(0,marginDP,0,marginDP);
                adView.setLayoutParams(lpP);

                adView.setAdUnitId(adUnitID);
                adView.setAdSizes(sizes);

                // Neither the ad view nor its children can take focus, so focus stays with the
                // list row.
                for (int i=0; i<adView.getChildCount();i++) {
                    adView.getChildAt(i).setFocusable(false);
                }

                adView.setFocusable(false);
                adView.setFocusableInTouchMode(false);
                // The position doubles as the view id, so the lookup below can find this ad view
                // inside the row.
                adView.setId(position);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("breakdev","listView: onAdLoaded: onRow:"+position);
                        super.onAdLoaded();
                        try {

                            adView.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ignored) {

                        }

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("breakdev","listView: onAdFailedToLoad: "+errorCode+" onRow:"+position);
                        super.onAdFailedToLoad(errorCode);
                        try {
                            adView.setVisibility(View.GONE);
                        }
                        catch (Exception ignored) {

                        }
                    }
                });
                // The holder is marked as an ad and stored as the row's tag, as with other rows.
                ArticleItemViewHolder holder = new ArticleItemViewHolder(ll, getContext());
                holder.isAd = true;
                ll.setTag(holder);
                convertView = ll;

            }
            // Runs for both new and reused ad rows. The key check lets each position send its
            // request only once until reloadAds.
            if(convertView.findViewById(position)!=null && convertView.findViewById(position) instanceof PublisherAdView) {

                String typ = "werbung_pos"+position;
                if(!adloaded.contains(typ))
                {
                    Log.v("breakdevAD","reload Ad for Position = "+position);
                    // The key is recorded before the enableAds check. A position skipped while ads
                    // are off is therefore not tried again until reloadAds.
                    adloaded.add(typ);
                    PublisherAdView adView = (PublisherAdView)convertView.findViewById(position);

                    // Without params, a plain request is sent. With params, they are attached as
                    // AdMob network extras. In both cases nothing loads while
                    // GarverioApplication.enableAds is false.
                    if(werbungItem.params==null)
                    {
                        if(GarverioApplication.enableAds)
                            adView.loadAd(new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(getContext())).build());

                    }
                    else {

                        AdMobExtras extras = new AdMobExtras(werbungItem.params);
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .setPublisherProvidedId(Tools.getAdId(getContext()))
                                .addNetworkExtras(extras)
                                .build();
                        if(GarverioApplication.enableAds)
                            adView.loadAd(adRequest);
                    }
                }
            }
        }
        else {


            LayoutInflater inflater = LayoutInflater.from(getContext());
            ArticleItemViewHolder viewHolder;
            int layoutID = -1;

            // A layout is chosen only for new rows. A reused row keeps the layout it was built
            // with, and ListView only hands back views of the same view type, which here means the
            // same type string.
            if (convertView == null) {

                if (currentItem.type.equals("teaser_medium"))
                    layoutID = R.layout.item_adapter_top_teaser;
                else if (currentItem.type.equals("teaser_small")) {
                    layoutID = R.layout.item_adapter_top_teaser_larger;
                } else if (currentItem.type.equals("newsitem_small")) {
                    layoutID = R.layout.item_adapter_newsitem;
                } else if (currentItem.type.equals("newsitem_large")) {
                    layoutID = R.layout.list_item_newsitem_large;
                } else if (currentItem.type.equals("header")) {
                    layoutID = R.layout.item_adapter_header;
                } else if (currentItem.type.equals("top_title")) {
                    layoutID = R.layout.item_adapter_header_toptitle;
                } else if (currentItem.type.equals("spacer")) {
                    layoutID = R.layout.item_adapter_spacer;
                } else if (currentItem.type.equals("spacer_small")) {
                    layoutID = R.layout.item_adapter_spacer_small;
                } else if (currentItem.type.equals("spacer_verysmall")) {
                    layoutID = R.layout.item_adapter_spacer_verysmall;
                } else if (currentItem.type.equals("brandheiss")) {
                    layoutID = R.layout.fragment_marque_label;
                } else if (currentItem.type.equals("text")) {
                    layoutID = R.layout.item_adapter_textonly;
                } else if (currentItem.type.equals("weather")) {
                    layoutID = R.layout.item_adapter_weather;
                } else if (currentItem.type.equals("rachauf")) {
                    layoutID = R.layout.fragment_swipe_card;
                } else if (currentItem.type.equals("reloaditem")) {
                    layoutID = R.layout.adapter_item_progress;
                } else if (currentItem.type.equals("article_header")) {
                    layoutID = R.layout.adapter_article_header_item;
                } else if (currentItem.type.equals("article_images")) {
                    layoutID = R.layout.fragment_article_detail_imageslider;
                } else if (currentItem.type.equals("article_content")) {
                    layoutID = R.layout.fragment_article_detail_content;
                } else if (currentItem.type.equals("article_commentheader")) {
                    layoutID = R.layout.fragment_article_detail_comments_header;
                } else if (currentItem.type.equals("article_plista_bottom")) {
                    layoutID = R.layout.plista_bottom_item;
                }
                else if(currentItem.type.equals("comment")) {
                    layoutID = R.layout.item_adapter_fragment_comment_list;
                }
                else if(currentItem.type.equals("comment_profile")) {
                    layoutID = R.layout.item_adapter_fragment_comment_list_profile;
                }
                else if(currentItem.type.equals("subcomment")) {
                    layoutID = R.layout.item_adapter_fragment_comment_child_list;
                }
                else if(currentItem.type.equals("infotext")) {
                    layoutID = R.layout.item_adapter_infotext;
                }
                else if (currentItem.type.equals("profile_header")) {
                    layoutID = R.layout.item_adapter_fragment_profile_header;
                }
                else if (currentItem.type.equals("profile_stats")) {
                    layoutID = R.layout.item_adapter_fragment_profile_details;
                }
            }

            // An unknown type leaves layoutID at -1 and gets an empty row.
            if(convertView==null) {

                convertView = layoutID!=-1 ? inflater.inflate(layoutID, parent, false) : new View(getContext());
                // The holder collects the row's views. If it finds a web content view, that view
                // is recorded once for lifecycle calls.
                viewHolder = new ArticleItemViewHolder(convertView, getContext());
                if(viewHolder.articleWebContentView!=null) {
                    if(!webViews.contains(viewHolder.articleWebContentView)) {
                        webViews.add(viewHolder.articleWebContentView);
                    }
                }
            }
            else {
                // A reused row has to carry its ArticleItemViewHolder as its tag.
                viewHolder = (ArticleItemViewHolder)convertView.getTag();

            }
            // Data is bound on every call, for new and reused rows alike.
            viewHolder.updateData(currentItem, getContext());
        }



        return convertView;
    }



    @Override
    public int getCount() {
        // Size of the shared list, which getItem also reads from.
        return items.size();
    }

}
