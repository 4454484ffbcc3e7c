/*
 * Parses weather forecast entries from JSON. Five keys are required and copied as strings, so
 * temperatures stay as text.
 */
package garverio.app.redesign.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherItem extends MainItem {

    public String day;
    public String description;
    public String icon;
    public String maxTmp;
    public String minTmp;

    /**
     * Returns null, with nothing logged, when any of the five keys is missing.
     */
    public static WeatherItem parseItem(JSONObject jsonItem) {
        try {
            WeatherItem item = new WeatherItem();
            item.day = jsonItem.getString("weekday");
            item.description = jsonItem.getString("description");
            item.icon = jsonItem.getString("symbolChar");
            item.maxTmp = jsonItem.getString("max");
            item.minTmp = jsonItem.getString("min");
            return item;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Skips entries that parse to null. A non-object entry or a null array throws and returns an
     * empty list, never null.
     */
    public static ArrayList<WeatherItem> parseItems(JSONArray items) {
        try {
            ArrayList<WeatherItem> listItems = new ArrayList<WeatherItem>();

            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonItem = items.getJSONObject(i);
                WeatherItem item = WeatherItem.parseItem(jsonItem);
                if (item != null) {
                    listItems.add(item);
                }
            }
            return listItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<WeatherItem>();
    }

}
