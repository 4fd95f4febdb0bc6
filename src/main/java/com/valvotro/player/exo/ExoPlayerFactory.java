package com.valvotro.player.exo;

import android.content.Context;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import com.valvotro.player.exo.source.LocalMediaSource;
import com.valvotro.player.exo.source.AssetMediaSource;
import com.valvotro.player.base.Player;
import com.valvotro.player.base.PlayerFactory;
import com.valvotro.player.core.source.HlsMediaSource;
import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.core.source.UriMediaSource;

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
        	? new ExoPlayerImpl(this.context, looper) : null;
    }
    
    public ExoPlayerFactory(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
       
        this.context = context;
    }

}
