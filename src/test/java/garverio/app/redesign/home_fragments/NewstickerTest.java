/*
 * Robolectric test of the newsticker page in MainActivity. The page is opened through its
 * shortlink button. Tapping its header row opens a dialog with a day picker, and confirming a day
 * reloads the list for that day. The helpers reach the list through
 * FragmentNewsticker.getInstance, so they work only while that fragment has a view.
 */
package garverio.app.redesign.home_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.activities.HomeFeedTest;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.ListHeaderItem;

public class NewstickerTest extends AppTestSupport {

    /**
     * Depth-first search of the view tree that returns the first NumberPicker found, or null if
     * there is none.
     */
    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private static ListView list() {
        return FragmentNewsticker.getInstance().getView().findViewById(R.id.listview_main);
    }

    /**
     * Row 1 of the list is the header item.
     */
    private static String header() {
        return ((ListHeaderItem) list().getAdapter().getItem(1)).headerTitle;
    }

    /** Taps the ticker's header row and returns the day picker it opens. */
    private static AlertDialog openPicker() {
        // Uses HomeFeedTest.tapRow to tap the header and expects a dialog to be showing
        // afterwards.
        HomeFeedTest.tapRow(list(), 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Checks the picker before choosing: values run from 0 ("Heute") to 10 ("vor 10 Tagen"), each
     * value being a number of days back. Idling after the positive button runs the reload it
     * starts.
     */
    private static void chooseDay(int day) {
        AlertDialog dialog = openPicker();
        NumberPicker p = picker(dialog.getWindow().getDecorView());
        assertEquals(0, p.getMinValue());
        assertEquals(10, p.getMaxValue());
        assertEquals("Heute", p.getDisplayedValues()[0]);
        assertEquals("vor 10 Tagen", p.getDisplayedValues()[10]);
        p.setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todayShowsRelativeTimesAndPickerReloadsChosenDay() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.btn_shortlink_newsticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list().getAdapter() != null && list().getAdapter().getCount() > 2);
        assertEquals("Newsticker: Heute", header());
        ArticleItem newest = (ArticleItem) list().getAdapter().getItem(2);
        assertEquals(4136, newest.articleID);
        // Today's entries show relative times such as "vor 12 Minuten".
        assertTrue(newest.articleDate, newest.articleDate.matches("vor \\d+ Minuten"));
        assertEquals("newsitem_small", newest.type);

        chooseDay(3);
        // The earlier rows already meet the count condition, so the wait also needs the header to
        // show the chosen day.
        waitUntil(() -> list().getAdapter().getCount() > 2 && header().equals("Newsticker: vor 3 Tagen"));
        ArticleItem old = (ArticleItem) list().getAdapter().getItem(2);
        // Entries from an earlier day show a date that does not start with "vor", and their ids
        // are below 4126.
        assertFalse(old.articleDate, old.articleDate.startsWith("vor"));
        assertTrue(old.articleID < 4126);
        // Reopening the dialog shows the picker still set to the chosen day.
        assertEquals(3, picker(openPicker().getWindow().getDecorView()).getValue());
        ShadowDialog.getLatestDialog().dismiss();

        chooseDay(10);
        // Here more than one row is enough, so a day that shows only the header still passes.
        waitUntil(() -> list().getAdapter().getCount() > 1 && header().equals("Newsticker: vor 10 Tagen"));
        assertEquals(10, picker(openPicker().getWindow().getDecorView()).getValue());
    }
}
