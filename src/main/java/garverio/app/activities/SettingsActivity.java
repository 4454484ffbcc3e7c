package garverio.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garverio.app.redesign.fragments.SettingsFragment;

/**
 * Hosts the preference screen.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * The fragment fills android.R.id.content, so no layout is set. On recreation a new fragment
     * replaces the restored one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Einstellungen");

        // SettingsFragment is a framework fragment, so it goes through the framework manager.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
