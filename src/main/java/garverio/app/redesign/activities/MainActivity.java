/*
 * Runs the main screen. On a fresh start only, onCreate may show a full-screen interstitial ad,
 * then records the launch with Appirater. initViews creates or re-binds a NavigationViewManager,
 * which initValuesInViews then uses to add the main screen fragment, so initViews has to run
 * first. Back presses step from an open drawer, to the home entry, to leaving the activity,
 * keeping FragNavigationDrawer's selection in step. A SharedPreferences timestamp limits
 * interstitials to one per 30 minutes.
 */
package garverio.app.redesign.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.sbstrm.appirater.Appirater;

import garverio.app.R;
import garverio.app.push.OnesignalNotificationHandler;
import garverio.app.redesign.fragments.FragNavigationDrawer;
import garverio.app.redesign.view_manager.NavigationViewManager;
import garverio.app.utils.Log;
import garverio.app.utils.GarverioApplication;
import garverio.app.utils.Tools;

public class MainActivity extends BasicAppCompatActivity {

    private PublisherInterstitialAd interstitial;

    public NavigationViewManager navigationViewManager;
    Toolbar toolbar;


    /**
     * Requests an interstitial only if at least 30 whole minutes have passed since the last stored
     * load. A stored time 45 minutes ago gives diff 45 and requests an ad; 10 minutes gives 10 and
     * skips. With no stored time the default 0 makes diff huge, so the first launch requests.
     */
    public void checkSplash() {
        try {
            SharedPreferences mPrefs = getSharedPreferences("stnews", MODE_PRIVATE);
            long last_save_time = mPrefs.getLong("splash_display_time", 0);
            long curtime = System.currentTimeMillis();
            long diff = ((curtime - last_save_time) / 1000 / 60);
            if (diff >= 30) {

                Log.v("breakdev", "interstitial create");
                interstitial = new PublisherInterstitialAd(this);
                interstitial.setAdUnitId("/2273514/stn_app_phone_iai");

                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().setPublisherProvidedId(Tools.getAdId(getApplicationContext())).build();
                // With ads disabled the ad object is still created but nothing loads, so no time
                // is stored and the next fresh start checks again.
                if (GarverioApplication.enableAds && adRequest != null) {
                    interstitial.loadAd(adRequest);

                }
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitial != null) {
                            Log.v("breakdev", "interstitial onAdLoaded");

                            // The timestamp is written only once an ad has loaded, so failed loads
                            // do not start a new 30-minute window.
                            long curtime = System.currentTimeMillis();
                            SharedPreferences.Editor editor = getSharedPreferences("stnews", MODE_PRIVATE).edit();
                            editor.putLong("splash_display_time", curtime).commit();
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("breakdev", "interstitial onAdFailedToLoad:" + errorCode);
                    }
                });
            } else {
                Log.v("breakdev", "dont request splash, diff min is " + diff);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Skipped when the activity is rebuilt from saved state, e.g. after rotation, so the check
        // runs once per fresh start.
        if (savedInstanceState == null) {
            checkSplash();
        }

        Appirater.appLaunched(this,null);

    }

    @Override
    public void initViews() {
        super.initViews();

        toolbar = findViewById(R.id.toolbar);

        // An existing manager is kept and only pointed at this activity instance.
        if (navigationViewManager == null) {
            navigationViewManager = new NavigationViewManager(this);
        } else {
            navigationViewManager.mActivity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this activity as the current one for the notification handler each time it returns
        // to the foreground.
        OnesignalNotificationHandler.currentActivity = this;
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
        navigationViewManager.addMainScreenFragment();

    }

    @Override
    public void onBackPressed() {

        //wenn die navigtion drawer aufgemacht ist, soll bei onbackpressed der move beendet werden
        if (navigationViewManager.getDrawer().isDrawerOpen(GravityCompat.END)) {
            navigationViewManager.getDrawer().closeDrawer(GravityCompat.END);
        } else { //wenn nicht auf home gehen,wenn alles geschlossen ist
            // Resets the drawer selection to home (group 1, no child) and refreshes it, so the
            // drawer matches the home fragment just added.
            if (FragNavigationDrawer.getInstance().selectedGroup != 1) {//nicht home
                //grp id 1 ist home
                navigationViewManager.addScreenFragement("home");
                FragNavigationDrawer.getInstance().selectedChild = -1;
                FragNavigationDrawer.getInstance().selectedGroup = 1;
                FragNavigationDrawer.getInstance().updateData(true);
            } else {//wenn alles schon zu und auf home ist dann wollen wir die app beenden
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setAppBar() {
        super.setAppBar();
        setSupportActionBar(toolbar);

    }


}
