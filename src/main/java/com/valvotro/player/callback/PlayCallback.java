/*
 * Listener for player events: arguments named msec are milliseconds, buffer changes come as a
 * percentage, and onStateChanged pairs a state code with the current playWhenReady value.
 */
package com.valvotro.player.callback;

import com.valvotro.player.base.PlayerError;

/**
 * Player events; BasePlayer calls them on the player's looper thread.
 */
public interface PlayCallback {
    void onRenderFirstFrame();

    void onStateChanged(int playerState, boolean playWhenReady);

    void onDurationChanged(int msec);

    void onPositionChanged(int msec);

    void onBufferChanged(int percent);

    void onVolumeChanged(int volume);

    void onSeekableChanged(boolean seekable);

    void onSeekComplete();

    void onError(PlayerError error);

    void onVideoSizeChanged(int width, int height);
}
