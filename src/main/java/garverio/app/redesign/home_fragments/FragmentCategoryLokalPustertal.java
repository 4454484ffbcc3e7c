/*
 * List screen for the lokal-pustertal category. It keeps a static instance and supplies its
 * request path via getUrl.
 */
package garverio.app.redesign.home_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garverio.app.redesign.fragments.FragmentListItems;

public class FragmentCategoryLokalPustertal extends FragmentListItems {

    private static FragmentCategoryLokalPustertal instance = null;

    /**
     * Returns the stored fragment, creating it only on a call made while the field is still null.
     */
    public static FragmentCategoryLokalPustertal getInstance(){
        if (instance == null){
            instance = new FragmentCategoryLokalPustertal();
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getUrl() {
        // The path is relative and fixed; this override is the only category-specific code in the
        // class.
        return "/wp-json/app/v1/category/lokal-pustertal";
    }
}
