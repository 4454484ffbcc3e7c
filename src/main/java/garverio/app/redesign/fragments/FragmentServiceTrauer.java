/*
 * Obituary screen: a FragWebScreen loading the "trauer" endpoint, with relative references
 * resolved against the bundled "trauer" asset folder.
 */
package garverio.app.redesign.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentServiceTrauer extends FragWebScreen {
    private static FragmentServiceTrauer instance = null;

    /**
     * Lazily creates the fragment, and onCreateView replaces the stored one, so callers get the
     * fragment whose view was created last.
     */
    public static FragmentServiceTrauer getInstance() {
        if(instance == null) instance = new FragmentServiceTrauer();
        return instance;
    }

    @Override
    public String getTracking() {
        return "/Service/Trauer";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated by the system becomes the one getInstance returns.
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    String getLoadUrl() { return "/wp-json/app/v1/trauer"; }
    String getBaseUrl() { return "file:///android_asset/trauer/"; }
    String getTitle() { return "Trauer"; }
}
