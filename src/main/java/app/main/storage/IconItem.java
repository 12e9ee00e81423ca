/*
 * Holds the Drawable passed to its constructor in the public icon field.
 */
package app.main.storage;

import android.graphics.drawable.Drawable;

public class IconItem {
    public Drawable icon;
    public IconItem(String name, String packageName, String versionName, Drawable icon){
        this.icon = icon;
    }

}
