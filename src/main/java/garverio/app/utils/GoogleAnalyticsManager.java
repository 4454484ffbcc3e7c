/*
 * Keeps one Google Analytics tracker, built from the ga_trackingId string with advertising-id
 * collection on, and sends screen-view and event hits through it. initialize replaces the static
 * instance, and getInstance returns null before that.
 */
package garverio.app.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import garverio.app.R;

public class GoogleAnalyticsManager {

    private Tracker tracker;
    private GoogleAnalytics googleAnalytics;
    private static GoogleAnalyticsManager instance;

    public static void initialize(Context c) {
        instance = new GoogleAnalyticsManager(c);
    }

    public static GoogleAnalyticsManager getInstance() {
        return instance;
    }
    
    private GoogleAnalyticsManager(Context c) {
        googleAnalytics = GoogleAnalytics.getInstance(c);
        tracker = googleAnalytics.newTracker(c.getString(R.string.ga_trackingId));
        tracker.enableAdvertisingIdCollection(true);

    }

    public void trackView(String type) {
        Log.v("GoogleAnalytics", "trackView: "+type);
        // The screen name stays set on the tracker, so later hits also carry it.
        tracker.setScreenName(type);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        // This goes through the package's Log, which is currently switched off.
        Log.v("GoogleAnalytics", "sendEvent: category=" + category + "; action="+action+"; label="+label);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
