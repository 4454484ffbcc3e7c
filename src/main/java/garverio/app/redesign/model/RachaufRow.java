/*
 * List row that groups several entries in one articles list.
 */
package garverio.app.redesign.model;

import java.util.ArrayList;

public class RachaufRow extends MainItem {
    public ArrayList<MainItem> articles;
}
