/*
 * List entry that carries only a header title string.
 */
package garverio.app.redesign.model;

public class HeaderText extends MainItem {

    public String headerTitle;

}
