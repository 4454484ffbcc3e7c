/*
 * Base of all list entries: type tags the row kind, and clone gives a shallow field copy.
 */
package garverio.app.redesign.model;

import java.io.Serializable;

public class MainItem implements Cloneable, Serializable {

    public String type = null;

    public int backgroundParent = -1;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
