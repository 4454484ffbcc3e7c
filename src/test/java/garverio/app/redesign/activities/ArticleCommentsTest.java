/*
 * Drives the comment section of the article detail screen against the app's test backend, reusing
 * the static helpers of ArticleDetailActivityTest to open and render an article, lay out list rows
 * and read row types and comment ids from the adapter. The tests cover sort buttons that reload
 * and highlight, votes that update counts, rows that start reply, profile and posting screens, the
 * prompt for an article without comments, paging after a sort, and how a recommendation reply
 * fills its slots. Recommendation replies are injected by creating the activity's own reply
 * handler reflectively and calling its onSuccess with a hand-built JSON array.
 * NewsApiSetting.reset() after each test keeps one test's votes out of the next.
 */
package garverio.app.redesign.activities;

import static garverio.app.redesign.activities.ArticleDetailActivityTest.commentIds;
import static garverio.app.redesign.activities.ArticleDetailActivityTest.id;
import static garverio.app.redesign.activities.ArticleDetailActivityTest.indexOf;
import static garverio.app.redesign.activities.ArticleDetailActivityTest.openRendered;
import static garverio.app.redesign.activities.ArticleDetailActivityTest.row;
import static garverio.app.redesign.activities.ArticleDetailActivityTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.comments.PostCommentActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.ProfileItem;
import garverio.app.utils.NewsApiSetting;

public class ArticleCommentsTest extends AppTestSupport {

    @After
    public void freshData() {
        // Votes change the stand-in's counts.
        NewsApiSetting.reset();
    }

    /**
     * Comment rows follow the comment header in the same order commentIds reports them, so the
     * position is header index + 1 + the comment's index. For example, a header at 20 and 910 as
     * the third comment gives position 23; row then lays that position out so its view exists.
     */
    private static View commentRow(ArticleDetailActivity a, int commentID) {
        int pos = indexOf(a, "article_commentheader") + 1 + commentIds(a).indexOf(commentID);
        return row(a.listView, pos);
    }

    @Test
    public void sortButtonsReloadInTheirOrderAndColourTheChosenOne() {
        // The initial order is the same as the "newest" order restored at the end, which starts
        // with 912.
        ArticleDetailActivity a = openRendered(id(4136));
        assertEquals(912, (int) commentIds(a).get(0));
        int red = a.getResources().getColor(R.color.stnews_red);
        View header = row(a.listView, indexOf(a, "article_commentheader"));
        TextView best = header.findViewById(R.id.relevance_comment);
        TextView newest = header.findViewById(R.id.latest_comment);
        TextView oldest = header.findViewById(R.id.oldest_comment);

        best.performClick();
        // Waits for a full first page of at least ten rows whose first id matches the new order;
        // checking the size as well avoids accepting a list that is only partly rebuilt.
        waitUntil(() -> commentIds(a).size() >= 10 && commentIds(a).get(0) == 903);
        assertEquals(red, best.getCurrentTextColor());
        assertTrue(newest.getCurrentTextColor() != red && oldest.getCurrentTextColor() != red);

        oldest.performClick();
        waitUntil(() -> commentIds(a).size() >= 10 && commentIds(a).get(0) == 901);
        assertEquals(red, oldest.getCurrentTextColor());
        assertTrue(best.getCurrentTextColor() != red && newest.getCurrentTextColor() != red);

        newest.performClick();
        waitUntil(() -> commentIds(a).size() >= 10 && commentIds(a).get(0) == 912);
        assertEquals(red, newest.getCurrentTextColor());
        // A reload starts again below the header: no row appears twice.
        List<Integer> ids = commentIds(a);
        assertEquals(ids.size(), new HashSet<>(ids).size());
        // The header's ArticleItem keeps the total of 13 after the reloads, even though a reload
        // shows only the first page.
        assertEquals(13, ((ArticleItem) a.adapter.getItem(indexOf(a, "article_commentheader"))).commentsCount);
    }

    @Test
    public void votesShowNewCountsAndRowsOpenReplyPostingAndProfiles() {
        ArticleDetailActivity a = openRendered(id(4136));
        View c910 = commentRow(a, 910);
        assertEquals("6", ((TextView) c910.findViewById(R.id.comment_like_count)).getText().toString());
        c910.findViewById(R.id.comment_like_click).performClick();
        // The vote request completes asynchronously, so the test polls the same row view until its
        // count goes from 6 to 7.
        waitUntil(() -> ((TextView) c910.findViewById(R.id.comment_like_count)).getText().toString().equals("7"));

        View c908 = commentRow(a, 908);
        assertEquals("-3", ((TextView) c908.findViewById(R.id.comment_dislike_count)).getText().toString());
        c908.findViewById(R.id.comment_dislike_click).performClick();
        // Dislike counts are shown as negative numbers, so one more dislike turns -3 into -4.
        waitUntil(() -> ((TextView) c908.findViewById(R.id.comment_dislike_count)).getText().toString().equals("-4"));

        // Reply to a reply: the parent is the thread's first comment, its author is prefilled.
        View c905 = commentRow(a, 905);
        c905.findViewById(R.id.reply_content).performClick();
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(4136, reply.getIntExtra("id", 0));
        // Comment 905 belongs to the thread that 904 opens, so the new post targets 904 and not
        // 905.
        assertEquals(904, reply.getIntExtra("comment_id", 0));
        assertEquals("@bergfex ", reply.getStringExtra("text"));

        // The name and the avatar both open the author's profile: comment 910 belongs to user 103
        // and comment 906 to user 104.
        commentRow(a, 910).findViewById(R.id.user_name).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(103, ((ProfileItem) profile.getSerializableExtra("item")).userID);
        commentRow(a, 906).findViewById(R.id.comments_user_avatar).performClick();
        assertEquals(104, ((ProfileItem) shadowOf(a).getNextStartedActivity().getSerializableExtra("item")).userID);

        int header = indexOf(a, "article_commentheader");
        // A tap on the comment header starts a top-level post, with comment_id 0 and needsLogin
        // set.
        a.listView.performItemClick(row(a.listView, header), header, 0);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(0, post.getIntExtra("comment_id", -1));
        assertTrue(post.getBooleanExtra("needsLogin", false));
    }

    @Test
    public void articleWithoutCommentsShowsPromptThatOpensPosting() {
        ArticleDetailActivity a = openRendered(id(4132));
        // Laying out the last row starts the next page request; for this article it yields the
        // info prompt instead of comment rows.
        row(a.listView, a.adapter.getCount() - 1);
        waitUntil(() -> indexOf(a, "infotext") > 0);
        assertFalse(types(a).contains("reloaditem"));
        int info = indexOf(a, "infotext");
        View prompt = row(a.listView, info);
        assertTrue(((TextView) prompt.findViewById(R.id.info_textview)).getText().toString().contains("noch niemand kommentiert"));
        a.listView.performItemClick(prompt, info, 0);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4132, post.getIntExtra("id", 0));
        // No further paging once the server reported no comments.
        row(a.listView, a.adapter.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second end-of-list layout still leaves exactly one prompt and starts no activity.
        assertEquals(1, types(a).stream().filter("infotext"::equals).count());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The recommendation service's reply handler, as loadPlista creates it (the service cannot be reached here). */
    private static JsonHttpResponseHandler plistaHandler(ArticleDetailActivity a) throws Exception {
        // Anonymous inner classes of the activity are named with "$" and a running number; numbers
        // that don't exist are skipped, and the first handler class that declares the JSONArray
        // variant of onSuccess is taken.
        for (int n = 1; n < 40; n++) {
            Class<?> k;
            try {
                k = Class.forName(ArticleDetailActivity.class.getName() + "$" + n);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (JsonHttpResponseHandler.class.isAssignableFrom(k)) {
                try {
                    k.getDeclaredMethod("onSuccess", int.class, Header[].class, JSONArray.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                // The activity passed as the only argument becomes the enclosing instance, so the
                // handler's onSuccess updates that screen.
                Constructor<?> c = k.getDeclaredConstructors()[0];
                c.setAccessible(true);
                return (JsonHttpResponseHandler) c.newInstance(a);
            }
        }
        // Reached when none of the numbered classes from 1 to 39 matches.
        throw new AssertionError("no recommendation handler");
    }

    @Test
    public void recommendationsFillSixSlotsWithAdsSecondAndSixthBeforeTheComments() throws Exception {
        ArticleDetailActivity a = openRendered(id(4135));
        JSONArray reply = new JSONArray();
        // Five articles with ids 4101 to 4105, each with its own tracking URL, then two entries of
        // type "pet" that count as ads.
        for (int i = 1; i <= 5; i++) {
            reply.put(new JSONObject().put("objectid", 4100 + i).put("url", "http://127.0.0.1/a" + i).put("title", "A" + i)
                    .put("tracking_url", "http://127.0.0.1/t" + i).put("created_at", 1500000000));
        }
        reply.put(new JSONObject().put("type", "pet").put("url", "http://127.0.0.1/ad1").put("title", "Ad1"));
        reply.put(new JSONObject().put("type", "pet").put("url", "http://127.0.0.1/ad2").put("title", "Ad2"));
        plistaHandler(a).onSuccess(200, null, reply);

        StringBuilder order = new StringBuilder();
        for (ArticleItem p : a.plistaItems) order.append(p.articleTitle).append(' ');
        // Ads take the second and sixth of six slots and articles fill the other four in reply
        // order, so A5 is left out.
        assertEquals("A1 Ad1 A2 A3 A4 Ad2 ", order.toString());
        List<String> block = types(a);
        int h = block.indexOf("article_commentheader");
        // The ten rows before the comment header are a spacer, the section header, the six
        // recommendations, the closing row and another spacer.
        assertEquals(List.of("spacer_small", "header", "newsitem_small", "newsitem_small", "newsitem_small", "newsitem_small",
                "newsitem_small", "newsitem_small", "article_plista_bottom", "spacer_small"), block.subList(h - 10, h));
        // Slot 1 holds Ad1, so its item carries the ad flag.
        assertTrue(a.plistaItems.get(1).plistaAd);

        // Two articles and no ads leave the list short, without empty slots.
        ArticleDetailActivity b = openRendered(id(4134));
        // With only two articles and no ads the list holds two items; the ad slots are not padded
        // with empty ones.
        plistaHandler(b).onSuccess(200, null, new JSONArray().put(reply.get(0)).put(reply.get(1)));
        assertEquals(2, b.plistaItems.size());
        assertEquals(4101, b.plistaItems.get(0).articleID);
    }

    @Test
    public void reloadAfterTheLastPageStartsPagingAgainAndPagingSkipsNoComment() {
        ArticleDetailActivity a = openRendered(id(4136));
        // Paging at the end loads the last three of 13 comments, after which the reload row is
        // gone.
        row(a.listView, a.adapter.getCount() - 1);
        waitUntil(() -> commentIds(a).size() == 13);
        assertFalse(types(a).contains("reloaditem"));

        // Sorting after the end of paging: first page again, then paging resumes after its last row.
        View header = row(a.listView, indexOf(a, "article_commentheader"));
        header.findViewById(R.id.oldest_comment).performClick();
        // A sort loads only the first page of ten again and puts the reload row back at the end of
        // the list.
        waitUntil(() -> types(a).get(types(a).size() - 1).equals("reloaditem") && commentIds(a).size() == 10);
        assertEquals(901, (int) commentIds(a).get(0));
        row(a.listView, a.adapter.getCount() - 1);
        waitUntil(() -> commentIds(a).size() == 13);
        // Thirteen distinct ids show that paging resumed after the tenth row without repeating or
        // skipping a comment.
        assertEquals(13, new HashSet<>(commentIds(a)).size());
        // Oldest first: 912 and its reply 913 close the list.
        assertEquals(List.of(912, 913), commentIds(a).subList(11, 13));
    }
}
