// Stand-in for the YouTube player library's menu (not served by any registry): it holds the
// items in order. Nothing is drawn, so dismiss has nothing to close.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerMenu {
    private final List<MenuItem> items = new ArrayList<>();

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void removeItem(int index) {
        items.remove(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public void dismiss() {
    }
}
