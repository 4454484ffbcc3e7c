/*
 * Checks that a stored login shows up in the drawer, the article's comment header and the comment
 * form. The helpers write the login straight into the "stnews_settings" preferences, lay out a
 * RecyclerView or ListView at a fixed size so that its rows exist, and find rows by text or item
 * type. Pausing and resuming an activity is used to make it read the login again.
 */
package garverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garverio.app.comments.PostCommentActivity;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;

/** The login state is shown wherever the code reads it: drawer, article comment header, comment form. */
public class LoginStateTest extends AppTestSupport {

    /** Stores a login as LoginActivity does after a good reply. */
    public static void storeLogin(Context ctx, String token, String nickname) {
        // commit writes synchronously, so the next activity that reads these keys sees them at
        // once.
        ctx.getSharedPreferences("stnews_settings", 0).edit().putString("user_token_", token).putString("user_nickname", nickname).commit();
    }

    /** Lays out the drawer's list and taps the row with the given text. */
    public static void clickDrawerEntry(Activity main, String text) {
        View row = drawerRow(main, text);
        assertNotNull(text, row);
        row.findViewById(R.id.parent_layout).performClick();
    }

    private static View drawerRow(Activity main, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Robolectric does no layout by itself, so the list is measured and laid out at 600 by
        // 5000 pixels to create its child rows. Rows beyond that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows with an android.R.id.text1 child are compared, and their text must match
            // exactly.
            TextView t = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void drawerEntryShowsNickname() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        clickDrawerEntry(main, "Anmelden");
        // Logged out, the entry "Anmelden" starts LoginActivity. That intent is taken from the
        // shadow and built into a running activity.
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("lisa.mair@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("Schlern99");
        shadowOf(login).clickMenuItem(R.id.action_login);
        // The login reply arrives asynchronously, and the activity finishing marks a completed
        // login.
        waitUntil(login::isFinishing);

        // Pause and resume let MainActivity read the stored login again before the drawer is
        // searched for the nickname entry.
        controller.pause().resume();
        clickDrawerEntry(main, "Angemeldet als schlernblick");
        // Logged in, the entry opens the own profile page.
        assertEquals("tok-lisa-91be", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("auth_token"));
    }

    /** Position of the article's comment header row. */
    private static int headerPosition(ListView lv) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((MainItem) lv.getAdapter().getItem(i)).type.equals("article_commentheader")) return i;
        }
        // -1 means the header row has not been added yet. The test polls until the position is at
        // least 0.
        return -1;
    }

    /** Lays out the article list at its comment header and returns that row. */
    private static View commentHeader(ListView lv) {
        int pos = headerPosition(lv);
        lv.setSelection(pos);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // getChildAt counts from the first visible position. With the header at position 5 and row
        // 5 shown first, it is child 0.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    @Test
    public void articleCommentHeaderAndCommentFormShowNickname() {
        ArticleItem item = new ArticleItem();
        item.articleID = 4136;
        // The item travels as a serializable extra under the key "item" and carries only the id
        // 4136.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("item", item);
        ActivityController<ArticleDetailActivity> controller = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        ArticleDetailActivity article = controller.get();
        ListView lv = (ListView) article.findViewById(R.id.listview_article);
        // The comment header follows once the article's WebView reports its page done: play the renderer.
        waitUntil(() -> lv.getAdapter().getCount() >= 2);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Row 1 is taken as the row holding the article WebView. Calling onPageFinished on its
        // client by hand stands in for a renderer finishing the page.
        WebView web = (WebView) lv.getChildAt(1).findViewById(R.id.article_web_content);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        waitUntil(() -> headerPosition(lv) >= 0);
        TextView state = (TextView) commentHeader(lv).findViewById(R.id.user_login_state);
        assertEquals("Du musst angemeldet sein um einen Kommentar oder eine Antwort schreiben zu können.", state.getText().toString());

        storeLogin(article, "tok-thomas-55e0", "radler77");
        // The login is stored in the running activity's preferences. Pause and resume then refresh
        // the header text.
        controller.pause().resume();
        View header = commentHeader(lv);
        assertEquals("Du bist angemeldet als: radler77", ((TextView) header.findViewById(R.id.user_login_state)).getText().toString());

        // Clicking the header row starts PostCommentActivity, which is then built from that intent
        // to check its labels and hint.
        lv.performItemClick(header, headerPosition(lv), 0);
        Intent post = shadowOf(article).getNextStartedActivity();
        PostCommentActivity form = Robolectric.buildActivity(PostCommentActivity.class, post).setup().get();
        assertEquals("Angemeldet als:", ((TextView) form.findViewById(R.id.firstRowLogin)).getText().toString());
        assertEquals("radler77", ((TextView) form.findViewById(R.id.secondRowLogin)).getText().toString());
        assertEquals("Kommentiere als radler77", ((EditText) form.findViewById(R.id.comment)).getHint().toString());
    }
}
