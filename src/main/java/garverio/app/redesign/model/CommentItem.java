/*
 * Parses comment JSON into list entries. parseItems keeps each non-null result of parseItem, which
 * branches on the required "type" key. "werbung" goes to AdItem.parseItem, "comment" builds a
 * CommentItem, and any other type yields null. The Context is used only to turn the user's status
 * icon name into a drawable resource id.
 */
package garverio.app.redesign.model;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.R;

public class CommentItem extends MainItem {

    // Comment Item
    public int articleID;
    public String articleTitle;
    /**
     * Filled from the comment's "id" key.
     */
    public int commnentID;
    public String dateText;
    public String content = "";
    public String imageUrl = null;
    public int voteUp = 0;
    public int voteDown = 0;
    /**
     * parseItem never sets voteCount, so it stays 0.
     */
    public int voteCount = 0;

    // User Data
    public int userID;
    public String userAvatar = null;
    public String userName;
    public String userState;
    public int userStateIcon;
    public String userUrl;

    // Parent
    public int parentID = 0;

    /**
     * Skips null results. A non-object entry or a null array throws, discarding earlier entries
     * and returning an empty list, never null.
     */
    public static ArrayList<MainItem> parseItems(JSONArray items, Context c) {
        try {
            ArrayList<MainItem> listItems = new ArrayList<MainItem>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                MainItem mainItem = CommentItem.parseItem(item, c);
                if (mainItem != null) {
                    listItems.add(mainItem);
                }
            }
            return listItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MainItem>();
    }

    /**
     * Required keys are id, date, content, vote_up and vote_down, plus user with name, id, url and
     * state. Any missing one makes the whole comment null.
     */
    public static MainItem parseItem(JSONObject item, Context c) {
        try {
            String type = item.getString("type");
            MainItem newItem = null;

            if (type.equals("werbung")) {
                AdItem ad = AdItem.parseItem(item);
                newItem = ad;
            } else if (type.equals("comment")) {

                CommentItem mainItem = new CommentItem();
                newItem = mainItem;
                if (item.has("post_id")) {
                    mainItem.articleID = item.getInt("post_id");
                }
                if (item.has("post_title")) {
                    mainItem.articleTitle = item.getString("post_title");
                }
                mainItem.type = "comment";
                mainItem.commnentID = item.getInt("id");
                mainItem.dateText = item.getString("date");
                mainItem.content = item.getString("content");
                mainItem.voteUp = item.getInt("vote_up");
                mainItem.voteDown = item.getInt("vote_down");

                JSONObject user = item.getJSONObject("user");
                mainItem.userName = user.getString("name");
                mainItem.userID = user.getInt("id");
                mainItem.userUrl = user.getString("url");
                mainItem.userState = user.getString("state");
                // Default icon; kept when the id lookup below finds no drawable (it returns 0).
                mainItem.userStateIcon = R.drawable.status_neuling;
                // The inner try keeps the default icon when "state_icon" is missing or the lookup
                // fails. For example, state_icon "x" looks up the drawable named "status_x".
                try {
                    Resources res = c.getResources();
                    int icon = res.getIdentifier("status_" + user.getString("state_icon"), "drawable", c.getPackageName());
                    if (icon != 0) {
                        mainItem.userStateIcon = icon;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item.has("parent")) {
                    mainItem.parentID = item.getInt("parent");
                }
                if (item.has("image")) {
                    mainItem.imageUrl = item.getString("image");
                }
                if (user.has("avatar")) {
                    mainItem.userAvatar = user.getString("avatar");
                }

                // This has to come after type is set to "comment" above, so that replies override
                // it.
                if (mainItem.parentID > 0) {
                    mainItem.type = "subcomment";
                }

            }
            return newItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
