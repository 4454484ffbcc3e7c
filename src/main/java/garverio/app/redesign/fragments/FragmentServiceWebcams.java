/*
 * Webcam screen: a FragWebScreen loading the webcams endpoint; unlike the other service screens,
 * its relative references resolve against a remote web address.
 */
package garverio.app.redesign.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentServiceWebcams extends FragWebScreen {
    private static FragmentServiceWebcams instance = null;

    /**
     * Lazily creates the fragment, and onCreateView replaces the stored one, so callers get the
     * fragment whose view was created last.
     */
    public static FragmentServiceWebcams getInstance() {
        if(instance == null) instance = new FragmentServiceWebcams();
        return instance;
    }

    @Override
    public String getTracking() {
        return "/Service/Webcams";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    String getLoadUrl() { return "/wp-json/app/v1/webcams"; }
    /**
     * Relative image and link references in the page resolve against this remote address, not
     * against the bundled assets.
     */
    String getBaseUrl() { return "https://www.newsportal.example/webcams"; }
    String getTitle() { return "Webcams"; }
}
