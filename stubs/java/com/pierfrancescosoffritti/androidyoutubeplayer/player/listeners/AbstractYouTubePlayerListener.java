// Stand-in for the YouTube player library's empty listener base (not served by any registry).
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    public void onReady() {}

    public void onStateChange(PlayerConstants.PlayerState state) {}

    public void onPlaybackQualityChange(PlayerConstants.PlaybackQuality playbackQuality) {}

    public void onPlaybackRateChange(PlayerConstants.PlaybackRate playbackRate) {}

    public void onError(PlayerConstants.PlayerError error) {}

    public void onApiChange() {}

    public void onCurrentSecond(float second) {}

    public void onVideoDuration(float duration) {}

    public void onVideoLoadedFraction(float loadedFraction) {}

    public void onVideoId(String videoId) {}
}
