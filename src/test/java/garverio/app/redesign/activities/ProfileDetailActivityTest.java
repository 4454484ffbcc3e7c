/*
 * Opens ProfileDetailActivity for user 101 with only the user id set and checks the header row,
 * the stats row with its icon spans, and the list of latest comments, whose rows open the
 * commented article. Rows are read through the row helper from ArticleDetailActivityTest, and the
 * test polls until the adapter holds more than two items.
 */
package garverio.app.redesign.activities;

import static garverio.app.redesign.activities.ArticleDetailActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.ProfileItem;
import garverio.app.utils.CustomTypefaceSpan;

public class ProfileDetailActivityTest extends AppTestSupport {

    @Test
    public void profileShowsHeaderStatsAndLastCommentsThatOpenTheirArticle() {
        // Started as Tools.showProfile does for a tap on a comment author.
        ProfileItem item = new ProfileItem();
        item.userID = 101;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class).putExtra("item", item);
        ProfileDetailActivity a = Robolectric.buildActivity(ProfileDetailActivity.class, i).setup().get();
        // More than two items means the comment section has started beyond the header and stats
        // rows.
        waitUntil(() -> a.adapter.getCount() > 2);

        View header = row(a.listView, 0);
        assertEquals("bergfex", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Experte", ((TextView) header.findViewById(R.id.comment_userstate_text)).getText().toString());
        ImageView icon = header.findViewById(R.id.comments_user_status);
        // getCreatedFromResId ties the status icon to the expected drawable resource rather than
        // only checking that some drawable is set.
        assertEquals(R.drawable.status_experte, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(header.findViewById(R.id.comments_user_avatar) != null);

        TextView stats = row(a.listView, 1).findViewById(R.id.profile_stats);
        // Each stat line is a glyph, a space and a count, and ends in a newline.
        assertEquals("\uf0e5 15\n\uf164 65\n\uf165 9\n", stats.getText().toString());
        Spanned spans = (Spanned) stats.getText();
        // Exactly three typeface spans, each one character long, so only the glyphs get the custom
        // typeface and the counts keep the normal font.
        assertEquals(3, spans.getSpans(0, spans.length(), CustomTypefaceSpan.class).length);
        for (CustomTypefaceSpan s : spans.getSpans(0, spans.length(), CustomTypefaceSpan.class)) {
            assertEquals(1, spans.getSpanEnd(s) - spans.getSpanStart(s));
        }

        assertEquals("Letzte Kommentare", ((ListHeaderItem) a.adapter.getItem(2)).headerTitle);
        CommentItem newest = (CommentItem) a.adapter.getItem(3);
        assertEquals("comment_profile", newest.type);
        View c = row(a.listView, 3);
        assertEquals(newest.articleTitle, ((TextView) c.findViewById(R.id.article_title)).getText().toString());
        // Clicking the first comment row must start ArticleDetailActivity with that comment's
        // article id.
        a.listView.performItemClick(c, 3, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(newest.articleID, ((ArticleItem) article.getSerializableExtra("item")).articleID);
        // Three leading rows (header, stats, section title) come before the comments, so the
        // profile shows 15 comments.
        assertEquals(15, a.adapter.getCount() - 3);
    }
}
