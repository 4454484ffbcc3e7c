/*
 * Turns feed JSON objects into list entries. parseItems walks an array and keeps each non-null
 * result of parseItem. parseItem returns an ArticleItem, or for type "werbung" whatever
 * AdItem.parseItem returns. Article fields are copied only when their key is present, so absent
 * keys leave the field defaults. Related items are parsed recursively through parseItems, and an
 * exception anywhere else in parseItem drops the whole item.
 */
package garverio.app.redesign.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import garverio.app.utils.Log;

public class ArticleItem extends MainItem {

    // Article
    public String articleType = "article";
    public String articleTitle;
    public String articleSubtitle;
    public int articleID;
    /**
     * Filled from the integer "time" key; 0 when absent.
     */
    public int articleDateInt;
    public String articleDate;
    public String url;

    // Images
    public String imageSwipeThumb;
    public String imageTeaserMedium;
    public String imageTeaserSmall;
    public String imageThumbLarge;
    public String imageThumbSmall;
    /**
     * Stays null when "images" is absent or empty.
     */
    public ArrayList<ImageItem> articleImages = null;

    // Category
    public int categoryID;
    public int categoryColor;
    public int categoryTextColor = Color.WHITE;
    public String categoryName;
    public boolean showCategory = true;

    // Misc
    public int commentsCount;
    public String permalink;
    public boolean isUpdate;
    public boolean isLive;
    public float rotation;
    /**
     * Id of the comment to jump to once the article is open; 0 for none.
     */
    public int commentScroll = 0;
    /**
     * Keeps the row invisible until the article's web view has loaded.
     */
    public boolean hidden = false;

    // Supplemental Data
    public String articleHTML;
    /**
     * Stays null unless "related" parses; a failure there is caught on its own and leaves the rest
     * of the article intact.
     */
    public ArrayList<MainItem> relatedItems = null;

    // Plista
    public boolean plistaAd;
	public String plistaTracking;

    // video url
    public boolean hasVideo = false;
    public String videoURL;
    /**
     * parseItem never sets videoID; only hasVideo and videoURL come from the "video" object.
     */
    public int videoID = 0;

    /**
     * Returns null when any required nested key is missing or has the wrong type. Missing optional
     * top-level keys are simply skipped.
     */
    public static MainItem parseItem(JSONObject item) {
        try {
            ArticleItem mainItem = new ArticleItem();
            MainItem newItem = mainItem;

            String type = "article";
            if (item.has("type")) {
                type = item.getString("type");
            }

            Log.v("breakdev", "video: check");

            // This runs before the type check, so a "werbung" item also fills this ArticleItem,
            // which is then discarded for the AdItem. A "video" object without "url" throws and
            // loses the whole item.
            if (item.has("video")) {
                String url = item.getJSONObject("video").getString("url");
                Log.v("breakdev", "video: has url = " + url);
                mainItem.hasVideo = true;
                mainItem.videoURL = url;
            }

            // AdItem.parseItem can return null; that null is returned here and parseItems skips
            // it.
            if (type.equals("werbung")) {
                newItem = AdItem.parseItem(item);
            } else {
                if (item.has("title")) {
                    mainItem.articleTitle = item.getString("title");
                }
                if (item.has("date")) {
                    mainItem.articleDate = item.getString("date");
                }
                if (item.has("subtitle")) {
                    mainItem.articleSubtitle = item.getString("subtitle");
                }
                if (item.has("image")) {
                    // "image" is either a plain string, stored only as imageSwipeThumb, or an
                    // object with up to four named sizes.
                    if (item.get("image") instanceof String) {
                        mainItem.imageSwipeThumb = item.getString("image");
                    } else {
                        JSONObject images = item.getJSONObject("image");
                        if (images.has("teaser_medium")) {
                            mainItem.imageTeaserMedium = images.getString("teaser_medium");
                        }
                        if (images.has("teaser_small")) {
                            mainItem.imageTeaserSmall = images.getString("teaser_small");
                        }
                        if (images.has("large")) {
                            mainItem.imageThumbLarge = images.getString("large");
                        }
                        if (images.has("small")) {
                            mainItem.imageThumbSmall = images.getString("small");
                        }
                    }
                }
                if (item.has("images") && item.getJSONArray("images").length() > 0) {
                    mainItem.articleImages = new ArrayList<ImageItem>();
                    JSONArray jsonImages = item.getJSONArray("images");
                    // Each image needs caption, ratio and url; one missing key throws and loses
                    // the whole article, not just that image.
                    for (int i = 0; i < jsonImages.length(); i++) {
                        JSONObject tmp = jsonImages.getJSONObject(i);
                        ImageItem img = new ImageItem();
                        img.caption = tmp.getString("caption");
                        img.ratio = tmp.getDouble("ratio");
                        img.url = tmp.getString("url");
                        mainItem.articleImages.add(img);
                        // This relies on hasVideo being set above, so the video check has to stay
                        // before this loop.
                        if(i == 0 && mainItem.hasVideo) { break; } // only one item for media
                    }
                }
                if (item.has("permalink")) {
                    mainItem.permalink = item.getString("permalink");
                }
                if (item.has("comments")) {
                    mainItem.commentsCount = item.getInt("comments");
                }
                if (item.has("category")) {
                    // name, color and id are required once "category" exists. Color.parseColor
                    // throws on an unrecognised color string, which the outer catch turns into a
                    // null item.
                    JSONObject jsonCat = item.getJSONObject("category");
                    mainItem.categoryName = jsonCat.getString("name");
                    mainItem.categoryColor = Color.parseColor(jsonCat.getString("color"));
                    mainItem.categoryID = jsonCat.getInt("id");
                    if (jsonCat.has("hideCategory")) {
                        // A true "hideCategory" gives showCategory false; without the key the
                        // default true is kept.
                        mainItem.showCategory = !jsonCat.getBoolean("hideCategory");
                    }
                    if (jsonCat.has("text_color")) {
                        mainItem.categoryTextColor = Color.parseColor(jsonCat.getString("text_color"));
                    }
                }
                if (item.has("link")) {
                    JSONObject jsonLink = item.getJSONObject("link");
                    // "type" is required inside "link", while id and url are optional.
                    mainItem.articleType = jsonLink.getString("type");
                    if (jsonLink.has("id")) {
                        mainItem.articleID = jsonLink.getInt("id");
                    }
                    if (jsonLink.has("url")) {
                        mainItem.url = jsonLink.getString("url");
                    }
                }
                // Both flags only ever switch on; a false value leaves the default false.
                if (item.has("update") && item.getBoolean("update")) {
                    mainItem.isUpdate = true;
                }
                if (item.has("live") && item.getBoolean("live")) {
                    mainItem.isLive = true;
                }
                if (item.has("html")) {
                    mainItem.articleHTML = item.getString("html");
                }
                if (item.has("time")) {
                    mainItem.articleDateInt = item.getInt("time");
                }
                if (item.has("related")) {
					// This has its own try so that a bad related array costs only relatedItems.
					try {
						JSONArray relJson = item.getJSONArray("related");
						mainItem.relatedItems = ArticleItem.parseItems(relJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                // nextInt(7) gives 0 to 6, and subtracting 3 gives a whole-number rotation from -3
                // to 3. For example, 0 maps to -3 and 6 maps to 3.
                mainItem.rotation = (float)(new Random().nextInt(7) - 3);
            }
            return newItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. Entries whose parse returns null are skipped. A non-object entry, or a
     * null array, throws, discarding everything parsed so far and returning an empty list.
     */
    public static ArrayList<MainItem> parseItems(JSONArray items) {
        try {
            ArrayList<MainItem> listItems = new ArrayList<MainItem>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                MainItem mainItem = ArticleItem.parseItem(item);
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

}
