/*
 * Plain holder of a title, content text and a drawable resource id.
 */
package garverio.app.redesign.model;

/**
 * Datamodel
 */
public class SampleData {
    public String mTitle;
    public String mContent;
    public int mDrawableResId;
}
