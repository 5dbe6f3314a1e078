// Stand-in for the YouTube player library's view (not served by any registry): an empty frame in
// place of the web player. initialize hands a player to the init listener on the next main-loop
// turn, as the web player does once loaded, and the player then reports onReady.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final YouTubePlayer player = new YouTubePlayer();
    private final PlayerUIController playerUIController = new PlayerUIController();
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * handleNetworkEvents is ignored here; the real view uses it to watch the network and retry
     * loading.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(player);
                player.ready();
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        fullScreen = true;
    }

    public void exitFullScreen() {
        fullScreen = false;
    }

    public void release() {
        player.release();
    }
}
