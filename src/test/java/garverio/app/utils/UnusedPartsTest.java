/*
 * Exercises three helpers of the utils package: the district-name lookup in Bezirksutil, the
 * TopItemsViewPager gallery fed by a TopItemsGalleryAdapter, and the back-press hook of
 * ParentFragmentActivity. The gallery test builds two featured items as JSON with image URLs under
 * api.baseUrl(). It lays the pager out in a bare Activity and checks each page's texts and comment
 * bubble. It then fakes a tap and records which position the listener reports.
 */
package garverio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class UnusedPartsTest extends AppTestSupport {

    @Test
    public void districtKeyLookup() {
        // Keys are lowercase ASCII forms of the names. A hyphenated name maps to its first part,
        // and Ü becomes ue. A name outside the table gives null.
        assertEquals("bozen", Bezirksutil.getBezirkKeyForString("Bozen"));
        assertEquals("salten", Bezirksutil.getBezirkKeyForString("Salten-Schlern"));
        assertEquals("ueberetsch", Bezirksutil.getBezirkKeyForString("Überetsch-Unterland"));
        assertEquals("pustertal", Bezirksutil.getBezirkKeyForString("Pustertal"));
        assertNull(Bezirksutil.getBezirkKeyForString("Trentino"));
    }

    @Test
    public void galleryPagerShowsItemsAndReportsTappedPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopItemsViewPager pager = new TopItemsViewPager(activity);
        JSONArray featured = new JSONArray()
                .put(new JSONObject().put("title", "Landtag beschließt neues Wohnbaugesetz").put("subtitle", "Politik")
                        .put("image", api.baseUrl() + "/img/4135-large.png").put("comment_count", 0))
                .put(new JSONObject().put("title", "Großbrand in der Gewerbezone").put("subtitle", "Chronik")
                        .put("image_hd", api.baseUrl() + "/img/4136-large.png").put("comment_count", 57));
        pager.setAdapter(new TopItemsGalleryAdapter(featured));
        final List<Integer> tapped = new ArrayList<>();
        pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tapped.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activity.setContentView(pager);
        // Runs pending main-looper work so the pager is laid out and its pages exist before
        // getChildCount is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getChildCount());
        // Child order is not assumed to follow item order, so each page is identified by its
        // title.
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            String title = ((TextView) page.findViewById(R.id.titleTextView_featured)).getText().toString();
            TextView bubble = (TextView) page.findViewById(R.id.featuredCommentBubbleTextView);
            if (title.startsWith("Landtag")) {
                // A comment_count of 0 must hide the bubble rather than show a zero.
                assertEquals(View.GONE, bubble.getVisibility());
            } else {
                assertEquals("Großbrand in der Gewerbezone", title);
                assertEquals("Chronik", ((TextView) page.findViewById(R.id.subtitleTextView_featured)).getText().toString());
                assertEquals(View.VISIBLE, bubble.getVisibility());
                assertEquals("57", bubble.getText().toString());
            }
        }

        // Jumps to page 1 without animation, so the tap lands on the second item at once.
        pager.setCurrentItem(1, false);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 40 ms apart form a tap, not a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        // Moves the looper clock one second ahead so any delayed tap or selection callbacks run
        // before the counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tapped.size());
        assertEquals(Integer.valueOf(1), tapped.get(0));
    }

    @Test
    public void backListenerDecidesOverBack() {
        ParentFragmentActivity activity = Robolectric.buildActivity(ParentFragmentActivity.class).setup().get();
        // A listener that returns true consumes back, so the activity stays open. One that returns
        // false lets the default back run, which finishes the activity.
        activity.setOnBackPressedListener(() -> true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.setOnBackPressedListener(() -> false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
