package garverio.app.redesign.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.android.gms.ads.Correlator;

import garverio.app.utils.GoogleAnalyticsManager;

/**
 * Base of the list, web and drawer fragments. The init hooks run each time the fragment's view
 * has been created, and the tracking path from getTracking is sent whenever the fragment is
 * resumed.
 */
public class BasicV4Fragment extends Fragment {

    /**
     * Shared by all ad views of this fragment.
     */
    protected Correlator correlator = new Correlator();

    /**
     * This runs again whenever the view is recreated, for example on return from the back stack.
     * The hooks must therefore look up their views each time.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view from onCreateView exists here, so the hooks can look up their views.
        initViews();
        initValues();
        initValuesInViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the fragment is tracked again.
        doTracking();
    }

    public void initViews() {
    }

    public void initValues() {
    }

    public void initValuesInViews() {
    }

    /**
     * The analytics path of this screen, or null when there is nothing to track.
     */
    public String getTracking() {
        return null;
    }

    /**
     * Sends getTracking() as a screen view; does nothing while it is null.
     */
    public void doTracking() {
        // Read on every resume, so a subclass can return a different path each time.
        String tracking = getTracking();
        if (tracking != null) {
            GoogleAnalyticsManager.getInstance().trackView(tracking);
        }
    }

    /**
     * Scrolls the fragment's content back to the top; subclasses with scrolling content override
     * it.
     */
    public void scrollScrollViewTop() {
    }
}
