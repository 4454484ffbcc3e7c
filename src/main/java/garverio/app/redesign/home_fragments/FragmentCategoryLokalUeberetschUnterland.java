/*
 * List screen for the lokal-ueberetsch_unterland category. It combines a lazily created static
 * instance with a fixed request path and inherits everything else from FragmentListItems.
 */
package garverio.app.redesign.home_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garverio.app.redesign.fragments.FragmentListItems;

public class FragmentCategoryLokalUeberetschUnterland extends FragmentListItems {

    /**
     * Null until the first getInstance call or the first inflation. Because it is static, one
     * value serves the whole process.
     */
    private static FragmentCategoryLokalUeberetschUnterland instance = null;

    public static FragmentCategoryLokalUeberetschUnterland getInstance(){
        if (instance == null){
            instance = new FragmentCategoryLokalUeberetschUnterland();
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reassigned on every inflation, so the newest inflated fragment replaces any earlier one.
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getUrl() {
        return "/wp-json/app/v1/category/lokal-ueberetsch_unterland";
    }
}
