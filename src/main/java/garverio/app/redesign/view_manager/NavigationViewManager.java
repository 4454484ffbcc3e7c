/*
 * Ties the toolbar, the end-side navigation drawer and the shortcut buttons of the main screen to
 * one fragment container, showing singleton screen fragments and keeping the drawer fragment's
 * selectedGroup/selectedChild pair in step with what is shown. Construction runs init, which first
 * looks up views and creates the menu icon drawable, then attaches listeners that depend on both.
 * Drawer list clicks go through openMenuItem, which turns an item's key and category into a view
 * string for addScreenFragement or starts another activity. Each shortcut button compares the
 * stored pair with its own pair: on a match it closes an open drawer or acts on the current
 * screen, otherwise it loads its screen, writes its pair and refreshes the drawer.
 */
package garverio.app.redesign.view_manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import garverio.app.R;
import garverio.app.activities.SettingsActivity;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.fragments.FragNavigationDrawer;
import garverio.app.redesign.fragments.FragmentServiceHoroscope;
import garverio.app.redesign.fragments.FragmentServiceImpressum;
import garverio.app.redesign.fragments.FragmentServiceNetiquette;
import garverio.app.redesign.fragments.FragmentServiceTraffic;
import garverio.app.redesign.fragments.FragmentServiceTrauer;
import garverio.app.redesign.fragments.FragmentServiceWeather;
import garverio.app.redesign.fragments.FragmentServiceWebcams;
import garverio.app.redesign.home_fragments.FragMainScreen;
import garverio.app.redesign.home_fragments.FragmentCategoryChronik;
import garverio.app.redesign.home_fragments.FragmentCategoryItaly;
import garverio.app.redesign.home_fragments.FragmentCategoryLokal;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalBozen;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalBurggrafenamt;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalEisacktal;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalPustertal;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalSaltenSchlern;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalUeberetschUnterland;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalVinschgau;
import garverio.app.redesign.home_fragments.FragmentCategoryLokalWipptal;
import garverio.app.redesign.home_fragments.FragmentCategoryPolitik;
import garverio.app.redesign.home_fragments.FragmentCategorySport;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltung;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltungKultur;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltungLeute;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltungUmfrage;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltungVideos;
import garverio.app.redesign.home_fragments.FragmentCategoryUnterhaltungWhdg;
import garverio.app.redesign.home_fragments.FragmentCategoryWirtschaft;
import garverio.app.redesign.home_fragments.FragmentNewsticker;
import garverio.app.redesign.model.MenuItemBase;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class NavigationViewManager {

    /**
     * Host activity; initViews casts it to MainActivity without a check, so constructing the
     * manager with any other activity type throws a ClassCastException.
     */
    public Activity mActivity;
    Toolbar toolbar;
    DrawerLayout drawer;
    ImageButton toogleNavigationDrawer;
    NavigationView navigationView;
    ImageView btnHome;
    ImageButton btnVerkehr;
    ImageButton btnNewsticker;
    ImageButton btnWeather;

    /**
     * Becomes true the first time addMainScreenFragment runs, which turns every later call of that
     * method into a no-op.
     */
    Boolean firstInit = false;
    /**
     * A single icon drawable shared by the toggle button and every state change; created lazily so
     * a repeated init keeps the same instance and its current animation state.
     */
    MaterialMenuDrawable materialMenuDrawable = null;

    /**
     * Runs init at once, so the activity's content view must already be set or every findViewById
     * lookup returns null.
     */
    public NavigationViewManager(Activity activity){
        mActivity = activity;

        this.init();
    }

    /**
     * Order matters: setOnClickListeners dereferences the views and the drawable that initViews
     * assigns, so listeners cannot be attached first.
     */
    public void init() {
        initViews();
        initValues();
        setOnClickListeners();
    }

    /**
     * Caches the views and replaces the navigation container's content with the shared drawer
     * fragment; the commit is asynchronous, so that fragment may not be attached yet when
     * listeners are registered on it right after.
     */
    private void initViews() {

        // Each lookup yields null if the current layout lacks the id, and the listener setup that
        // follows would then throw on that field.
        toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        toogleNavigationDrawer = (ImageButton) mActivity.findViewById(R.id.btn_toogle_navigation);
        navigationView = (NavigationView) mActivity.findViewById(R.id.nav_view);

        ((MainActivity)mActivity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_fragment_container, FragNavigationDrawer.getInstance())
                .commit();

        btnHome = (ImageView) mActivity.findViewById(R.id.btn_home);

        btnVerkehr = (ImageButton) mActivity.findViewById(R.id.btn_shortlink_verkehr);
        btnNewsticker = (ImageButton) mActivity.findViewById(R.id.btn_shortlink_newsticker);
        btnWeather = (ImageButton) mActivity.findViewById(R.id.btn_shortlink_weather);

        // The null check keeps the first drawable when init is called again, so the button does
        // not get a fresh icon stuck in its default state.
        if(materialMenuDrawable == null)
            materialMenuDrawable = new MaterialMenuDrawable(mActivity, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
    }

    private void initValues(){

    }

    /**
     * Syncs the icon to the real drawer state, X when open and BURGER when closed. It animates
     * only when the state differs, so the many calls from drag events do not restart the
     * animation: once the icon shows X, later calls while the drawer stays open do nothing.
     */
    public void updateDrawerButton(){
        if (drawer.isDrawerOpen(Gravity.END)) {

            if(materialMenuDrawable.getIconState() != MaterialMenuDrawable.IconState.X)
                materialMenuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);

        } else{
            if(materialMenuDrawable.getIconState() != MaterialMenuDrawable.IconState.BURGER)
                materialMenuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        }
    }

    private void setOnClickListeners() {

        // The drawable is set on the button before the first sync, so the initial state change is
        // visible on it.
        toogleNavigationDrawer.setImageDrawable(materialMenuDrawable);

        updateDrawerButton();

        // Open, close and every drag state change all resync the icon; slide offsets are ignored,
        // so the icon changes between the two end states only.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                updateDrawerButton();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                updateDrawerButton();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                updateDrawerButton();
            }
        });

        toogleNavigationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the drawer and animates the icon directly instead of waiting for the
                // drawer callbacks, which then find the state already matching.
                if(getDrawer().isDrawerOpen(Gravity.END)) {
                    getDrawer().closeDrawer(Gravity.END);
                    materialMenuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                }else{
                    getDrawer().openDrawer(Gravity.END);
                    materialMenuDrawable.animateIconState(MaterialMenuDrawable.IconState.X);
                }

                // Refreshes the drawer list on every toggle, so it reflects the latest selection
                // when it is opened.
                FragNavigationDrawer.getInstance().updateData();

            }
        });

        // Parent clicks pass -1 as childId, the same value that home and the newsticker store to
        // mean no child is selected.
        FragNavigationDrawer.getInstance().setOnNavigationItemClickedListener(new FragNavigationDrawer.OnNavigationItemClickedListener() {
            @Override
            public void onParentClick(int groupId, MenuItemBase item) {

                openMenuItem(item,groupId,-1);
            }

            @Override
            public void onParentChildClick(int groupId, int childId, MenuItemBase item, MenuItemBase parent) {
                openMenuItem(item,groupId,childId);
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("stnews","click on home icon");

                // Group 1 stands for the home screen here. When it is already selected, an open
                // drawer takes precedence and is closed; only with the drawer closed does the
                // click scroll the home screen back to the top.
                if(FragNavigationDrawer.getInstance().selectedGroup == 1) {

                    if(drawer.isDrawerOpen(Gravity.END)){
                        drawer.closeDrawer(Gravity.END);
                    }else {
                        FragMainScreen.getInstance().scrollScrollViewTop();
                    }

                }else {

                    // Loads home and records the pair (1, -1) before refreshing the drawer, so a
                    // second press takes the branch above.
                    addScreenFragement("home");
                    FragNavigationDrawer.getInstance().selectedChild = -1;
                    FragNavigationDrawer.getInstance().selectedGroup = 1;
                    FragNavigationDrawer.getInstance().updateData(true);
                }
            }
        });

        btnVerkehr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("stnews","click on traffic shortlink");

                // Traffic is identified by group 2, child 2, so the check needs both values; the
                // weather pair (2, 1) shares the group but not the child.
                if(FragNavigationDrawer.getInstance().selectedChild == 2 &&
                        FragNavigationDrawer.getInstance().selectedGroup == 2) {

                    if(drawer.isDrawerOpen(Gravity.END)){
                        drawer.closeDrawer(Gravity.END);
                    }else {
                        FragmentServiceTraffic.getInstance().scrollScrollViewTop();
                    }

                }else{

                    // Writes the traffic pair after the screen is swapped in, so the next press of
                    // this button finds a match.
                    addScreenFragement("html_traffic");
                    FragNavigationDrawer.getInstance().selectedChild = 2;
                    FragNavigationDrawer.getInstance().selectedGroup = 2;
                    FragNavigationDrawer.getInstance().updateData(true);

                }



            }
        });

        btnNewsticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("stnews","click on newsticker");

                // The newsticker uses group 3 with child -1; when it is already shown and the
                // drawer is closed, the click calls showTickerSelection with null instead of
                // scrolling.
                if(FragNavigationDrawer.getInstance().selectedChild == -1 &&
                        FragNavigationDrawer.getInstance().selectedGroup == 3) {

                    if(drawer.isDrawerOpen(Gravity.END)){
                        drawer.closeDrawer(Gravity.END);
                    }else {
                        FragmentNewsticker.getInstance().showTickerSelection(null);
                    }

                }else {

                    addScreenFragement("newsticker");
                    FragNavigationDrawer.getInstance().selectedChild = -1;
                    FragNavigationDrawer.getInstance().selectedGroup = 3;
                    FragNavigationDrawer.getInstance().updateData(true);
                }
            }
        });

        btnWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeather();
            }
        });
    }

    /**
     * Public so code outside this class can open weather the same way as the shortcut button.
     * Example: with the pair (2, 2) for traffic, child 2 differs from 1, so weather is loaded and
     * the pair becomes (2, 1).
     */
    public void showWeather(){
        Log.v("stnews","click on weather shortlink");

        if(FragNavigationDrawer.getInstance().selectedChild == 1 &&
                FragNavigationDrawer.getInstance().selectedGroup == 2) {

            if(drawer.isDrawerOpen(Gravity.END)){
                drawer.closeDrawer(Gravity.END);
            }else {
                FragmentServiceWeather.getInstance().scrollScrollViewTop();
            }

        }else{

            addScreenFragement("html_weather");
            FragNavigationDrawer.getInstance().selectedChild = 1;
            FragNavigationDrawer.getInstance().selectedGroup = 2;
            FragNavigationDrawer.getInstance().updateData(true);
        }
    }

    /**
     * Handles a drawer item click. A null key returns before the icon or the drawer change. Screen
     * keys build a view string, for example key "category" with category "sport" gives
     * "category_sport", shown by FragmentCategorySport. Keys that start an activity or open a
     * browser return before the selection is written, so the drawer keeps the previous screen's
     * selection.
     */
    private void openMenuItem(MenuItemBase item, int groupId, int childId){
        String key = item.key;

        if(key == null)
            return;

        // Puts the icon back to BURGER at once, since the drawer is being closed for every
        // non-null key, including the ones that return further down.
        materialMenuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        drawer.closeDrawer(Gravity.END);

        String category = item.category;

        if(key.equals("html")) {

            // A missing category stops here after the drawer has already closed, leaving the
            // current screen and the selection unchanged.
            if(category == null)
                return;

            addScreenFragement("html_" + category);
        }else if(key.equals("home")){
            addScreenFragement("home");
        }else if(key.equals("newsticker")){
            addScreenFragement("newsticker");
        }else if(key.equals("category")){

            if(category == null)
                return;

            addScreenFragement("category_" + category);
        }else if(key.equals("settings")){

            Intent intent_settings = new Intent(mActivity, SettingsActivity.class);
            mActivity.startActivity(intent_settings);

            return;

        }else if(key.equals("login")){

            // A logged-in user gets the profile instead of the login screen; both branches return
            // without touching the selection.
            if(Tools.isLoggedIn(mActivity)){
                Tools.showProfile(mActivity);

                return;
            }

            Intent login = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(login);

            return;

        }else if(key.equals("external")){

            String url = null;

            // Only two categories map to a URL; any other external category closes the drawer and
            // does nothing else.
            if(category.equals("werben")) {
                url = "http://www.adpartner.example/";
            }else if(category.equals("facebook")){
                url = "https://www.facebook.com/exampleportal/";
            }

            if(url != null){

                // Uses the standard VIEW action string, so the system picks whichever app handles
                // the URL.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                mActivity.startActivity(browserIntent);

            }

            return;

        }else{
            // Unknown keys are ignored apart from the drawer having been closed above.
            return;
        }

        // Reached only by the screen keys (html, home, newsticker, category), so the drawer
        // highlights an item only when a screen was requested for it.
        FragNavigationDrawer.getInstance().selectedChild = childId;
        FragNavigationDrawer.getInstance().selectedGroup = groupId;
    }

    public DrawerLayout getDrawer(){
        return drawer;
    }

    /**
     * Shows the home screen once and records the home pair (1, -1); after the first run firstInit
     * blocks every repeat call, even if the activity later needs the home screen again.
     */
    public void addMainScreenFragment(){

        if(!firstInit) {
            if (mActivity instanceof MainActivity) {

                ((MainActivity) mActivity).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(firstInit ? R.anim.slide_in_bottom : android.R.anim.fade_in, R.anim.fade_out_short)
                        .replace(R.id.home_fragment_container, FragMainScreen.getInstance())
                        .commit();
            }

            FragNavigationDrawer.getInstance().selectedChild = -1;
            FragNavigationDrawer.getInstance().selectedGroup = 1;

            // Refreshes the drawer so its list shows home as selected straight away.
            FragNavigationDrawer.getInstance().updateData();

            // Closes the drawer so the first screen starts with it hidden, whatever its state was
            // before.
            drawer.closeDrawer(Gravity.END);

            firstInit = true;
        }
    }

    /**
     * Maps a view string to a singleton fragment and puts it into the home container. Strings are
     * matched exactly, for example "html_" plus "weather" from openMenuItem gives
     * FragmentServiceWeather. An unknown string or a host that is not a MainActivity does nothing,
     * and the drawer then stays as it was.
     */
    public void addScreenFragement(String view){

        if(mActivity instanceof MainActivity){

            Fragment fragment = null;

            if(view.equals("html_traffic")) {
                fragment = FragmentServiceTraffic.getInstance();
            }else if(view.equals("html_horoscope")){
                fragment = FragmentServiceHoroscope.getInstance();
            }else if(view.equals("html_webcams")){
                fragment = FragmentServiceWebcams.getInstance();
            }else if(view.equals("html_trauer")){
                fragment = FragmentServiceTrauer.getInstance();
            }else if(view.equals("html_weather")){
                fragment = FragmentServiceWeather.getInstance();
            }else if(view.equals("html_impressum")){
                fragment = FragmentServiceImpressum.getInstance();
            }else if(view.equals("html_netiquette")){
                fragment = FragmentServiceNetiquette.getInstance();
            }else if(view.equals("home")){
                fragment = FragMainScreen.getInstance();
            }else if(view.equals("category_lokal")){
                fragment = FragmentCategoryLokal.getInstance();
            }else if(view.equals("category_lokal-bozen")){
                fragment = FragmentCategoryLokalBozen.getInstance();
            }else if(view.equals("category_lokal-burggrafenamt")){
                fragment = FragmentCategoryLokalBurggrafenamt.getInstance();
            }else if(view.equals("category_lokal-eisacktal")){
                fragment = FragmentCategoryLokalEisacktal.getInstance();
            }else if(view.equals("category_lokal-pustertal")){
                fragment = FragmentCategoryLokalPustertal.getInstance();
            }else if(view.equals("category_lokal-salten_schlern")){
                fragment = FragmentCategoryLokalSaltenSchlern.getInstance();
            }else if(view.equals("category_lokal-ueberetsch_unterland")){
                fragment = FragmentCategoryLokalUeberetschUnterland.getInstance();
            }else if(view.equals("category_lokal-vinschgau")){
                fragment = FragmentCategoryLokalVinschgau.getInstance();
            }else if(view.equals("category_lokal-wipptal")){
                fragment = FragmentCategoryLokalWipptal.getInstance();
            }else if(view.equals("category_chronik")){
                fragment = FragmentCategoryChronik.getInstance();
            }else if(view.equals("category_italien")){
                fragment = FragmentCategoryItaly.getInstance();
            }else if(view.equals("category_politik")){
                fragment = FragmentCategoryPolitik.getInstance();
            }else if(view.equals("category_wirtschaft")){
                fragment = FragmentCategoryWirtschaft.getInstance();
            }else if(view.equals("category_sport")){
                fragment = FragmentCategorySport.getInstance();
            }else if(view.equals("category_unterhaltung")){
                fragment = FragmentCategoryUnterhaltung.getInstance();
            }else if(view.equals("category_unterhaltung-kultur")){
                fragment = FragmentCategoryUnterhaltungKultur.getInstance();
            }else if(view.equals("category_unterhaltung-leute")){
                fragment = FragmentCategoryUnterhaltungLeute.getInstance();
            }else if(view.equals("category_unterhaltung-umfrage")){
                fragment = FragmentCategoryUnterhaltungUmfrage.getInstance();
            }else if(view.equals("category_unterhaltung-wer_haette_das_gedacht")){
                fragment = FragmentCategoryUnterhaltungWhdg.getInstance();
            }else if(view.equals("category_unterhaltung-videos")){
                fragment = FragmentCategoryUnterhaltungVideos.getInstance();
            }else if(view.equals("newsticker")){
                fragment = FragmentNewsticker.getInstance();
            }

            // The drawer is closed only when a screen is really replaced; replace removes whatever
            // the container held before and adds the singleton instance in its place.
            if(fragment != null){
                drawer.closeDrawer(Gravity.END);

                ((MainActivity)mActivity).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.fade_out_short)
                        .replace(R.id.home_fragment_container, fragment)
                        .commit();
            }
        }
    }
}
