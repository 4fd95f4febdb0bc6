package com.valvotro.player.exo;

import android.content.Context;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import com.valvotro.player.exo.source.LocalMediaSource;
import com.valvotro.player.exo.source.AssetMediaSource;
import com.valvotro.player.base.Player;
import com.valvotro.player.base.PlayerFactory;
import com.valvotro.player.core.source.HlsMediaSource;
import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.core.source.UriMediaSource;

@Metadata(mv = {1, 1, 15}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001a\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lcom/valvotro/player/exo/ExoPlayerFactory;", "Lcom/valvotro/player/core/PlayerFactory;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "createPlayer", "Lcom/valvotro/player/core/Player;", "source", "Lcom/valvotro/player/core/source/MediaSource;", "looper", "Landroid/os/Looper;", "kkl-player-exo_release"})
public final class ExoPlayerFactory implements PlayerFactory {
    private final Context context;
    
    @Override
    public Player createPlayer(MediaSource source, Looper looper) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(looper, "looper");
        return
        	(source instanceof LocalMediaSource)
        	|| (source instanceof AssetMediaSource)
        	|| (source instanceof HlsMediaSource)
        	|| (source instanceof UriMediaSource)
        	? (Player)(new ExoPlayerImpl(this.context, looper)) : null;
    }
    
    public ExoPlayerFactory(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
       
        this.context = context;
    }

}
