/*
 * Starts MainActivity through the full Robolectric setup and checks that the drawer layout and the
 * toolbar exist and that the home fragment container is shown.
 */
package garverio.app.redesign.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithDrawerToolbarAndHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.toolbar));
        // isShown also requires every ancestor to be visible, so a hidden parent would fail this
        // check.
        assertTrue(activity.findViewById(R.id.home_fragment_container).isShown());
    }
}
