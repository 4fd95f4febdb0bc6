package com.valvotro.player.exo;

import android.content.Context;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.valvotro.player.core.source.HlsMediaSource;
import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.core.source.UriMediaSource;

@Metadata(mv = {1, 1, 15}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0018\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nJ\u001a\u0010\u000b\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\f2\u0006\u0010\t\u001a\u00020\nH\u0002J\u001a\u0010\r\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u000e2\u0006\u0010\t\u001a\u00020\nH\u0002J\u001a\u0010\u000f\u001a\u0004\u0018\u00010\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\t\u001a\u00020\nH\u0002R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0013", d2 = {"Lcom/valvotro/player/exo/MediaSourceConverter;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "convert", "Lcom/google/android/exoplayer2/source/MediaSource;", "mediaSource", "Lcom/valvotro/player/core/source/MediaSource;", "transferListener", "Lcom/google/android/exoplayer2/upstream/TransferListener;", "convertHlsMediaSource", "Lcom/valvotro/player/core/source/HlsMediaSource;", "convertUriMediaSource", "Lcom/valvotro/player/core/source/UriMediaSource;", "createDataSourceFactoryForUri", "Lcom/google/android/exoplayer2/upstream/DataSource$Factory;", "uri", "Landroid/net/Uri;", "kkl-player-exo_release"})
public final class MediaSourceConverter {
    private final Context context;
    private final com.google.android.exoplayer2.source.MediaSource convertHlsMediaSource(HlsMediaSource mediaSource, TransferListener transferListener) {
        DataSource.Factory factory = this.createDataSourceFactoryForUri(mediaSource.getUri(), transferListener);
        if (factory != null) {
           
        	return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(factory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(mediaSource.getUri()));
        } else {
           return null;
        }
    }
    
    private final com.google.android.exoplayer2.source.MediaSource convertUriMediaSource(UriMediaSource mediaSource, TransferListener transferListener) {
        DataSource.Factory factory = this.createDataSourceFactoryForUri(mediaSource.getUri(), transferListener);
        if (factory != null) {
           
           return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(factory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(mediaSource.getUri()));
        } else {
           return null;
        }
    }
    
    // Picks a data source factory by URI scheme; unsupported or missing schemes give null.
    private final DataSource.Factory createDataSourceFactoryForUri(Uri uri, TransferListener transferListener) {
        String scheme = uri.getScheme();
        if (scheme != null) {
           switch(scheme) {
              case "rtmp":
                 return new RtmpDataSourceFactory(transferListener);
              case "asset":
              case "file":
                 return new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, this.context.getPackageName()), transferListener);
              case "http":
              case "https":
                 return new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this.context, this.context.getPackageName())).setTransferListener(transferListener);
              default:
                 return null;
           }
        } else {
           return null;
        }
    }
    
    public final com.google.android.exoplayer2.source.MediaSource convert(MediaSource mediaSource, TransferListener transferListener) {
        Intrinsics.checkParameterIsNotNull(mediaSource, "mediaSource");
        Intrinsics.checkParameterIsNotNull(transferListener, "transferListener");
        return mediaSource instanceof UriMediaSource ? this.convertUriMediaSource((UriMediaSource)mediaSource, transferListener) : (mediaSource instanceof HlsMediaSource ? this.convertHlsMediaSource((HlsMediaSource)mediaSource, transferListener) : null);
    }
    
    public MediaSourceConverter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
       
        this.context = context;
    }
}
