/*
 * Builds an ad list entry from one JSON object, with type "werbung". The ad unit id is required.
 * Sizes fall back to three fixed sizes when they can't be read. Optional targeting params become a
 * Bundle that maps each key to a list of strings.
 */
package garverio.app.redesign.model;

import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItem extends MainItem {

    // Ad Item
    public String adUnitID;
    public AdSize[] sizes;
    public Bundle params;

    /**
     * Returns null only when "adUnitID" is missing or can't be read as a string. Every later
     * failure is absorbed, so a non-null AdItem always comes back once the id is read.
     */
    public static AdItem parseItem(JSONObject item) {
        AdItem ad = new AdItem();
        ad.type = "werbung";

        // required adUnitID
        try {
            ad.adUnitID = item.getString("adUnitID");
        } catch (Exception e) {
            return null;
        }

        // sizes, with default values if missing or invalid
        AdSize[] sizes;
        try {
            JSONArray adSizes = item.getJSONArray("sizes");
            sizes = new AdSize[adSizes.length()];
            for (int c = 0; c < adSizes.length(); c++) {
                JSONObject singleSize = adSizes.getJSONObject(c);
                sizes[c] = new AdSize(singleSize.getInt("width"), singleSize.getInt("height"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the block above drops every size read before it and uses the three
            // defaults instead. Such failures include a missing key, a non-object entry, or a
            // missing width or height. An empty "sizes" array does not throw, so it gives a
            // zero-length array rather than the defaults.
            sizes = new AdSize[3];
            sizes[0] = new AdSize(320, 100);
            sizes[1] = new AdSize(320, 50);
            sizes[2] = new AdSize(300, 250);
        }
        ad.sizes = sizes;

        // optional params
        JSONObject params = null;
        try {
            if (item.has("params")) {
                params = item.getJSONObject("params");
            }
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        // An absent, non-object or empty params object leaves ad.params null.
        if (params != null && params.length() > 0) {
            try {
                Bundle b = new Bundle();
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Each key gets its own list. A string value gives a one-element list and an
                    // array gives its elements in order. Any other value type still stores an
                    // empty list. For example, {"k":"a","t":["x","y"]} gives k→[a] and t→[x,y].
                    ArrayList<String> tags = new ArrayList<String>();
                    Object value = params.get(key);
                    if (value instanceof String) {
                        tags.add((String)value);
                    } else if (value instanceof JSONArray) {
                        for(int index=0;index<((JSONArray) value).length();index++)
                        {
                            String tag = ((JSONArray)value).getString(index);
                            if (tag instanceof String) {
                                tags.add(tag);
                            }
                        }
                    }
                    b.putStringArrayList(key, tags);
                }
                // The bundle is assigned only after every key converts; if any step throws, params
                // stays null but the ad is still returned.
                ad.params = b;
            } catch (Exception e) {
            }
        }

        return ad;
    }

}
