/*
 * Gives menu entries a fixed id, key, category and color. Only text can change after construction.
 */
package garverio.app.redesign.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Base class for menu items
 */
public abstract class MenuItemBase implements Serializable
{
    public String text;
    public final long id;
    public final String key;
    public final String category;
    public final int color;

    /**
     * Without a color argument, every item gets the same fixed default color.
     */
    public MenuItemBase(long id, String text, String key, String category) {
        this.id = id;
        this.text = text;
        this.key = key;
        this.category = category;
        this.color = Color.rgb(235, 0, 0);
    }

    public MenuItemBase(long id, String text, String key, String category, int color) {
        this.id = id;
        this.text = text;
        this.key = key;
        this.category = category;
        this.color = color;
    }

}
