/*
 * One article image with its caption, ratio and url, filled by ArticleItem.parseItem.
 */
package garverio.app.redesign.model;

import java.io.Serializable;

public class ImageItem implements Serializable, Cloneable {
    public String caption;
    public double ratio;
    public String url;
}
