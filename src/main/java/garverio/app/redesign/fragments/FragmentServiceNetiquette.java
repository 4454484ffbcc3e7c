/*
 * Netiquette and terms screen: a FragWebScreen loading the netiquette endpoint, with relative
 * references resolved against the bundled "netiquette" asset folder.
 */
package garverio.app.redesign.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentServiceNetiquette extends FragWebScreen {
    private static FragmentServiceNetiquette instance = null;

    /**
     * Lazily creates the fragment, and onCreateView replaces the stored one, so callers get the
     * fragment whose view was created last.
     */
    public static FragmentServiceNetiquette getInstance() {
        if(instance == null) instance = new FragmentServiceNetiquette();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated by the system becomes the one getInstance returns.
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getTracking() {
        return "/Service/Netiquette";
    }

    String getLoadUrl() { return "/wp-json/app/v1/netiquette"; }
    String getBaseUrl() { return "file:///android_asset/netiquette/"; }
    String getTitle() { return "Privacy/AGB/Netiquette"; }
}
