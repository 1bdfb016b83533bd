/*
 * Stand-in for the ActionItem of the QuickAction popup library, which no package registry serves:
 * one row of a QuickAction, a title and an icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String mTitle;
    private Drawable mIcon;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
}
