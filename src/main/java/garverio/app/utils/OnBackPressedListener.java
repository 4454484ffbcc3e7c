/*
 * Lets a screen handle back; returning true consumes the press.
 */
package garverio.app.utils;

public interface OnBackPressedListener {
    public Boolean doBack();
}
