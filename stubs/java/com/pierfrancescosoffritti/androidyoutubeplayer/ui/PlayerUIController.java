// Stand-in for the YouTube player library's controls (not served by any registry): it keeps the
// buttons' listeners, icons and shown flags that a real control bar would draw.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;

public class PlayerUIController {
    private View.OnClickListener fullScreenListener, customAction1, customAction2;
    private Drawable customIcon1, customIcon2;
    private boolean youTubeButton = true, showCustom1, showCustom2, menuButton, ui = true;
    private YouTubePlayerMenu menu = new YouTubePlayerMenu();

    public void showUI(boolean show) {
        ui = show;
    }

    public void showYouTubeButton(boolean show) {
        youTubeButton = show;
    }

    public void showMenuButton(boolean show) {
        menuButton = show;
    }

    public void setFullScreenButtonClickListener(View.OnClickListener listener) {
        fullScreenListener = listener;
    }

    public void setCustomAction1(Drawable icon, View.OnClickListener listener) {
        customIcon1 = icon;
        customAction1 = listener;
    }

    public void setCustomAction2(Drawable icon, View.OnClickListener listener) {
        customIcon2 = icon;
        customAction2 = listener;
    }

    public void showCustomAction1(boolean show) {
        showCustom1 = show;
    }

    public void showCustomAction2(boolean show) {
        showCustom2 = show;
    }

    public YouTubePlayerMenu getMenu() {
        return menu;
    }

    public void setMenu(YouTubePlayerMenu menu) {
        this.menu = menu;
    }
}
