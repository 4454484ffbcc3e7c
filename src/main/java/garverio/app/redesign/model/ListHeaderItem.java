/*
 * Header row holding a title and category values, defaulting to a placeholder title and -1 ids.
 */
package garverio.app.redesign.model;

public class ListHeaderItem extends MainItem {
    public String headerTitle = "...";
    public int categoryID = -1;
    public int categoryColor = 0;
    public int categoryTextColor = -1;
    public boolean isCategory = false;
}
