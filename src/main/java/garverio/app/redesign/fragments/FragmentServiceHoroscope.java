/*
 * Horoscope screen: a FragWebScreen whose page comes from the horoscope endpoint and whose
 * relative references resolve against the bundled "horoskop" asset folder.
 */
package garverio.app.redesign.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentServiceHoroscope extends FragWebScreen {
    private static FragmentServiceHoroscope instance = null;

    /**
     * Lazily creates the fragment, and onCreateView replaces the stored one, so callers get the
     * fragment whose view was created last.
     */
    public static FragmentServiceHoroscope getInstance() {
        if(instance == null) instance = new FragmentServiceHoroscope();
        return instance;
    }

    @Override
    public String getTracking() {
        return "/Service/Horoskop";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated by the system becomes the one getInstance returns.
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    String getLoadUrl() { return "/wp-json/app/v1/horoskop"; }
    String getBaseUrl() { return "file:///android_asset/horoskop/"; }
    String getTitle() { return "Horoskop"; }
}
