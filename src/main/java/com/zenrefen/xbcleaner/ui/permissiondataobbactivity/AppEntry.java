/*
 * Holds an app's icon, label and package name for display, plus a selected flag that the adapter's
 * check box writes and the operation buttons read.
 */
package com.zenrefen.xbcleaner.ui.permissiondataobbactivity;

import android.graphics.drawable.Drawable;

/** One app of DataApps33Activity's list; ticked unless the user unticks it. */
public class AppEntry {
    public final Drawable icon;
    public final String name;
    public final String packageName;
    public boolean selected = true;

    public AppEntry(Drawable icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }
}
