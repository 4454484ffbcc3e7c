/*
 * Builds a user profile entry from a JSON object. The object holds an "info" object with a nested
 * "state" object, plus optional comments and permalink. The comments array goes to
 * CommentItem.parseItems with the same Context, so the profile carries its own comment list. A
 * missing required info or state field makes parseItem return null.
 */
package garverio.app.redesign.model;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.R;

public class ProfileItem extends MainItem {

    // User Data
    public int userID;
    public String userAvatar = null;
    public String userCover = null;
    public String userName;
    public String userState;
    public int userStateIcon;

    // User Stats
    public int stateDislikeCount;
    public int stateLikeCount;
    public int stateTotalComments;
    /**
     * Filled from the "tonextrang" key of the state object.
     */
    public int stateNextRang;

    public String permalink;

    /**
     * Null when there is no "comments" key. It holds an empty list when the array can't be parsed,
     * since CommentItem.parseItems never returns null.
     */
    public ArrayList<MainItem> commentItems = null;

    /**
     * Required keys are info, info.state, the name and id, state.name and the four state counts.
     * The icon, avatar, cover, comments and permalink are optional.
     */
    public static MainItem parseItem(JSONObject item, Context c) {
        try {
            JSONObject infoObj = item.getJSONObject("info");
            JSONObject stateObj = infoObj.getJSONObject("state");

            ProfileItem mainItem = new ProfileItem();

            mainItem.type = "profile";

            mainItem.userName = infoObj.getString("name");
            mainItem.userID = infoObj.getInt("id");
            mainItem.userState = stateObj.getString("name");

            // Fallback icon; kept when the lookup below finds no drawable for the name (it yields 0).
            mainItem.userStateIcon = R.drawable.status_neuling;
            // The inner try keeps the fallback icon when the state has no "icon" key or the lookup
            // throws, and the profile still parses.
            try {
                Resources res = c.getResources();
                int icon = res.getIdentifier("status_" + stateObj.getString("icon"), "drawable", c.getPackageName());
                if (icon != 0) {
                    mainItem.userStateIcon = icon;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (infoObj.has("avatar")) {
                mainItem.userAvatar = infoObj.getString("avatar");
            }
            if (infoObj.has("cover")) {
                mainItem.userCover = infoObj.getString("cover");
            }

            mainItem.stateDislikeCount = stateObj.getInt("dislikecount");
            mainItem.stateLikeCount = stateObj.getInt("likecount");
            mainItem.stateTotalComments = stateObj.getInt("totalcomments");
            mainItem.stateNextRang = stateObj.getInt("tonextrang");

            if (item.has("comments")) {
                JSONArray jsonComments = item.getJSONArray("comments");
                mainItem.commentItems = CommentItem.parseItems(jsonComments, c);
            }

            if (item.has("permalink")) {
                mainItem.permalink = item.getString("permalink");
            }

            return mainItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
