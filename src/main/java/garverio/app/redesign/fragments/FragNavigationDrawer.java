/*
 * Shows the app's navigation drawer as a fixed two-level menu in an expandable RecyclerView and
 * reports taps on it to a host listener. MyAdapter fills the shared static list mItems in its
 * constructor, and initViews wraps that adapter in the expandable item manager. A tapped row's
 * flat position is turned into a group and child index and passed to the
 * OnNavigationItemClickedListener. The selection fields live on the fragment and are saved across
 * recreation; the adapter reads them through getInstance() when binding rows. onResume reads
 * mItems, so initViews must already have built the adapter by then.
 */
package garverio.app.redesign.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import garverio.app.R;
import garverio.app.redesign.activities.CategoryActivity;
import garverio.app.redesign.model.MenuItemBase;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

/**
 * Used as one shared instance: the static adapter reaches the fragment's selection state and
 * resources through getInstance() or the static instance field.
 */
public class FragNavigationDrawer extends BasicV4Fragment {

    View rootView;
    /**
     * Static so the static adapter can read it. Each new MyAdapter replaces the list, so indexes
     * stored in selectedGroup and previousCollapsedItem refer to the menu built in the
     * constructor.
     */
    static List<MyGroupItem> mItems;



    /**
     * Host callbacks. onParentClick fires for a tapped group row and also when a group with a
     * non-null key is expanded; onParentChildClick fires for a tapped child row.
     */
    public interface OnNavigationItemClickedListener {
        void onParentChildClick(int groupPosition, int childPosition, MenuItemBase childItem, MenuItemBase groupItem);
        void onParentClick(int groupPosition, MenuItemBase groupItem);
    }
    /**
     * The adapter calls this listener without a null check, so it must be set before any row is
     * tapped or a keyed group expands.
     */
    private OnNavigationItemClickedListener onNavigationItemClickedListener;
    public void setOnNavigationItemClickedListener(OnNavigationItemClickedListener pOnNavigationItemClickedListener){
        onNavigationItemClickedListener=pOnNavigationItemClickedListener;
    }
    public OnNavigationItemClickedListener getOnNavigationItemClickedListener() {
        return onNavigationItemClickedListener;
    }


    /**
     * getInstance() creates this on demand, and onCreateView replaces it with the fragment the
     * framework actually shows, so static lookups reach the live view.
     */
    private static FragNavigationDrawer instance = null;
    /**
     * Loaded in onCreateView and applied to every group and child label when it is bound.
     */
    static Typeface fontRoboto = null;

    /**
     * Index into mItems of the selected group, or -1 for none. A selected group is drawn
     * highlighted with its arrow turned.
     */
    public int selectedGroup = -1;
    /**
     * Index into the selected group's children, or -1. A child is highlighted only when
     * selectedGroup matches too.
     */
    public int selectedChild = -1;
    /**
     * Index of the group last expanded through onHookGroupExpand, or -1. It is highlighted like
     * the selection and cleared on collapse or on any row tap.
     */
    public int previousCollapsedItem = -1;

    /**
     * Both fields are created in initViews; adapter holds the wrapped adapter, so updates sent to
     * it go through the manager.
     */
    RecyclerViewExpandableItemManager expMgr = null;
    RecyclerView.Adapter adapter = null;

    /**
     * Creates a bare instance when none exists; onCreateView later points the field at the
     * fragment in use.
     */
    public static FragNavigationDrawer getInstance() {
        if (instance == null) {
            Log.v("stnews", "fragavdrawer create instance2");
            instance = new FragNavigationDrawer();
        }

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the selection saved in onSaveInstanceState; a fresh start keeps the -1
        // defaults.
        if (savedInstanceState != null) {
            selectedGroup = savedInstanceState.getInt("selectedGroup");
            selectedChild = savedInstanceState.getInt("selectedChild");
            previousCollapsedItem = savedInstanceState.getInt("previousCollapsedItem");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedGroup", selectedGroup);
        outState.putInt("selectedChild", selectedChild);
        outState.putInt("previousCollapsedItem", previousCollapsedItem);

        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        fontRoboto = Tools.getTypeFace("Roboto-Regular", getActivity());
        // Makes the adapter's static lookups use this fragment's activity and resources.
        instance = this;

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard, which the search field can leave open. Any exception, for
        // example from a null activity after detach, is only printed.
        try {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("active", "onresume drawer");

        // Works out the label for the login row. A logged-in nickname of "anna" gives "Angemeldet
        // als anna". Only the first group keyed "login" is checked, and the list is refreshed only
        // when its text actually changes.
        String info = "Anmelden";
        if(Tools.isLoggedIn(getActivity()))
            info = "Angemeldet als " + Tools.getLoginNickname(getActivity());
        for(int i=0; i<mItems.size(); i++) {
            MyGroupItem group = mItems.get(i);
            if (group.key!=null && group.key.equals("login")) {
                if (!group.text.equals(info)) {
                    group.text = info;

                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void updateData() {
        updateData(false);
    }

    /**
     * Rebuilds expansion from the selection: it collapses every group, then expands selectedGroup
     * if that group has children. With reset, previousCollapsedItem follows the result. For
     * example, selectedGroup 4 ("Lokal", nine children) is expanded and previousCollapsedItem
     * becomes 4; selectedGroup 5 ("Italien", no children) stays collapsed and
     * previousCollapsedItem becomes -1.
     */
    public void updateData(boolean reset) {
        if(adapter != null) {
            if(expMgr!=null) {
                expMgr.collapseAll();

                if(reset)previousCollapsedItem = -1;

                // selectedGroup must be below mItems.size(), or get() throws.
                if (selectedGroup >= 0 && mItems.get(selectedGroup).children.size() > 0) {
                    expMgr.expandGroup(selectedGroup);
                    if(reset)previousCollapsedItem = selectedGroup;
                }
            }

            // Rebinds every row so the highlight and arrow rotation follow the new state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // No saved manager state is passed, so expansion is not restored by the manager;
        // updateData rebuilds it from selectedGroup.
        expMgr = new RecyclerViewExpandableItemManager(null);

        expMgr.attachRecyclerView(recyclerView);

        // adapter
        final MyAdapter myItemAdapter = new MyAdapter(expMgr);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The unwrapped adapter gives group and child positions, and the wrapper turns them into
        // flat list positions.
        adapter = expMgr.createWrappedAdapter(myItemAdapter);
        recyclerView.setAdapter(adapter);  // requires *wrapped* adapter

        // Disable the change animation
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
    }


    /**
     * Every row layout shares this holder. findViewById gives null for any view a layout lacks, so
     * callers touch only the views their view type has.
     */
    abstract static class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        View parentLayout;
        TextView textView;
        View bottomLine;
        View topSpacer;
        ImageView arrowDown;
        View bottomSpacer;
        SearchView searchView;

        /**
         * The click listener goes on parent_layout only when the layout has one. For child rows it
         * therefore catches taps on the whole row.
         */
        public MyBaseViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            topSpacer = itemView.findViewById(R.id.topSpacer);
            bottomSpacer = itemView.findViewById(R.id.bottomSpacer);
            arrowDown = (ImageView) itemView.findViewById(R.id.arrowDown);
            searchView = (SearchView) itemView.findViewById(R.id.searchviewtop);

            if(parentLayout!=null)
                parentLayout.setOnClickListener(onClickListener);
        }

        public MyBaseViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            topSpacer = itemView.findViewById(R.id.topSpacer);
            arrowDown = (ImageView) itemView.findViewById(R.id.arrowDown);
            bottomSpacer = itemView.findViewById(R.id.bottomSpacer);
            searchView = (SearchView) itemView.findViewById(R.id.searchviewtop);
        }
    }

    static class MyGroupViewHolder extends MyBaseViewHolder {
        public MyGroupViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);
        }
    }

    static class MyChildViewHolder extends MyBaseViewHolder {
        public MyChildViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);
        }
    }

    /**
     * children is never null and is empty for leaf groups. Groups with a null key act only as
     * containers for their children.
     */
    static class MyGroupItem extends MenuItemBase {

        public final List<MyChildItem> children;

        public MyGroupItem(long id, String text, String key) {
            super(id, text, key, null);
            children = new ArrayList<>();
        }

        public MyGroupItem(long id, String text, String key, String link) {
            super(id, text, key, link);
            children = new ArrayList<>();
        }

        public MyGroupItem(long id, String text, String key, String link, int color) {
            super(id, text, key, link, color);
            children = new ArrayList<>();
        }
    }

    static class MyChildItem extends MenuItemBase {
        public MyChildItem(long id, String text, String key) {
            super(id, text, key, null);
        }

        public MyChildItem(long id, String text, String key, String link) {
            super(id, text, key, link);
        }

        public MyChildItem(long id, String text, String key, String link, int color) {
            super(id, text, key, link, color);
        }
    }

    /**
     * Supplies the fixed menu to the expandable manager and keeps at most one group open at a
     * time.
     */
    static class MyAdapter extends AbstractExpandableItemAdapter<MyGroupViewHolder, MyChildViewHolder> {

        /**
         * One listener shared by every clickable row; the row is worked out later from the view's
         * holder.
         */
        private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemView(v);
            }
        };

        RecyclerViewExpandableItemManager expandableItemManager;


        /**
         * Collapses all groups first, so opening one closes any other, then records this group for
         * highlighting. Only keyed groups call onParentClick; the groups with children in this
         * menu all have null keys, so opening them reports nothing. The base class result decides
         * whether the expansion goes ahead.
         */
        @Override
        public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
            expandableItemManager.collapseAll();


            FragNavigationDrawer.getInstance().previousCollapsedItem = groupPosition;

            MyGroupItem group = mItems.get(groupPosition);
            if (group.key != null) {
                FragNavigationDrawer.getInstance().getOnNavigationItemClickedListener().onParentClick(groupPosition, group);
            }

            return super.onHookGroupExpand(groupPosition, fromUser);
        }

        /**
         * For a group without children, a collapse request is passed to onHookGroupExpand, so the
         * group is still reported. After that, any other group recorded as expanded is also
         * collapsed. For example, with previousCollapsedItem 4 and groupPosition 3, group 4 is
         * collapsed. The field always ends at -1.
         */
        @Override
        public boolean onHookGroupCollapse(int groupPosition, boolean fromUser) {

            MyGroupItem group = mItems.get(groupPosition);

            if (group.children == null || group.children.size() <= 0)
                onHookGroupExpand(groupPosition, fromUser);

            if (FragNavigationDrawer.getInstance().previousCollapsedItem != -1) {
                int collapse = FragNavigationDrawer.getInstance().previousCollapsedItem;
                FragNavigationDrawer.getInstance().previousCollapsedItem = -1;

                if(collapse != groupPosition)
                    expandableItemManager.collapseGroup(collapse);
            }

            FragNavigationDrawer.getInstance().previousCollapsedItem = -1;



            return super.onHookGroupCollapse(groupPosition, fromUser);
        }

        /**
         * Builds the menu in display order. Search must stay first and Facebook last, because
         * getGroupItemViewType picks their layouts by position. Group ids are unique so stable ids
         * hold; child ids restart at 0 in each group.
         */
        public MyAdapter(RecyclerViewExpandableItemManager expandableItemManager) {
            this.setHasStableIds(true); // this is required for expandable feature.
            this.expandableItemManager = expandableItemManager;
            mItems = new ArrayList<MyGroupItem>();

            MyGroupItem group;

            // The key tells the listener what a row opens; rows keyed "html", "category" or
            // "external" also carry the link name the listener receives.
            MyGroupItem groupSearch = new MyGroupItem(15, "Suche", "search");
            mItems.add(groupSearch);
            MyGroupItem groupHome = new MyGroupItem(0, "Home", "home");
            mItems.add(groupHome);

            group = new MyGroupItem(1, "Service", null);
            group.children.add(new MyChildItem(0, "Trauer", "html", "trauer"));
            group.children.add(new MyChildItem(1, "Wetter", "html", "weather"));
            group.children.add(new MyChildItem(2, "Verkehr", "html", "traffic"));
            group.children.add(new MyChildItem(3, "Horoskop", "html", "horoscope"));
            group.children.add(new MyChildItem(4, "Webcams", "html", "webcams"));
            mItems.add(group);

            // add Newsticker
            MyGroupItem groupNewsticker = new MyGroupItem(2, "Newsticker", "newsticker");
            mItems.add(groupNewsticker);

            group = new MyGroupItem(3, "Lokal", null);
            group.children.add(new MyChildItem(0, "Überblick", "category", "lokal"));
            group.children.add(new MyChildItem(1, "Bozen", "category", "lokal-bozen"));
            group.children.add(new MyChildItem(2, "Burggrafenamt", "category", "lokal-burggrafenamt"));
            group.children.add(new MyChildItem(3, "Eisacktal", "category", "lokal-eisacktal"));
            group.children.add(new MyChildItem(4, "Pustertal", "category", "lokal-pustertal"));
            group.children.add(new MyChildItem(5, "Salten/Schlern", "category", "lokal-salten_schlern"));
            group.children.add(new MyChildItem(6, "Uberetsch/Unterland", "category", "lokal-ueberetsch_unterland"));
            group.children.add(new MyChildItem(7, "Vinschgau", "category", "lokal-vinschgau"));
            group.children.add(new MyChildItem(8, "Wipptal", "category", "lokal-wipptal"));
            mItems.add(group);

            group = new MyGroupItem(4, "Italien", "category", "italien", Color.rgb(130, 215, 120));
            mItems.add(group);

            group = new MyGroupItem(5, "Chronik", "category", "chronik", Color.rgb(0, 177, 188));
            mItems.add(group);

            group = new MyGroupItem(6, "Politik", "category", "politik", Color.rgb(247, 96, 31));
            mItems.add(group);

            group = new MyGroupItem(7, "Wirtschaft", "category", "wirtschaft", Color.rgb(19, 127, 57));
            mItems.add(group);

            group = new MyGroupItem(8, "Sport", "category", "sport", Color.rgb(0, 155, 255));
            mItems.add(group);

            // A container group with a color; its children take their highlight color from this
            // group when bound.
            group = new MyGroupItem(9, "Unterhaltung", null, null, Color.rgb(116, 23, 132));
            group.children.add(new MyChildItem(0, "Überblick", "category", "unterhaltung"));
            group.children.add(new MyChildItem(1, "Kultur", "category", "unterhaltung-kultur"));
            group.children.add(new MyChildItem(2, "Leute", "category", "unterhaltung-leute"));
            group.children.add(new MyChildItem(3, "Umfrage", "category", "unterhaltung-umfrage"));
            group.children.add(new MyChildItem(4, "Videos", "category", "unterhaltung-videos"));
            group.children.add(new MyChildItem(5, "Wer hätte das gedacht", "category", "unterhaltung-wer_haette_das_gedacht"));
            mItems.add(group);

            // onResume rewrites this text to show the login state, and its row gets an extra
            // spacer below it.
            MyGroupItem groupProfile = new MyGroupItem(10, "Anmelden", "login");
            mItems.add(groupProfile);
            MyGroupItem groupSettings = new MyGroupItem(11, "Einstellungen", "settings");
            mItems.add(groupSettings);
            MyGroupItem groupWerben = new MyGroupItem(12, "Werben", "external", "werben");
            mItems.add(groupWerben);
            MyGroupItem groupImpressum = new MyGroupItem(13, "Impressum", "html", "impressum");
            mItems.add(groupImpressum);
            MyGroupItem groupNetiquette = new MyGroupItem(14, "Privacy/AGB/Netiquette", "html", "netiquette");
            mItems.add(groupNetiquette);
            MyGroupItem groupFacebook = new MyGroupItem(16, "Facebook", "external", "facebook");
            mItems.add(groupFacebook);
        }

        /**
         * Maps the tapped view to its holder, then the flat adapter position to a packed group and
         * child position. A negative child index means a group header was tapped. NO_POSITION,
         * given for a holder not currently placed in the list, is ignored.
         */
        void onClickItemView(View v) {
            Log.v("stnews", "onClickItemView");
            RecyclerView.ViewHolder vh = RecyclerViewAdapterUtils.getViewHolder(v);
            int flatPosition = vh.getAdapterPosition();

            if (flatPosition != RecyclerView.NO_POSITION) {
                long expandablePosition = expandableItemManager.getExpandablePosition(flatPosition);
                int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
                int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);

                MyGroupItem group = mItems.get(groupPosition);

                Log.v("stnews", "onClickItemView, childPosition=" + childPosition + "; groupPosition=" + groupPosition);

                // Clears the expanded-group highlight before the listener runs, so the highlight
                // then comes only from the selection the host sets.
                getInstance().previousCollapsedItem = -1;

                if (childPosition < 0) {
                    FragNavigationDrawer.getInstance().getOnNavigationItemClickedListener().onParentClick(groupPosition, group);
                } else {
                    FragNavigationDrawer.getInstance().getOnNavigationItemClickedListener().onParentChildClick(groupPosition, childPosition, group.children.get(childPosition), group);
                }

            }
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return mItems.get(groupPosition).children.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mItems.get(groupPosition).id;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mItems.get(groupPosition).children.get(childPosition).id;
        }

        /**
         * Position decides the layout: with 17 groups, position 16 gives 1 (Facebook row),
         * position 0 gives 2 (search row), and every other position gives 0 (normal row).
         */
        @Override
        public int getGroupItemViewType(int groupPosition) {

            if(groupPosition == mItems.size()-1)
                return 1;
            else if(groupPosition == 0)
                return 2;
            else {
                return 0;
            }
        }

        /**
         * The search row gets no row click listener, so tapping it never calls onParentClick. A
         * view type other than 0, 1 or 2 returns null.
         */
        @Override
        public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            MyGroupViewHolder myGroupViewHolder = null;

            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_item_for_expandable_minimal, parent, false);
                myGroupViewHolder = new MyGroupViewHolder(v, mItemOnClickListener);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_menu_facebook, parent, false);
                myGroupViewHolder = new MyGroupViewHolder(v, mItemOnClickListener);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_menu_search, parent, false);
                myGroupViewHolder = new MyGroupViewHolder(v, null);
            }

            return myGroupViewHolder;
        }

        @Override
        public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_child_item_for_expandable_minimal, parent, false);
            MyChildViewHolder myChildViewHolder =  new MyChildViewHolder(v, mItemOnClickListener);

            return myChildViewHolder;
        }

        @Override
        public void onBindGroupViewHolder(final MyGroupViewHolder holder, final int groupPosition, int viewType) {


            // The Facebook row needs no binding; its layout carries its content.
            if (viewType == 1) {

            }
            else if(viewType == 2){

                // Tapping the collapsed search icon opens the query field.
                holder.searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.searchView.setIconified(false);
                    }
                });

                holder.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Concatenating with "" turns the CharSequence into a non-null String. A
                        // non-empty query opens CategoryActivity with category "search" and the
                        // query text, then clears and closes the field; an empty query only closes
                        // it and shows a hint. Returning false lets the SearchView go on with its
                        // default submit handling.
                        String q = "" + holder.searchView.getQuery();

                        if (q != null && !q.equals("")) {
                            Intent cat = new Intent(FragNavigationDrawer.instance.getActivity(), CategoryActivity.class);
                            cat.putExtra("category", "search");
                            cat.putExtra("search", q);

                            FragNavigationDrawer.instance.getActivity().startActivity(cat);

                            holder.searchView.setQuery("", false);
                            holder.searchView.setIconified(true);
                        } else {
                            holder.searchView.setIconified(true);
                            Toast.makeText(FragNavigationDrawer.instance.getActivity(), "Bitte gib einen Suchbegriff ein!", Toast.LENGTH_SHORT).show();
                        }

                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        return false;
                    }
                });

                // Clears the background of the query field's inner plate so the search row shows
                // through.
                View v = holder.searchView.findViewById(R.id.search_plate);
                v.setBackgroundColor(Color.TRANSPARENT);

            }
            else {
                MyGroupItem group = mItems.get(groupPosition);
                holder.textView.setText(group.text);

                holder.textView.setTypeface(fontRoboto);

                // The arrow is shown only for groups with children, because only those can expand.
                holder.arrowDown.setVisibility(View.GONE);
                if(group.children!=null && group.children.size()>0) {
                    holder.arrowDown.setVisibility(View.VISIBLE);
                }


                // Normal rows are white and turn the group color when pressed or selected; the
                // highlighted variant swaps the two colors.
                StateListDrawable unpressed = getSelectorDrawableForColor(Color.WHITE, group.color);
                StateListDrawable pressed = getSelectorDrawableForColor(group.color, Color.WHITE);

                holder.arrowDown.setColorFilter(Color.BLACK);
                holder.textView.setTextColor(FragNavigationDrawer.instance.getResources().getColorStateList(R.color.btn_text_color_white));

                holder.parentLayout.setBackgroundDrawable(unpressed);

                int rotation = 0;

                // A group is drawn inverted while it is expanded or while it is the selected
                // group. Its arrow turns to 90 degrees.
                if (FragNavigationDrawer.getInstance().previousCollapsedItem == groupPosition
                        || FragNavigationDrawer.getInstance().selectedGroup == groupPosition) {

                    holder.parentLayout.setBackgroundDrawable(pressed);

                    holder.arrowDown.setColorFilter(Color.WHITE);
                    holder.textView.setTextColor(FragNavigationDrawer.instance.getResources().getColorStateList(R.color.btn_text_color_black));

                    rotation = 90;
                }

                // Animates only when the angle actually changes, so rebinding an unchanged row
                // does not restart the rotation.
                if (rotation != holder.arrowDown.getRotation()) {
                    holder.arrowDown.animate().rotation(rotation);
                }

                // Rows are recycled, so the spacer is reset each time and shown only under the
                // login row.
                holder.bottomSpacer.setVisibility(View.GONE);
                if (group.key != null && group.key.equals("login"))
                    holder.bottomSpacer.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Child rows take their colors from the parent group. Spacers mark the block edges: in a
         * group of five children, child 0 gets the top spacer and child 4 (size 5 equals 4 + 1)
         * gets the bottom line and spacer, while a single child gets all three.
         */
        @Override
        public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
            MyGroupItem group = mItems.get(groupPosition);
            MyChildItem child = group.children.get(childPosition);
            holder.textView.setText(child.text);

            holder.textView.setTypeface(fontRoboto);

            holder.bottomLine.setVisibility(View.GONE);
            holder.topSpacer.setVisibility(View.GONE);
            holder.bottomSpacer.setVisibility(View.GONE);

            if (group.children != null && group.children.size() == childPosition + 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.bottomSpacer.setVisibility(View.VISIBLE);
            }

            if (childPosition == 0)
                holder.topSpacer.setVisibility(View.VISIBLE);

            StateListDrawable unpressed = getSelectorDrawableForColor(Color.WHITE, group.color);
            StateListDrawable pressed = getSelectorDrawableForColor(group.color, Color.WHITE);

            holder.textView.setBackgroundDrawable(unpressed);
            holder.textView.setTextColor(FragNavigationDrawer.instance.getResources().getColorStateList(R.color.btn_text_color_white));

            // A child is highlighted only when both its group and child index match the selection,
            // because child indexes repeat across groups.
            if (childPosition == FragNavigationDrawer.getInstance().selectedChild && groupPosition == FragNavigationDrawer.getInstance().selectedGroup) {
                holder.textView.setBackgroundDrawable(pressed);
                holder.textView.setTextColor(FragNavigationDrawer.instance.getResources().getColorStateList(R.color.btn_text_color_black));
            }
        }

        /**
         * Returning false for groups without children keeps the manager from toggling them on tap.
         */
        @Override
        public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
            MyGroupItem group = mItems.get(groupPosition);
            if (group.children == null || group.children.size() <= 0) {
                // this group does not have children items
                return false;
            } else {
                return true;
            }
        }

        /**
         * StateListDrawable uses the first state set that matches. The empty set matches every
         * state, so it must be added last; pressed and selected both show color_pressed.
         */
        private StateListDrawable getSelectorDrawableForColor(int color_normal, int color_pressed) {
            StateListDrawable res = new StateListDrawable();

            res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color_pressed));
            res.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color_pressed));
            res.addState(new int[]{}, new ColorDrawable(color_normal));

            return res;
        }
    }
}
