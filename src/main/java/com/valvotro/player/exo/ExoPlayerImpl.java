package com.valvotro.player.exo;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import b.f.b.k;
import b.f.b.n;
import b.f.b.t;
import b.f.b.v;
import b.g_2;
import b.h_2;
import b.i.l;
import b.m;
import b.x;

import com.google.android.exoplayer2.ab;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.b.f_2;
import com.google.android.exoplayer2.h.e_2;
import com.google.android.exoplayer2.i.j;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.l.h;
import com.google.android.exoplayer2.l.z;
import com.google.android.exoplayer2.n.i;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.w;
import com.valvotro.player.base.BasePlayer;
import com.valvotro.player.base.Player;
import com.valvotro.player.base.PlayerError;
import com.valvotro.player.callback.PlayCallback;
import com.valvotro.player.callback.PlayCallback2;
import com.valvotro.player.core.exception.PlayerException;
import com.valvotro.player.core.log.PlayerLogger;
import com.valvotro.player.core.property.RotationProperty;
import com.valvotro.player.core.property.ScaleModeProperty;
import com.valvotro.player.core.property.SpeedProperty;
import com.valvotro.player.core.property.VolumeProperty;
import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.core.util.MessageCache;
import com.valvotro.player.core.util.PlaybackFormat;

@m(a = {1, 1, 15}, b = "\0\u00de\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0007\n\u0002\b\b\n\u0002\u0010\u0014\n\u0002\b\n\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0003\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\r\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u001c\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 \u00a5\u00012\u00020\u00012\u00020\u00022\u00020\u00032\u00020\u00042\u00020\u00052\u00020\u0006:\u0002\u00a5\u0001B\u0015\u0012\u0006\u0010\u0007\u001a\u00020\b\u0012\u0006\u0010\t\u001a\u00020\n\u00a2\u0006\u0002\u0010\u000bJ\u0010\u0010L\u001a\u00020M2\u0006\u0010N\u001a\u00020OH\u0016J\u0010\u0010P\u001a\u00020M2\u0006\u0010Q\u001a\u00020RH\u0016J\u0010\u0010S\u001a\u00020M2\u0006\u0010T\u001a\u00020UH\u0016J\u0010\u0010V\u001a\u00020M2\u0006\u0010W\u001a\u00020XH\u0016J\b\u0010Y\u001a\u00020MH\u0002J\b\u0010Z\u001a\u00020MH\u0002J\u0010\u0010[\u001a\u00020\r2\u0006\u0010\\\u001a\u00020\rH\u0002J\u0010\u0010]\u001a\u00020\u001b2\u0006\u0010\u0007\u001a\u00020\bH\u0002J/\u0010^\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010_2\n\b\u0002\u0010`\u001a\u0004\u0018\u00010\r2\n\b\u0002\u0010a\u001a\u0004\u0018\u00010\u0019H\u0002\u00a2\u0006\u0002\u0010bJ\b\u0010c\u001a\u00020MH\u0002J,\u0010d\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u00192\u0006\u0010j\u001a\u00020\rH\u0016J\u0012\u0010k\u001a\u00020M2\b\u0010l\u001a\u0004\u0018\u00010mH\u0014J\u0012\u0010n\u001a\u00020M2\b\u0010o\u001a\u0004\u0018\u00010pH\u0016J\u0010\u0010q\u001a\u00020M2\u0006\u0010!\u001a\u00020\u0019H\u0014J\u0012\u0010r\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010sH\u0016J\u0018\u0010t\u001a\u00020M2\u0006\u0010!\u001a\u00020\u00192\u0006\u0010\\\u001a\u00020\rH\u0016J\u0010\u0010u\u001a\u00020M2\u0006\u0010v\u001a\u00020\rH\u0016J\b\u0010w\u001a\u00020MH\u0016J\b\u0010x\u001a\u00020MH\u0016J\u0010\u0010y\u001a\u00020M2\u0006\u0010z\u001a\u00020\u0019H\u0014J\b\u0010{\u001a\u00020MH\u0016J\u0018\u0010|\u001a\u00020M2\u0006\u0010}\u001a\u00020\r2\u0006\u0010~\u001a\u00020\rH\u0014J(\u0010\u007f\u001a\u00020M2\n\u0010\u0080\u0001\u001a\u0005\u0018\u00010\u0081\u00012\n\u0010\u0082\u0001\u001a\u0005\u0018\u00010\u0083\u00012\u0006\u0010v\u001a\u00020\rH\u0016J%\u0010\u0084\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J%\u0010\u0085\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J%\u0010\u0086\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J-\u0010\u0087\u0001\u001a\u00020M2\u0007\u0010\u0088\u0001\u001a\u00020\r2\u0007\u0010\u0089\u0001\u001a\u00020\r2\u0007\u0010\u008a\u0001\u001a\u00020\r2\u0007\u0010\u008b\u0001\u001a\u000207H\u0016J\u0012\u0010\u008c\u0001\u001a\u00020M2\u0007\u0010\u008d\u0001\u001a\u000207H\u0016J\u0011\u0010\u008e\u0001\u001a\u00020M2\u0006\u0010e\u001a\u00020\u001dH\u0016J\u001a\u0010\u008e\u0001\u001a\u00020M2\u0006\u0010e\u001a\u00020\u001d2\u0007\u0010\u008f\u0001\u001a\u00020\rH\u0016J\t\u0010\u0090\u0001\u001a\u00020MH\u0016J\t\u0010\u0091\u0001\u001a\u00020MH\u0016J\t\u0010\u0092\u0001\u001a\u00020MH\u0016J\u0012\u0010\u0093\u0001\u001a\u00020M2\u0007\u0010\u0090\u0001\u001a\u00020\u0019H\u0002J\u0012\u0010\u0094\u0001\u001a\u00020M2\u0007\u0010\u0095\u0001\u001a\u00020\rH\u0016J\u0011\u0010\u0096\u0001\u001a\u00020M2\u0006\u0010\u0012\u001a\u00020\rH\u0002J\u0013\u0010\u0097\u0001\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010\u000fH\u0002J\u0011\u0010\u0098\u0001\u001a\u00020M2\u0006\u00104\u001a\u00020\u0019H\u0002J%\u0010\u0099\u0001\u001a\u00020M2\b\u0010N\u001a\u0004\u0018\u00010O2\u0007\u0010\u0088\u0001\u001a\u00020\r2\u0007\u0010\u0089\u0001\u001a\u00020\rH\u0016J\u0013\u0010\u009a\u0001\u001a\u00020M2\b\u0010Q\u001a\u0004\u0018\u00010RH\u0016J\u0013\u0010\u009b\u0001\u001a\u00020M2\b\u0010T\u001a\u0004\u0018\u00010UH\u0016J\u0013\u0010\u009c\u0001\u001a\u00020M2\b\u0010W\u001a\u0004\u0018\u00010XH\u0016J\t\u0010\u009d\u0001\u001a\u00020MH\u0002J\t\u0010\u009e\u0001\u001a\u00020MH\u0016J\u0012\u0010\u009f\u0001\u001a\u00020M2\u0007\u0010l\u001a\u00030\u00a0\u0001H\u0016J\u0011\u0010\u00a1\u0001\u001a\u00020M2\u0006\u0010)\u001a\u00020\rH\u0002J\u0011\u0010\u00a2\u0001\u001a\u00020M2\u0006\u0010/\u001a\u00020\rH\u0002J\u0011\u0010\u00a3\u0001\u001a\u00020M2\u0006\u00108\u001a\u000207H\u0002J\u0011\u0010\u00a4\u0001\u001a\u00020M2\u0006\u0010E\u001a\u00020\rH\u0002R\u000e\u0010\f\u001a\u00020\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000e\u001a\u0004\u0018\u00010\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0010\u001a\u0004\u0018\u00010\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0012\u001a\u00020\r8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0013\u0010\u0014R\u0016\u0010\u0015\u001a\u0004\u0018\u00010\u000f8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0016\u0010\u0017R\u000e\u0010\u0018\u001a\u00020\u0019X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001a\u001a\u00020\u001bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u001c\u001a\u0004\u0018\u00010\u001dX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001e\u001a\u00020\u001fX\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010!\u001a\u00020\u00192\u0006\u0010 \u001a\u00020\u00198V@VX\u0096\u000e\u00a2\u0006\f\u001a\u0004\b\"\u0010#\"\u0004\b$\u0010%R\u0014\u0010&\u001a\u00020\r8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b'\u0010\u0014R+\u0010)\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b-\u0010.\u001a\u0004\b*\u0010\u0014\"\u0004\b+\u0010,R+\u0010/\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b2\u00103\u001a\u0004\b0\u0010\u0014\"\u0004\b1\u0010,R\u000e\u00104\u001a\u00020\u0019X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u00105\u001a\u000206X\u0082\u0004\u00a2\u0006\u0002\n\0R+\u00108\u001a\u0002072\u0006\u0010(\u001a\u0002078V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b=\u0010>\u001a\u0004\b9\u0010:\"\u0004\b;\u0010<R\u001b\u0010?\u001a\u00020@8VX\u0096\u0084\u0002\u00a2\u0006\f\n\u0004\bC\u0010D\u001a\u0004\bA\u0010BR+\u0010E\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\bH\u0010I\u001a\u0004\bF\u0010\u0014\"\u0004\bG\u0010,R\u000e\u0010J\u001a\u00020KX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u00a6\u0001", c = {"Lcom/valvotro/player/exo/ExoPlayerImpl;",
        "Lcom/valvotro/player/core/BasePlayer;", "Lcom/google/android/exoplayer2/Player$EventListener;",
        "Lcom/google/android/exoplayer2/metadata/MetadataOutput;",
        "Lcom/google/android/exoplayer2/upstream/TransferListener;",
        "Lcom/google/android/exoplayer2/video/VideoListener;", "Lcom/google/android/exoplayer2/audio/AudioListener;",
        "context", "Landroid/content/Context;", "looper", "Landroid/os/Looper;",
        "(Landroid/content/Context;Landroid/os/Looper;)V", "_duration", "", "_error",
        "Lcom/valvotro/player/core/PlayerError;", "convertedSource",
        "Lcom/google/android/exoplayer2/source/MediaSource;", "duration", "getDuration", "()I", "error", "getError",
        "()Lcom/valvotro/player/core/PlayerError;", "errorOccurred", "", "exoPlayer",
        "Lcom/google/android/exoplayer2/SimpleExoPlayer;", "mediaSource",
        "Lcom/valvotro/player/core/source/MediaSource;", "mediaSourceConverter",
        "Lcom/valvotro/player/exo/MediaSourceConverter;", "value", "playWhenReady", "getPlayWhenReady", "()Z",
        "setPlayWhenReady", "(Z)V", "position", "getPosition", "<set-?>", "rotation", "getRotation", "setRotation",
        "(I)V", "rotation$delegate", "Lcom/valvotro/player/core/property/RotationProperty;", "scaleMode", "getScaleMode",
        "setScaleMode", "scaleMode$delegate", "Lcom/valvotro/player/core/property/ScaleModeProperty;", "seekable",
        "seiCache", "Lcom/valvotro/player/core/util/MessageCache;", "", "speed", "getSpeed", "()F", "setSpeed", "(F)V",
        "speed$delegate", "Lcom/valvotro/player/core/property/SpeedProperty;", "speedRange", "", "getSpeedRange", "()[F",
        "speedRange$delegate", "Lkotlin/Lazy;", "volume", "getVolume", "setVolume", "volume$delegate",
        "Lcom/valvotro/player/core/property/VolumeProperty;", "window",
        "Lcom/google/android/exoplayer2/Timeline$Window;", "clearVideoSurface", "", "surface", "Landroid/view/Surface;",
        "clearVideoSurfaceHolder", "surfaceHolder", "Landroid/view/SurfaceHolder;", "clearVideoSurfaceView",
        "surfaceView", "Landroid/view/SurfaceView;", "clearVideoTextureView", "textureView",
        "Landroid/view/TextureView;", "computeDuration", "computeSeekable", "convertState", "playbackState",
        "createPlayer", "handleError", "", "code", "canRetry",
        "(Ljava/lang/Throwable;Ljava/lang/Integer;Ljava/lang/Boolean;)V", "initPlayerProperties", "onBytesTransferred",
        "source", "Lcom/google/android/exoplayer2/upstream/DataSource;", "dataSpec",
        "Lcom/google/android/exoplayer2/upstream/DataSpec;", "isNetwork", "bytesTransferred", "onCallbackChanged",
        "callback", "Lcom/valvotro/player/core/callback/PlayCallback;", "onMetadata", "metadata",
        "Lcom/google/android/exoplayer2/metadata/Metadata;", "onPlayWhenReadyChanged", "onPlayerError",
        "Lcom/google/android/exoplayer2/ExoPlaybackException;", "onPlayerStateChanged", "onPositionDiscontinuity",
        "reason", "onRenderedFirstFrame", "onReportPosition", "onReportPositionHintChanged", "enabled",
        "onSeekProcessed", "onStateChanged", "oldState", "newState", "onTimelineChanged", "timeline",
        "Lcom/google/android/exoplayer2/Timeline;", "manifest", "", "onTransferEnd", "onTransferInitializing",
        "onTransferStart", "onVideoSizeChanged", "width", "height", "unappliedRotationDegrees", "pixelWidthHeightRatio",
        "onVolumeChanged", "vol", "prepare", "startPosition", "release", "replay", "reset", "resetInternal", "seek",
        "positionMs", "setDurationInternal", "setErrorInternal", "setSeekableInternal", "setVideoSurface",
        "setVideoSurfaceHolder", "setVideoSurfaceView", "setVideoTextureView", "startOrStopReporting", "stop",
        "takeSnapshot", "Lcom/valvotro/player/core/callback/SnapshotCallback;", "updatePlayerRotation",
        "updatePlayerScaleMode", "updatePlayerSpeed", "updatePlayerVolume", "Companion", "kkl-player-exo_release"})
public final class ExoPlayerImpl extends BasePlayer implements f_2, e_2, z, i, w.a_2 {
  static final l[] properties = new l[] { (l)v.a(new t(v.a(ExoPlayerImpl.class), "speedRange", "getSpeedRange()[F")), (l)v.a(new n(v.a(ExoPlayerImpl.class), "speed", "getSpeed()F")), (l)v.a(new n(v.a(ExoPlayerImpl.class), "volume", "getVolume()I")), (l)v.a(new n(v.a(ExoPlayerImpl.class), "scaleMode", "getScaleMode()I")), (l)v.a(new n(v.a(ExoPlayerImpl.class), "rotation", "getRotation()I")) };
  
  public static final Companion Companion = new Companion();
  
  private MediaSource currentSource;
  
  private j convertedSource;
  
  private boolean seekable;
  
  private boolean errorOccurred;
  
  private int duration;
  
  private PlayerError playerError;
  
  private final MediaSourceConverter mediaSourceConverter;
  
  private final ae.b_2 window;
  
  private final MessageCache seiCache;
  
  private final g_2 speedRangeLazy;
  
  private final SpeedProperty speedProperty;
  
  private final VolumeProperty volumeProperty;
  
  private final ScaleModeProperty scaleModeProperty;
  
  private final RotationProperty rotationProperty;
  
  private final ad exoPlayer;
  
  public ExoPlayerImpl(Context context, Looper looper) {
    super(looper);
    b.f.b.j.b(context, "context");
    b.f.b.j.b(looper, "looper");
    Context context2 = context.getApplicationContext();
    b.f.b.j.a(context2, "context.applicationContext");
    this.mediaSourceConverter = new MediaSourceConverter(context2);
    this.window = new ae.b_2();
    this.seiCache = new MessageCache(10);
    this.speedRangeLazy = h_2.a((b.f.a.a_2)DefaultSpeedRange.INSTANCE);
    float[] arrayOfFloat = getSpeedRange();
    @m(a = {1, 1, 15}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0007\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", c = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newSpeed", "invoke"})
    final class SpeedChangeLambda extends k implements b.f.a.m {
      SpeedChangeLambda() {
        super(2);
      }
      
      public final void onChanged(float oldSpeed, float newSpeed) {
        updatePlayerSpeed(newSpeed);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).floatValue(), ((Number)newValue).floatValue());
        return x.a;
      }
    }
    b.f.a.m<Float, Float, x> onSpeedChanged = (b.f.a.m<Float, Float, x>)new SpeedChangeLambda();
    this.speedProperty = new SpeedProperty(arrayOfFloat, onSpeedChanged);
    @m(a = {1, 1, 15}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", c = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newVolume", "invoke"})
    final class VolumeChangeLambda extends k implements b.f.a.m {
      VolumeChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldVolume, int newVolume) {
        updatePlayerVolume(newVolume);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return x.a;
      }
    }
    b.f.a.m<Integer, Integer, x> onVolumeChanged = (b.f.a.m<Integer, Integer, x>)new VolumeChangeLambda();
    this.volumeProperty = new VolumeProperty(onVolumeChanged);
    @m(a = {1, 1, 15}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", c = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newMode", "invoke"})
    final class ScaleModeChangeLambda extends k implements b.f.a.m {
      ScaleModeChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldMode, int newMode) {
        updatePlayerScaleMode(newMode);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return x.a;
      }
    }
    b.f.a.m<Integer, Integer, x> onScaleModeChanged = (b.f.a.m<Integer, Integer, x>)new ScaleModeChangeLambda();
    this.scaleModeProperty = new ScaleModeProperty(onScaleModeChanged);
    @m(a = {1, 1, 15}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", c = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newRotation", "invoke"})
    final class RotationChangeLambda extends k implements b.f.a.m {
      RotationChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldRotation, int newRotation) {
        updatePlayerRotation(newRotation);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return x.a;
      }
    }
    b.f.a.m<Integer, Integer, x> onRotationChanged = (b.f.a.m<Integer, Integer, x>)new RotationChangeLambda();
    this.rotationProperty = new RotationProperty(onRotationChanged);
    setFlags(18);
    this.exoPlayer = createPlayer(context);
    initPlayerProperties();
  }
  
  private final void computeSeekable() {
    boolean bool;
    ae timeline = this.exoPlayer.n();
    if (timeline != null) {
      int windowCount = timeline.b();
      int windowIndex = this.exoPlayer.g();
      if (windowIndex >= 0 && windowCount > windowIndex) {
        timeline.a(windowIndex, this.window);
        bool = this.window.d;
      } else {
        bool = false;
      } 
    } else {
      bool = false;
    } 
    setSeekableInternal(bool);
  }
  
  // Sums the window durations, stopping at the first window whose duration is unknown.
  private final void computeDuration() {
    ae timeline = this.exoPlayer.n();
    if (timeline != null && !timeline.a()) {
      long totalDuration = 0L;
      int index = 0;
      int lastIndex = timeline.b() - 1;
      if (lastIndex >= 0) {
        while (true) {
          timeline.a(index, this.window);
          if (this.window.i == -9223372036854775807L)
            break; 
          totalDuration += this.window.i;
          if (index == lastIndex)
            break; 
          index++;
        } 
      } 
      setDurationInternal((int)com.google.android.exoplayer2.c_2.a(totalDuration));
    } 
  }
  
  private final ad createPlayer(Context context) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Create exo player"); 
    ad simpleExoPlayer = i_2.a(context.getApplicationContext(), (ab)new com.google.android.exoplayer2.f_2(context), (com.google.android.exoplayer2.k.k)new com.google.android.exoplayer2.k.c_2(), (p)new com.google.android.exoplayer2.d_2(), null, getLooper());
    simpleExoPlayer.a((w.a_2)this);
    simpleExoPlayer.a((i)this);
    simpleExoPlayer.a((f_2)this);
    simpleExoPlayer.a((e_2)this);
    b.f.b.j.a(simpleExoPlayer, "com.google.android.exopl\u2026utput(this)\n            }");
    return simpleExoPlayer;
  }
  
  @m(a = {1, 1, 15}, b = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\b", c = {"Lcom/valvotro/player/exo/ExoPlayerImpl$Companion;",
          "", "()V", "SPEED_MAX", "", "SPEED_MIN", "TAG", "", "kkl-player-exo_release"})
  public static final class Companion {
    private Companion() {}
  }
  
  public float[] getSpeedRange() {
    g_2 lazy = this.speedRangeLazy;
    l property = properties[0];
    return (float[])lazy.a();
  }
  
  @Override
  public float getSpeed() {
    return ((Number)this.speedProperty.getValue((Player)this, properties[1])).floatValue();
  }
  
  private final void updatePlayerSpeed(float speed) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Change speed: " + speed); 
    this.exoPlayer.a(new com.google.android.exoplayer2.v(speed));
  }
  
  public int getVolume() {
    return ((Number)this.volumeProperty.getValue((Player)this, properties[2])).intValue();
  }
  
  public int getRotation() {
    return ((Number)this.rotationProperty.getValue((Player)this, properties[4])).intValue();
  }
  
  private final void updatePlayerVolume(int volume) {
    this.exoPlayer.a(volume / 100.0F);
  }
  
  public int getPosition() {
    switch (getState()) {
      case 4:
        return getDuration();
      case 2:
      case 3:
      case 5:
        return (int)this.exoPlayer.m();
    } 
    return 0;
  }
  
  public int getDuration() {
    return this.duration;
  }
  
  public PlayerError getError() {
    return this.playerError;
  }
  
  private final void updatePlayerScaleMode(int scaleMode) {}
  
  private final void updatePlayerRotation(int rotation) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Change rotation: " + rotation); 
  }
  
  private final int convertState(int playbackState) {
    switch (playbackState) {
      default:
        throw new RuntimeException("Unrecognized exo playback state: " + playbackState);
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      case 4:
        return 4;
    } 
  }
  
  private final void setDurationInternal(int duration) {
    if (this.duration != duration) {
      this.duration = duration;
      notifyDurationChanged(duration);
    } 
  }
  
  private final void setSeekableInternal(boolean seekable) {
    if (this.seekable != seekable) {
      this.seekable = seekable;
      notifySeekableChanged(seekable);
    } 
  }
  
  private final void handleError(Throwable error, Integer code, Boolean canRetry) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(5))
      companion.errorMessage("exoPlayer", "Playback error: " + ((error != null) ? error.getMessage() : null), error); 
    setState(5);
    this.errorOccurred = true;
    setErrorInternal((PlayerError)PlayerErrorFactory.Companion.create(error, code, canRetry));
  }
  
  private final void setErrorInternal(PlayerError error) {
    this.playerError = error;
    if (error != null)
      notifyError(error); 
  }
  
  private final void initPlayerProperties() {
    updatePlayerVolume(getVolume());
    updatePlayerRotation(getRotation());
    updatePlayerSpeed(getSpeed());
  }
  
  private final void startOrStopReporting() {
    if (getReportPositionHint() && getState() == 3 && getPlayWhenReady()) {
      startReportingPosition();
    } else {
      stopReportingPosition();
    } 
  }
  
  @Override
  protected void onCallbackChanged(PlayCallback callback) {
    if (callback != null) {
      notifyStateChanged(getState(), getPlayWhenReady());
      notifyPositionChanged(getPosition());
      notifyDurationChanged(getDuration());
      notifySeekableChanged(this.seekable);
      notifyVolumeChanged(getVolume());
      if (getState() == 5) {
        PlayerError playerError = getError();
        if (playerError != null)
          notifyError(playerError); 
      } 
    } 
  }
  
  @Override
  protected void onStateChanged(int oldState, int newState) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Player state changed: " + PlaybackFormat.formatState(oldState) + " -> " + PlaybackFormat.formatState(newState)); 
    if (newState == 4)
      notifyPositionChanged(getDuration()); 
    super.onStateChanged(oldState, newState);
    if (oldState == 3 || newState == 3)
      startOrStopReporting(); 
  }
  
  @Override
  protected void onPlayWhenReadyChanged(boolean playWhenReady) {
    super.onPlayWhenReadyChanged(playWhenReady);
    startOrStopReporting();
  }
  
  @Override
  protected void onReportPositionHintChanged(boolean enabled) {
    startOrStopReporting();
  }
  
  @Override
  public boolean getPlayWhenReady() {
    return super.getPlayWhenReady();
  }
  
  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Set playWhenReady " + playWhenReady); 
    this.exoPlayer.b(playWhenReady);
  }
  
  @Override
  public void a(boolean playWhenReady, int playbackState) {
    // After an error the player reports idle; keep the error state in that case.
    if (!this.errorOccurred || playbackState != 1)
      setState(convertState(playbackState)); 
    super.setPlayWhenReady(playWhenReady);
  }
  
  @Override
  public void a(int reason) {
    computeSeekable();
  }
  
  @Override
  public void onReportPosition() {
    notifyPositionChanged(getPosition());
  }
  
  @Override
  public void a(ae timeline, Object manifest, int reason) {
    computeSeekable();
    computeDuration();
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Timeline changed: duration " + PlaybackFormat.formatTime(getDuration()) + ", seekable " + this.seekable); 
  }
  
  @Override
  public void d() {
    notifyRenderedFirstFrame();
  }
  
  @Override
  public void a() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Seek complete"); 
    notifySeekComplete();
  }
  
  public void prepare(MediaSource source) {
    b.f.b.j.b(source, "source");
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Prepare> source " + source); 
    this.currentSource = source;
    j j1 = this.mediaSourceConverter.convert(source, (z)this);
    PlayerLogger.Companion companion1 = PlayerLogger.Companion;
    if (companion1.isLevelEnabled(2))
      companion1.assertMessage("exoPlayer", "Convert source to " + ((j1 != null) ? v.a(j1.getClass()) : null)); 
    if (j1 != null) {
      this.exoPlayer.a(j1);
    } else {
      handleError(new PlayerException("Media source " + source + " is not supported by exo player"), Integer.valueOf(3000), Boolean.valueOf(false));
    } 
    this.convertedSource = j1;
  }
  
  @Override
  public void stop() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Stop>"); 
    this.exoPlayer.a();
  }
  
  @Override
  public void seek(int position) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Seek to position " + PlaybackFormat.formatTime(position)); 
    this.exoPlayer.a(position);
  }
  
  @Override
  public void prepare(MediaSource source, int startPosition) {
    b.f.b.j.b(source, "source");
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Prepare> source " + source + ", startPos " + startPosition); 
    prepare(source);
    this.exoPlayer.a(startPosition);
  }
  
  @Override
  public void replay() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Replay>"); 
    switch (getState()) {
      default:
        return;
      case 2:
      case 3:
      case 4:
        if (companion.isLevelEnabled(3))
          companion.debugMessage("exoPlayer", "Current state is " + PlaybackFormat.formatState(getState()) + ", seek to start position to replay"); 
        seek(0);
        return;
      case 1:
        if (companion.isLevelEnabled(4))
          companion.infoMessage("exoPlayer", "Current state is " + PlaybackFormat.formatState(getState()) + ", nothing to play"); 
        return;
      case 5:
        PlayerError playerError = getError();
        if (playerError != null && !playerError.canRetry()) {
          if (companion.isLevelEnabled(4))
            companion.infoMessage("exoPlayer", "Current error type should not be retried, but we will do it anyway"); 
        } 
        j exoMediaSource = this.convertedSource;
        if (exoMediaSource != null) {
          if (companion.isLevelEnabled(3))
            companion.debugMessage("exoPlayer", "Current state is " + PlaybackFormat.formatState(getState()) + ", try to play from last error position " + PlaybackFormat.formatTime(getPosition())); 
          this.exoPlayer.a(exoMediaSource, false, false);
        } 
        return;
    } 
  }
  
  @Override
  public void release() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Release>"); 
    resetInternal(true);
  }
  
  @Override
  public void reset() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Reset>"); 
    resetInternal(false);
  }
  
  private final void resetInternal(boolean release) {
    this.errorOccurred = false;
    this.currentSource = (MediaSource)null;
    this.convertedSource = (j)null;
    if (release) {
      this.exoPlayer.e();
    } else {
      this.exoPlayer.a(true);
    } 
    notifyPositionChanged(0);
    setDurationInternal(0);
    setSeekableInternal(false);
    setErrorInternal((PlayerError)null);
    clearState();
    this.seiCache.clear();
  }
  
  @Override
  public void a(float vol) {
    notifyVolumeChanged((int)(vol * 100));
  }
  
  @Override
  public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    notifyVideoSizeChanged(width, height);
  }
  
  @Override
  public void setVideoSurfaceView(SurfaceView surfaceView) {
    this.exoPlayer.a(surfaceView);
  }
  
  @Override
  public void setVideoTextureView(TextureView textureView) {
    this.exoPlayer.a(textureView);
  }
  
  @Override
  public void setVideoSurface(Surface surface, int width, int height) {
    this.exoPlayer.a(surface);
  }
  
  @Override
  public void a(h dataSource, com.google.android.exoplayer2.l.k dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer initializing: " + ((dataSpec != null) ? dataSpec.a : null)); 
    PlayCallback2 playCallback2 = getTransferCallback();
    if (playCallback2 != null)
      playCallback2.onTransferInitializing((dataSpec != null) ? dataSpec.a : null, isNetwork); 
  }
  
  @Override
  public void b(h dataSource, com.google.android.exoplayer2.l.k dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer start: " + ((dataSpec != null) ? dataSpec.a : null)); 
    PlayCallback2 playCallback2 = getTransferCallback();
    if (playCallback2 != null)
      playCallback2.onTransferStart((dataSpec != null) ? dataSpec.a : null, isNetwork); 
  }
  
  @Override
  public void a(h dataSource, com.google.android.exoplayer2.l.k dataSpec, boolean isNetwork, int bytesTransferred) {
    PlayCallback2 playCallback2 = getTransferCallback();
    if (playCallback2 != null)
      playCallback2.onBytesTransferred((dataSpec != null) ? dataSpec.a : null, isNetwork, bytesTransferred); 
  }
  
  @Override
  public void c(h dataSource, com.google.android.exoplayer2.l.k dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer end: " + ((dataSpec != null) ? dataSpec.a : null)); 
    PlayCallback2 playCallback2 = getTransferCallback();
    if (playCallback2 != null)
      playCallback2.onTransferEnd((dataSpec != null) ? dataSpec.a : null, isNetwork); 
  }
  
  // Forwards the first SEI entry of the metadata as a message.
  @Override
  public void a(com.google.android.exoplayer2.h.a_2 metadata) {
    int count = (metadata != null) ? metadata.a() : 0;
    int index = 0;
    while (index < count) {
      com.google.android.exoplayer2.h.a_2.a_3 entry;
      if (metadata != null) {
        entry = metadata.a(index);
      } else {
        entry = null;
      } 
      if (entry instanceof com.google.android.exoplayer2.h.e.b_2) {
        MessageCache messageCache = this.seiCache;
        byte[] arrayOfByte = ((com.google.android.exoplayer2.h.e.b_2)entry).a();
        b.f.b.j.a(arrayOfByte, "entry.content");
        notifySeiMessage(messageCache.obtainString(arrayOfByte));
        break;
      } 
      index++;
    } 
  }
  
  @Override
  public void a(com.google.android.exoplayer2.g_2 error) {
    handleError(error, null, null);
  }
}
