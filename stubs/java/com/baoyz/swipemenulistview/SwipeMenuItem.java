/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    /**
     * The library starts width, title size and colour at zero; this stub presets them.
     */
    Drawable background;
    int width;
    String title;
    int titleSize = 16;
    int titleColor = 0xFFFFFFFF;

    /** The width starts at 80dp. */
    public SwipeMenuItem(Context context) {
        width = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** in pixels */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** in sp */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
