/*
 * Tests for CommentItem and ProfileItem parsing on JSON built by the comment and profile helpers.
 * They check that the item type follows the parent id, that the user's state icon is mapped to a
 * drawable with status_neuling as the fallback, that missing optional fields come back null, and
 * that a missing required field makes the parser return null. List parsing drops entries that fail
 * and keeps the others in order.
 */
package garverio.app.redesign.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garverio.app.R;

@RunWith(RobolectricTestRunner.class)
public class CommentParsingTest {

    /**
     * Application context handed to every parse call.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * Builds a complete comment with all fields present. A parent of 0 marks a top-level comment,
     * and the tests remove or replace keys to produce the broken variants.
     */
    private static JSONObject comment(int id, int parent, String icon) throws Exception {
        return new JSONObject().put("type", "comment").put("id", id).put("post_id", 4136).put("date", "1. Mai 2024 | 10:00")
                .put("content", "Text " + id).put("vote_up", 3).put("vote_down", -1).put("parent", parent)
                .put("user", new JSONObject().put("name", "bergfex").put("id", 101).put("url", "http://127.0.0.1/profil/bergfex/")
                        .put("state", "Stammgast").put("state_icon", icon));
    }

    @Test
    public void commentsParseRepliesOptionalAndRequiredFieldsAndStateIcons() throws Exception {
        CommentItem top = (CommentItem) CommentItem.parseItem(comment(901, 0, "stammgast"), c);
        assertEquals("comment", top.type);
        // Parent 0 gives type "comment", while parent 904 below gives "subcomment".
        assertEquals(0, top.parentID);
        assertEquals(R.drawable.status_stammgast, top.userStateIcon);
        assertNull(top.imageUrl);
        assertNull(top.userAvatar);
        assertNull(top.articleTitle);
        // vote_down is kept as the negative value it was sent with.
        assertEquals(-1, top.voteDown);

        CommentItem reply = (CommentItem) CommentItem.parseItem(comment(905, 904, "experte").put("image", "http://127.0.0.1/uploads/a.jpg"), c);
        assertEquals("subcomment", reply.type);
        assertEquals(904, reply.parentID);
        assertEquals(R.drawable.status_experte, reply.userStateIcon);
        assertEquals("http://127.0.0.1/uploads/a.jpg", reply.imageUrl);

        // An unknown rank keeps the default icon instead of none.
        assertEquals(R.drawable.status_neuling, ((CommentItem) CommentItem.parseItem(comment(1, 0, "unbekannt"), c)).userStateIcon);
        // Covers the case where state_icon is missing altogether, not just unknown.
        JSONObject noIcon = comment(2, 0, "x");
        noIcon.getJSONObject("user").remove("state_icon");
        assertEquals(R.drawable.status_neuling, ((CommentItem) CommentItem.parseItem(noIcon, c)).userStateIcon);

        JSONObject noVotes = comment(3, 0, "neuling");
        noVotes.remove("vote_up");
        JSONObject noUser = comment(4, 0, "neuling");
        noUser.remove("user");
        JSONObject noType = comment(5, 0, "neuling");
        noType.remove("type");
        // Removing vote_up, user or type makes the whole comment null. A type of "umfrage" is also
        // rejected, while "werbung" yields an AdItem.
        assertNull(CommentItem.parseItem(noVotes, c));
        assertNull(CommentItem.parseItem(noUser, c));
        assertNull(CommentItem.parseItem(noType, c));
        assertNull(CommentItem.parseItem(comment(6, 0, "neuling").put("type", "umfrage"), c));
        assertTrue(CommentItem.parseItem(new JSONObject().put("type", "werbung").put("adUnitID", "/1/x"), c) instanceof AdItem);

        // Of three entries, the one without vote_up is dropped; order is kept, so the reply to 7
        // lands at index 1.
        ArrayList<MainItem> list = CommentItem.parseItems(new JSONArray().put(comment(7, 0, "neuling")).put(noVotes).put(comment(8, 7, "neuling")), c);
        assertEquals(2, list.size());
        assertEquals("subcomment", list.get(1).type);
    }

    /**
     * Profile whose second comment has only a type, so that comment must fail to parse.
     */
    private static JSONObject profile(String icon) throws Exception {
        JSONObject state = new JSONObject().put("name", "Legende").put("icon", icon).put("dislikecount", 4)
                .put("likecount", 70).put("totalcomments", 41).put("tonextrang", 0);
        return new JSONObject().put("info", new JSONObject().put("name", "bergfex").put("id", 101).put("state", state))
                .put("comments", new JSONArray().put(comment(901, 0, "legende").put("post_title", "Titel")).put(new JSONObject().put("type", "comment")))
                .put("permalink", "http://127.0.0.1/profil/bergfex/");
    }

    @Test
    public void profilesParseStatsCommentsMissingFieldsAndStateIcons() throws Exception {
        ProfileItem p = (ProfileItem) ProfileItem.parseItem(profile("legende"), c);
        assertEquals("profile", p.type);
        assertEquals(R.drawable.status_legende, p.userStateIcon);
        assertEquals(41, p.stateTotalComments);
        assertEquals(70, p.stateLikeCount);
        assertEquals(4, p.stateDislikeCount);
        assertNull(p.userAvatar);
        assertNull(p.userCover);
        // The broken second comment is dropped, the first keeps its article title.
        assertEquals(1, p.commentItems.size());
        assertEquals("Titel", ((CommentItem) p.commentItems.get(0)).articleTitle);

        // An unknown icon name such as "gold" falls back to status_neuling.
        assertEquals(R.drawable.status_neuling, ((ProfileItem) ProfileItem.parseItem(profile("gold"), c)).userStateIcon);

        JSONObject noCounter = profile("legende");
        noCounter.getJSONObject("info").getJSONObject("state").remove("tonextrang");
        // A missing tonextrang, or a missing info object, makes the whole profile null.
        assertNull(ProfileItem.parseItem(noCounter, c));
        JSONObject noInfo = profile("legende");
        noInfo.remove("info");
        assertNull(ProfileItem.parseItem(noInfo, c));
        JSONObject noComments = profile("legende");
        noComments.remove("comments");
        // Without a comments key the profile still parses, but commentItems is null rather than an
        // empty list.
        assertNull(((ProfileItem) ProfileItem.parseItem(noComments, c)).commentItems);
    }
}
