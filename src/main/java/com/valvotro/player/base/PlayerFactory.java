/*
 * Interface for creating a Player from a media source and a looper.
 */
package com.valvotro.player.base;

import android.os.Looper;

import com.valvotro.player.core.source.MediaSource;

/**
 * player工厂类
 */
public interface PlayerFactory {
    Player createPlayer(MediaSource mediaSource, Looper looper);
}
