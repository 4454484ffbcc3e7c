package garverio.app.redesign.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.Correlator;

/**
 * Base of the app's screens. Subclasses set their content view and read their extras in onCreate;
 * the init hooks then run once per creation from onPostCreate, in the order initViews,
 * initValues, initValuesInViews, setAppBar, setOnViewClickListener, setOnViewScrollListener.
 */
public class BasicAppCompatActivity extends AppCompatActivity {

    /**
     * One correlator per activity, shared by all ad views of the screen.
     */
    protected Correlator correlator = new Correlator();

    /**
     * onPostCreate comes after onStart and onRestoreInstanceState. A hook that sets view values
     * therefore overwrites restored view state.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass's onCreate has finished, so the views and extras are there.
        initViews();
        initValues();
        initValuesInViews();
        setAppBar();
        setOnViewClickListener();
        setOnViewScrollListener();
    }

    /**
     * Looks up the views of the content view.
     */
    public void initViews() {
    }

    /**
     * Prepares the values that initValuesInViews shows.
     */
    public void initValues() {
    }

    /**
     * Fills the views found in initViews.
     */
    public void initValuesInViews() {
    }

    /**
     * Runs after the views have been filled.
     */
    public void setAppBar() {
    }

    /**
     * Listeners are attached last, once views and values are in place.
     */
    public void setOnViewClickListener() {
    }

    public void setOnViewScrollListener() {
    }
}
