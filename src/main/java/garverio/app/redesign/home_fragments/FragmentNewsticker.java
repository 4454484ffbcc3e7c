/*
 * News-ticker list screen whose request path ends with the inherited viewKey, so the path depends
 * on viewKey at the time getUrl runs. Like the category screens, it tracks one static instance.
 */
package garverio.app.redesign.home_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garverio.app.redesign.fragments.FragmentListItems;

public class FragmentNewsticker extends FragmentListItems {

    private static FragmentNewsticker instance = null;

    public static FragmentNewsticker getInstance(){
        if (instance == null){
            instance = new FragmentNewsticker();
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
        // The path is rebuilt on each call from the current viewKey. String concatenation turns a
        // null viewKey into the text null.
        return "/wp-json/app/v1/news-ticker/"+viewKey;
    }
}
