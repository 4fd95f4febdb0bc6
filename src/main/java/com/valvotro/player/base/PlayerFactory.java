package com.valvotro.player.base;

import android.os.Looper;

import b.Metadata;
import com.valvotro.player.core.source.MediaSource;

/**
 * player工厂类
 */
@Metadata(a = {1, 1, 15}, b = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u001a\u0010\u0002\u001a\u0004\u0018\u00010\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007H&\u00a8\u0006\b", c = {"Lcom/valvotro/player/core/PlayerFactory;",
        "", "createPlayer", "Lcom/valvotro/player/core/Player;", "source", "Lcom/valvotro/player/core/source/MediaSource;", "looper", "Landroid/os/Looper;", "kkl-player-core_release"})
public interface PlayerFactory {
    Player createPlayer(MediaSource mediaSource, Looper looper);
}
