// Stand-in for the YouTube player library's menu item (not served by any registry).
package com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu;

import android.view.View;

public class MenuItem {
    private final String text;
    private final int icon;
    private final View.OnClickListener onClickListener;

    public MenuItem(String text, int icon, View.OnClickListener onClickListener) {
        this.text = text;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }
}
