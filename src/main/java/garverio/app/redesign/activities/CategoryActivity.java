/*
 * Hosts a single category list screen. onCreate reads the "category" and "search" extras, rewrites
 * one category id, and adds a FragmentCategoryUniversal that carries both values into the main
 * frame, tagged with the category name. The toolbar found in initViews becomes the action bar in
 * setAppBar, with an up arrow that goes back and a title chosen from cat.
 */
package garverio.app.redesign.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import garverio.app.R;
import garverio.app.redesign.home_fragments.FragmentCategoryUniversal;

public class CategoryActivity extends BasicAppCompatActivity {
    Toolbar toolbar;
    /**
     * Category key from the intent. It stays null when there are no extras or no "category" entry,
     * and then no fragment is added.
     */
    String cat = null;

    @Override
    public void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the up arrow is consumed here; every other menu item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        if (handled)
            return handled;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        String search = null;
        if (getIntent().getExtras() != null) {
            cat = getIntent().getExtras().getString("category");
            search = getIntent().getExtras().getString("search");
        }

        if (cat != null) {
            // this category id is shown as the video category
            if (cat.equals("id_10000")) {
                cat = "videos";

            }
            FragmentCategoryUniversal fragmentCategoryUniversal = new FragmentCategoryUniversal();
            Bundle bundle = new Bundle();
            bundle.putString("category", cat);
            bundle.putString("search", search);

            fragmentCategoryUniversal.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is added rather than replaced, and its tag is the final category, e.g.
            // "videos" after the rewrite above.
            ft.add(R.id.mainFrame, fragmentCategoryUniversal, cat);
            ft.commit();
        }
    }

    @Override
    public void setAppBar() {
        super.setAppBar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the exact value "search" gets the search title; null or any other category gets the
        // default title.
        if (cat != null && cat.equals("search")) {
            getSupportActionBar().setTitle("Suche");
        } else {
            getSupportActionBar().setTitle("Nachrichten");

        }
    }
}
