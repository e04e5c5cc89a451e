// Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuItem): one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    int getWidth() {
        return width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    Drawable getIcon() {
        return icon == 0 ? null : context.getDrawable(icon);
    }
}
