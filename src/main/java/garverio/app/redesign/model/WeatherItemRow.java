/*
 * List row holding a list of parsed WeatherItem forecasts.
 */
package garverio.app.redesign.model;

import java.util.ArrayList;

public class WeatherItemRow extends MainItem {
    public ArrayList<WeatherItem> weatherItems;
}
