package garverio.app.redesign.home_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import garverio.app.redesign.fragments.FragmentListItems;

/**
 * Category list for any category key passed in the "category" argument, e.g. "id_21" or
 * "videos"; the key "search" lists the results for the "search" argument instead.
 */
public class FragmentCategoryUniversal extends FragmentListItems {

    public String category;
    public String keyword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments that contain "category". Without it getUrl fails on a null category.
        category = getArguments().getString("category");
        keyword = getArguments().getString("search");
    }

    @Override
    public String getUrl() {
        if (category.equals("search")) {
            return "/wp-json/app/v1/search";
        }
        // Example: "id_21" gives "/wp-json/app/v1/category/id_21".
        return "/wp-json/app/v1/category/" + category;
    }
}
