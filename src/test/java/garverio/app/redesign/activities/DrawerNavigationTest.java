/*
 * Drives MainActivity's end-side navigation drawer and shortcut buttons, checking which fragment
 * fills the home container and which group and child FragNavigationDrawer marks as selected.
 * Drawer rows are tapped with real down/up touch events on the RecyclerView, after it has been
 * laid out tall enough that every expanded row has a view. Each action is followed by settle
 * before state is read, so drawer and fragment changes have completed. choose walks
 * label/fragment-name pairs, reopening the drawer and expanding the group when needed. Other tests
 * cover the toggle icon, single-group expansion, login, settings and external entries, search,
 * repeated shortcut taps and the back sequence.
 */
package garverio.app.redesign.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.activities.SettingsActivity;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.fragments.FragNavigationDrawer;
import garverio.app.redesign.fragments.FragmentServiceTraffic;
import garverio.app.redesign.fragments.FragmentServiceWeather;
import garverio.app.redesign.home_fragments.FragMainScreen;
import garverio.app.redesign.home_fragments.FragmentNewsticker;

public class DrawerNavigationTest extends AppTestSupport {

    /**
     * Kept so that a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private void settle() {
        HomeFeedTest.frames(a, 500);
    }

    private DrawerLayout drawer() {
        return a.findViewById(R.id.drawer_layout);
    }

    private void openDrawer() {
        // The toggle is pressed only while the drawer is closed, because pressing it while open
        // closes the drawer.
        if (!drawer().isDrawerOpen(GravityCompat.END)) a.findViewById(R.id.btn_toogle_navigation).performClick();
        settle();
    }

    private Fragment shown() {
        // Settles first so a pending fragment change has been committed before the container is
        // read.
        settle();
        return a.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /** The drawer row showing the text, laid out so that every row exists, or null. */
    private View row(String text) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // A 6000-pixel-tall pass lays out every visible row at once, so a row is missing only when
        // its group is collapsed, and then null is returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 6000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(android.R.id.text1);
            if (t != null && text.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /** A finger tap (down, up) on the drawer row. */
    private void tap(String text) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        View row = row(text);
        assertNotNull(text, row);
        // The tap point is the row's centre in RecyclerView coordinates; both events share down
        // time t and the up follows 50 ms later.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps each entry (opening the drawer and, for children, the group) and checks the content and selection. */
    private void choose(String group, int groupPos, String... entries) {
        // entries alternate label and expected fragment class name, so each step uses two of them
        // and i / 2 is the child index within the group.
        for (int i = 0; i < entries.length; i += 2) {
            openDrawer();
            // The group is tapped only while the child row is absent, that is while the group is
            // collapsed.
            if (group != null && row(entries[i]) == null) tap(group);
            tap(entries[i]);
            assertEquals(entries[i], entries[i + 1], shown().getClass().getSimpleName());
            assertEquals(entries[i], groupPos, FragNavigationDrawer.getInstance().selectedGroup);
            // Top-level entries leave selectedChild at -1.
            assertEquals(entries[i], group == null ? -1 : i / 2, FragNavigationDrawer.getInstance().selectedChild);
            // Each choice must also close the drawer.
            assertFalse(drawer().isDrawerOpen(GravityCompat.END));
        }
    }

    @Test
    public void toggleOpensAndClosesDrawerAndTurnsIcon() {
        start();
        ImageButton toggle = a.findViewById(R.id.btn_toogle_navigation);
        MaterialMenuDrawable icon = (MaterialMenuDrawable) toggle.getDrawable();
        // The icon turns from burger to X when the drawer opens and back when it closes.
        assertEquals(MaterialMenuDrawable.IconState.BURGER, icon.getIconState());
        toggle.performClick();
        settle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.END));
        assertEquals(MaterialMenuDrawable.IconState.X, icon.getIconState());
        toggle.performClick();
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.END));
        assertEquals(MaterialMenuDrawable.IconState.BURGER, icon.getIconState());
    }

    @Test
    public void groupsExpandOneAtATime() {
        start();
        openDrawer();
        // "Trauer" is a Service child and absent until Service expands; expanding Lokal then hides
        // it, and expanding Unterhaltung hides Bozen.
        assertNull(row("Trauer"));
        tap("Service");
        assertNotNull(row("Trauer"));
        tap("Lokal");
        assertNotNull(row("Bozen"));
        assertNull(row("Trauer"));
        tap("Unterhaltung");
        assertNotNull(row("Kultur"));
        assertNull(row("Bozen"));
        // Expanding groups alone leaves the home content in place.
        assertTrue(shown() instanceof FragMainScreen);
    }

    @Test
    public void everyEntrySwapsContentAndIsSelected() {
        start();
        // Group positions used here are Home 1, Service 2, Newsticker 3, Lokal 4, the five rubrics
        // 5 to 9, Unterhaltung 10, Impressum 14 and Privacy 15.
        choose(null, 3, "Newsticker", "FragmentNewsticker");
        choose("Service", 2, "Trauer", "FragmentServiceTrauer", "Wetter", "FragmentServiceWeather", "Verkehr", "FragmentServiceTraffic",
                "Horoskop", "FragmentServiceHoroscope", "Webcams", "FragmentServiceWebcams");
        choose(null, 14, "Impressum", "FragmentServiceImpressum");
        choose(null, 15, "Privacy/AGB/Netiquette", "FragmentServiceNetiquette");
        choose("Lokal", 4, "Überblick", "FragmentCategoryLokal", "Bozen", "FragmentCategoryLokalBozen", "Burggrafenamt", "FragmentCategoryLokalBurggrafenamt",
                "Eisacktal", "FragmentCategoryLokalEisacktal", "Pustertal", "FragmentCategoryLokalPustertal", "Salten/Schlern", "FragmentCategoryLokalSaltenSchlern",
                "Uberetsch/Unterland", "FragmentCategoryLokalUeberetschUnterland", "Vinschgau", "FragmentCategoryLokalVinschgau", "Wipptal", "FragmentCategoryLokalWipptal");
        String[] rubriken = {"Italien", "FragmentCategoryItaly", "Chronik", "FragmentCategoryChronik", "Politik", "FragmentCategoryPolitik",
                "Wirtschaft", "FragmentCategoryWirtschaft", "Sport", "FragmentCategorySport"};
        // Rubric k (counting from 0) is expected at group 5 + k, for example Sport at 9.
        for (int i = 0; i < rubriken.length; i += 2) choose(null, 5 + i / 2, rubriken[i], rubriken[i + 1]);
        choose("Unterhaltung", 10, "Überblick", "FragmentCategoryUnterhaltung", "Kultur", "FragmentCategoryUnterhaltungKultur", "Leute", "FragmentCategoryUnterhaltungLeute",
                "Umfrage", "FragmentCategoryUnterhaltungUmfrage", "Videos", "FragmentCategoryUnterhaltungVideos", "Wer hätte das gedacht", "FragmentCategoryUnterhaltungWhdg");
        // the selected child is drawn in its group's colour
        openDrawer();
        TextView selected = row("Wer hätte das gedacht").findViewById(android.R.id.text1);
        assertEquals(a.getResources().getColorStateList(R.color.btn_text_color_black).getDefaultColor(), selected.getCurrentTextColor());
        choose(null, 1, "Home", "FragMainScreen");
    }

    @Test
    public void loginSettingsAndExternalEntriesStartTheirScreens() {
        start();
        openDrawer();
        tap("Anmelden");
        // Login and settings open their activities, while the external entries start ACTION_VIEW
        // intents for their web addresses.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        openDrawer();
        tap("Einstellungen");
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        openDrawer();
        tap("Werben");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.adpartner.example/", web.getDataString());
        openDrawer();
        tap("Facebook");
        assertEquals("https://www.facebook.com/exampleportal/", shadowOf(a).getNextStartedActivity().getDataString());
        // External entries leave the selection on Home, group 1.
        assertEquals(1, FragNavigationDrawer.getInstance().selectedGroup);

        // A stored token and nickname turn the login row into "Angemeldet als …", which opens a
        // web login URL carrying token, redirect and nickname.
        a.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE).edit()
                .putString("user_token_", "tok-anna-7f3a").putString("user_nickname", "bergfex").commit();
        // Pausing and resuming lets the screen pick up the stored login before the drawer is
        // opened again.
        controller.pause().resume();
        openDrawer();
        tap("Angemeldet als bergfex");
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertTrue(profile.getDataString(), profile.getDataString().contains("auth/weblogin?auth_token=tok-anna-7f3a&redirect=profile&login=bergfex"));
    }

    @Test
    public void searchRowStartsSearchOrAsksForTerm() throws Exception {
        start();
        openDrawer();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Child 0 of the drawer list is the search row.
        SearchView search = rv.getChildAt(0).findViewById(R.id.searchviewtop);
        search.setIconified(false);
        // Submitting a term opens CategoryActivity in "search" mode with that term.
        search.setQuery("Landtag", true);
        Intent cat = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals("search", cat.getStringExtra("category"));
        assertEquals("Landtag", cat.getStringExtra("search"));

        // SearchView never submits an empty field itself, so the row's listener is called as it would be
        Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        listener.setAccessible(true);
        search.setQuery("", false);
        ((SearchView.OnQueryTextListener) listener.get(search)).onQueryTextSubmit("");
        // An empty term shows a toast and starts no activity.
        assertEquals("Bitte gib einen Suchbegriff ein!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shortcutButtonsShowThenScrollAndBackGoesHomeThenLeaves() {
        start();
        // The traffic shortcut selects Service child 2, the same selection as the drawer's Verkehr
        // entry.
        a.findViewById(R.id.btn_shortlink_verkehr).performClick();
        Fragment traffic = shown();
        assertTrue(traffic instanceof FragmentServiceTraffic);
        assertEquals(2, FragNavigationDrawer.getInstance().selectedGroup);
        assertEquals(2, FragNavigationDrawer.getInstance().selectedChild);
        WebView web = traffic.getView().findViewById(R.id.contentWebView);
        web.scrollTo(0, 400);
        // Tapping the shortcut of the fragment already shown keeps the same instance and scrolls
        // its WebView back to 0.
        a.findViewById(R.id.btn_shortlink_verkehr).performClick();
        assertSame(traffic, shown());
        assertEquals(0, web.getScrollY());

        a.findViewById(R.id.btn_shortlink_weather).performClick();
        Fragment weather = shown();
        assertTrue(weather instanceof FragmentServiceWeather);
        web = weather.getView().findViewById(R.id.contentWebView);
        web.scrollTo(0, 400);
        a.findViewById(R.id.btn_shortlink_weather).performClick();
        assertSame(weather, shown());
        assertEquals(0, web.getScrollY());

        a.findViewById(R.id.btn_shortlink_newsticker).performClick();
        assertTrue(shown() instanceof FragmentNewsticker);
        assertEquals(3, FragNavigationDrawer.getInstance().selectedGroup);
        // The first newsticker tap shows the fragment without a dialog; the second opens a picker
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btn_shortlink_newsticker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != null && picker.isShowing());
        picker.dismiss();

        // back: closes the drawer, then goes home, then leaves
        openDrawer();
        // Back first closes an open drawer, then returns from a non-home fragment to home with
        // group 1, and from home finishes the activity.
        a.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.END));
        assertTrue(shown() instanceof FragmentNewsticker);
        a.onBackPressed();
        assertTrue(shown() instanceof FragMainScreen);
        assertEquals(1, FragNavigationDrawer.getInstance().selectedGroup);

        // home: a second tap keeps the loaded feed (it only scrolls it to the top)
        ListView list = FragMainScreen.getInstance().getView().findViewById(R.id.listview_main);
        // Waits for more than 20 feed rows so the check below compares loaded content; item 1 must
        // be the same object after the home tap.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        Object top = list.getAdapter().getItem(1);
        a.findViewById(R.id.btn_home).performClick();
        assertSame(FragMainScreen.getInstance(), shown());
        assertSame(top, list.getAdapter().getItem(1));

        // From the home screen, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
