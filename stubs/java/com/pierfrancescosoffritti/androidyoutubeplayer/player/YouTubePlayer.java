// Stand-in for the YouTube player library's player (not served by any registry). No video is
// rendered: it keeps the state and the current second and reports each change to its listeners.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private float second;

    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    /**
     * Every report here reaches the listeners at once on the calling thread; the real player
     * reports them later, from its web page.
     */
    public void loadVideo(String videoId, float startSeconds) {
        for (YouTubePlayerListener l : copy()) l.onVideoId(videoId);
        second = startSeconds;
        for (YouTubePlayerListener l : copy()) l.onCurrentSecond(second);
        setState(PlayerConstants.PlayerState.PLAYING);
    }

    public void play() {
        setState(PlayerConstants.PlayerState.PLAYING);
    }

    public void pause() {
        setState(PlayerConstants.PlayerState.PAUSED);
    }

    public void seekTo(float time) {
        second = Math.max(0, time);
        for (YouTubePlayerListener l : copy()) l.onCurrentSecond(second);
    }

    void ready() {
        for (YouTubePlayerListener l : copy()) l.onReady();
    }

    void release() {
        listeners.clear();
    }

    private void setState(PlayerConstants.PlayerState newState) {
        state = newState;
        for (YouTubePlayerListener l : copy()) l.onStateChange(state);
    }

    // Listeners may add listeners while being told, so each report goes over a copy.
    private List<YouTubePlayerListener> copy() {
        return new ArrayList<>(listeners);
    }
}
