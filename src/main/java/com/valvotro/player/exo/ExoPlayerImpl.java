package com.valvotro.player.exo;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.Metadata;
import kotlin.Unit;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.metadata.sei.SeiEntry;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.valvotro.player.base.BasePlayer;
import com.valvotro.player.base.PlayerError;
import com.valvotro.player.callback.PlayCallback;
import com.valvotro.player.callback.TransferCallback;
import com.valvotro.player.core.exception.PlayerException;
import com.valvotro.player.core.log.PlayerLogger;
import com.valvotro.player.core.property.RotationProperty;
import com.valvotro.player.core.property.ScaleModeProperty;
import com.valvotro.player.core.property.SpeedProperty;
import com.valvotro.player.core.property.VolumeProperty;
import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.core.util.MessageCache;
import com.valvotro.player.core.util.PlaybackFormat;

@Metadata(mv = {1, 1, 15}, d1 = "\0\u00de\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0007\n\u0002\b\b\n\u0002\u0010\u0014\n\u0002\b\n\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0003\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\r\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u001c\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 \u00a5\u00012\u00020\u00012\u00020\u00022\u00020\u00032\u00020\u00042\u00020\u00052\u00020\u0006:\u0002\u00a5\u0001B\u0015\u0012\u0006\u0010\u0007\u001a\u00020\b\u0012\u0006\u0010\t\u001a\u00020\n\u00a2\u0006\u0002\u0010\u000bJ\u0010\u0010L\u001a\u00020M2\u0006\u0010N\u001a\u00020OH\u0016J\u0010\u0010P\u001a\u00020M2\u0006\u0010Q\u001a\u00020RH\u0016J\u0010\u0010S\u001a\u00020M2\u0006\u0010T\u001a\u00020UH\u0016J\u0010\u0010V\u001a\u00020M2\u0006\u0010W\u001a\u00020XH\u0016J\b\u0010Y\u001a\u00020MH\u0002J\b\u0010Z\u001a\u00020MH\u0002J\u0010\u0010[\u001a\u00020\r2\u0006\u0010\\\u001a\u00020\rH\u0002J\u0010\u0010]\u001a\u00020\u001b2\u0006\u0010\u0007\u001a\u00020\bH\u0002J/\u0010^\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010_2\n\b\u0002\u0010`\u001a\u0004\u0018\u00010\r2\n\b\u0002\u0010a\u001a\u0004\u0018\u00010\u0019H\u0002\u00a2\u0006\u0002\u0010bJ\b\u0010c\u001a\u00020MH\u0002J,\u0010d\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u00192\u0006\u0010j\u001a\u00020\rH\u0016J\u0012\u0010k\u001a\u00020M2\b\u0010l\u001a\u0004\u0018\u00010mH\u0014J\u0012\u0010n\u001a\u00020M2\b\u0010o\u001a\u0004\u0018\u00010pH\u0016J\u0010\u0010q\u001a\u00020M2\u0006\u0010!\u001a\u00020\u0019H\u0014J\u0012\u0010r\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010sH\u0016J\u0018\u0010t\u001a\u00020M2\u0006\u0010!\u001a\u00020\u00192\u0006\u0010\\\u001a\u00020\rH\u0016J\u0010\u0010u\u001a\u00020M2\u0006\u0010v\u001a\u00020\rH\u0016J\b\u0010w\u001a\u00020MH\u0016J\b\u0010x\u001a\u00020MH\u0016J\u0010\u0010y\u001a\u00020M2\u0006\u0010z\u001a\u00020\u0019H\u0014J\b\u0010{\u001a\u00020MH\u0016J\u0018\u0010|\u001a\u00020M2\u0006\u0010}\u001a\u00020\r2\u0006\u0010~\u001a\u00020\rH\u0014J(\u0010\u007f\u001a\u00020M2\n\u0010\u0080\u0001\u001a\u0005\u0018\u00010\u0081\u00012\n\u0010\u0082\u0001\u001a\u0005\u0018\u00010\u0083\u00012\u0006\u0010v\u001a\u00020\rH\u0016J%\u0010\u0084\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J%\u0010\u0085\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J%\u0010\u0086\u0001\u001a\u00020M2\b\u0010e\u001a\u0004\u0018\u00010f2\b\u0010g\u001a\u0004\u0018\u00010h2\u0006\u0010i\u001a\u00020\u0019H\u0016J-\u0010\u0087\u0001\u001a\u00020M2\u0007\u0010\u0088\u0001\u001a\u00020\r2\u0007\u0010\u0089\u0001\u001a\u00020\r2\u0007\u0010\u008a\u0001\u001a\u00020\r2\u0007\u0010\u008b\u0001\u001a\u000207H\u0016J\u0012\u0010\u008c\u0001\u001a\u00020M2\u0007\u0010\u008d\u0001\u001a\u000207H\u0016J\u0011\u0010\u008e\u0001\u001a\u00020M2\u0006\u0010e\u001a\u00020\u001dH\u0016J\u001a\u0010\u008e\u0001\u001a\u00020M2\u0006\u0010e\u001a\u00020\u001d2\u0007\u0010\u008f\u0001\u001a\u00020\rH\u0016J\t\u0010\u0090\u0001\u001a\u00020MH\u0016J\t\u0010\u0091\u0001\u001a\u00020MH\u0016J\t\u0010\u0092\u0001\u001a\u00020MH\u0016J\u0012\u0010\u0093\u0001\u001a\u00020M2\u0007\u0010\u0090\u0001\u001a\u00020\u0019H\u0002J\u0012\u0010\u0094\u0001\u001a\u00020M2\u0007\u0010\u0095\u0001\u001a\u00020\rH\u0016J\u0011\u0010\u0096\u0001\u001a\u00020M2\u0006\u0010\u0012\u001a\u00020\rH\u0002J\u0013\u0010\u0097\u0001\u001a\u00020M2\b\u0010\u0015\u001a\u0004\u0018\u00010\u000fH\u0002J\u0011\u0010\u0098\u0001\u001a\u00020M2\u0006\u00104\u001a\u00020\u0019H\u0002J%\u0010\u0099\u0001\u001a\u00020M2\b\u0010N\u001a\u0004\u0018\u00010O2\u0007\u0010\u0088\u0001\u001a\u00020\r2\u0007\u0010\u0089\u0001\u001a\u00020\rH\u0016J\u0013\u0010\u009a\u0001\u001a\u00020M2\b\u0010Q\u001a\u0004\u0018\u00010RH\u0016J\u0013\u0010\u009b\u0001\u001a\u00020M2\b\u0010T\u001a\u0004\u0018\u00010UH\u0016J\u0013\u0010\u009c\u0001\u001a\u00020M2\b\u0010W\u001a\u0004\u0018\u00010XH\u0016J\t\u0010\u009d\u0001\u001a\u00020MH\u0002J\t\u0010\u009e\u0001\u001a\u00020MH\u0016J\u0012\u0010\u009f\u0001\u001a\u00020M2\u0007\u0010l\u001a\u00030\u00a0\u0001H\u0016J\u0011\u0010\u00a1\u0001\u001a\u00020M2\u0006\u0010)\u001a\u00020\rH\u0002J\u0011\u0010\u00a2\u0001\u001a\u00020M2\u0006\u0010/\u001a\u00020\rH\u0002J\u0011\u0010\u00a3\u0001\u001a\u00020M2\u0006\u00108\u001a\u000207H\u0002J\u0011\u0010\u00a4\u0001\u001a\u00020M2\u0006\u0010E\u001a\u00020\rH\u0002R\u000e\u0010\f\u001a\u00020\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000e\u001a\u0004\u0018\u00010\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0010\u001a\u0004\u0018\u00010\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0012\u001a\u00020\r8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0013\u0010\u0014R\u0016\u0010\u0015\u001a\u0004\u0018\u00010\u000f8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0016\u0010\u0017R\u000e\u0010\u0018\u001a\u00020\u0019X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001a\u001a\u00020\u001bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u001c\u001a\u0004\u0018\u00010\u001dX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001e\u001a\u00020\u001fX\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010!\u001a\u00020\u00192\u0006\u0010 \u001a\u00020\u00198V@VX\u0096\u000e\u00a2\u0006\f\u001a\u0004\b\"\u0010#\"\u0004\b$\u0010%R\u0014\u0010&\u001a\u00020\r8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b'\u0010\u0014R+\u0010)\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b-\u0010.\u001a\u0004\b*\u0010\u0014\"\u0004\b+\u0010,R+\u0010/\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b2\u00103\u001a\u0004\b0\u0010\u0014\"\u0004\b1\u0010,R\u000e\u00104\u001a\u00020\u0019X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u00105\u001a\u000206X\u0082\u0004\u00a2\u0006\u0002\n\0R+\u00108\u001a\u0002072\u0006\u0010(\u001a\u0002078V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\b=\u0010>\u001a\u0004\b9\u0010:\"\u0004\b;\u0010<R\u001b\u0010?\u001a\u00020@8VX\u0096\u0084\u0002\u00a2\u0006\f\n\u0004\bC\u0010D\u001a\u0004\bA\u0010BR+\u0010E\u001a\u00020\r2\u0006\u0010(\u001a\u00020\r8V@VX\u0096\u008e\u0002\u00a2\u0006\u0012\n\u0004\bH\u0010I\u001a\u0004\bF\u0010\u0014\"\u0004\bG\u0010,R\u000e\u0010J\u001a\u00020KX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u00a6\u0001", d2 = {"Lcom/valvotro/player/exo/ExoPlayerImpl;",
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
public final class ExoPlayerImpl extends BasePlayer implements com.google.android.exoplayer2.Player.Listener, TransferListener {
  static final KProperty[] properties = new KProperty[] { (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExoPlayerImpl.class), "speedRange", "getSpeedRange()[F")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExoPlayerImpl.class), "speed", "getSpeed()F")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExoPlayerImpl.class), "volume", "getVolume()I")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExoPlayerImpl.class), "scaleMode", "getScaleMode()I")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExoPlayerImpl.class), "rotation", "getRotation()I")) };
  
  public static final Companion Companion = new Companion();
  
  private MediaSource currentSource;
  
  private com.google.android.exoplayer2.source.MediaSource convertedSource;
  
  private boolean seekable;
  
  private boolean errorOccurred;
  
  private int duration;
  
  private PlayerError playerError;
  
  private final MediaSourceConverter mediaSourceConverter;
  
  private final Timeline.Window window;
  
  private final MessageCache seiCache;
  
  private final Lazy<float[]> speedRangeLazy;
  
  private final SpeedProperty speedProperty;
  
  private final VolumeProperty volumeProperty;
  
  private final ScaleModeProperty scaleModeProperty;
  
  private final RotationProperty rotationProperty;
  
  private final ExoPlayer exoPlayer;
  
  public ExoPlayerImpl(Context context, Looper looper) {
    super(looper);
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(looper, "looper");
    Context appContext = context.getApplicationContext();
    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(appContext, "context.applicationContext");
    this.mediaSourceConverter = new MediaSourceConverter(appContext);
    this.window = new Timeline.Window();
    this.seiCache = new MessageCache(10);
    this.speedRangeLazy = LazyKt.lazy(DefaultSpeedRange.INSTANCE);
    float[] speedRange = getSpeedRange();
    @Metadata(mv = {1, 1, 15}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0007\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newSpeed", "invoke"})
    final class SpeedChangeLambda extends Lambda implements kotlin.jvm.functions.Function2 {
      SpeedChangeLambda() {
        super(2);
      }
      
      public final void onChanged(float oldSpeed, float newSpeed) {
        updatePlayerSpeed(newSpeed);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).floatValue(), ((Number)newValue).floatValue());
        return Unit.INSTANCE;
      }
    }
    kotlin.jvm.functions.Function2<Float, Float, Unit> onSpeedChanged = new SpeedChangeLambda();
    this.speedProperty = new SpeedProperty(speedRange, onSpeedChanged);
    @Metadata(mv = {1, 1, 15}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newVolume", "invoke"})
    final class VolumeChangeLambda extends Lambda implements kotlin.jvm.functions.Function2 {
      VolumeChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldVolume, int newVolume) {
        updatePlayerVolume(newVolume);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return Unit.INSTANCE;
      }
    }
    kotlin.jvm.functions.Function2<Integer, Integer, Unit> onVolumeChanged = new VolumeChangeLambda();
    this.volumeProperty = new VolumeProperty(onVolumeChanged);
    @Metadata(mv = {1, 1, 15}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newMode", "invoke"})
    final class ScaleModeChangeLambda extends Lambda implements kotlin.jvm.functions.Function2 {
      ScaleModeChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldMode, int newMode) {
        updatePlayerScaleMode(newMode);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return Unit.INSTANCE;
      }
    }
    kotlin.jvm.functions.Function2<Integer, Integer, Unit> onScaleModeChanged = new ScaleModeChangeLambda();
    this.scaleModeProperty = new ScaleModeProperty(onScaleModeChanged);
    @Metadata(mv = {1, 1, 15}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>",
            "", "<anonymous parameter 0>", "", "newRotation", "invoke"})
    final class RotationChangeLambda extends Lambda implements kotlin.jvm.functions.Function2 {
      RotationChangeLambda() {
        super(2);
      }
      
      public final void onChanged(int oldRotation, int newRotation) {
        updatePlayerRotation(newRotation);
      }
      
      @Override
      public Object invoke(Object oldValue, Object newValue) {
        onChanged(((Number)oldValue).intValue(), ((Number)newValue).intValue());
        return Unit.INSTANCE;
      }
    }
    kotlin.jvm.functions.Function2<Integer, Integer, Unit> onRotationChanged = new RotationChangeLambda();
    this.rotationProperty = new RotationProperty(onRotationChanged);
    addCapabilities(18);
    this.exoPlayer = createPlayer(context);
    initPlayerProperties();
  }
  
  private final void computeSeekable() {
    boolean seekable;
    Timeline timeline = this.exoPlayer.getCurrentTimeline();
    if (timeline != null) {
      int windowCount = timeline.getWindowCount();
      int windowIndex = this.exoPlayer.getCurrentWindowIndex();
      if (windowIndex >= 0 && windowCount > windowIndex) {
        timeline.getWindow(windowIndex, this.window);
        seekable = this.window.isSeekable;
      } else {
        seekable = false;
      } 
    } else {
      seekable = false;
    } 
    setSeekableInternal(seekable);
  }
  
  // Sums the window durations, stopping at the first window whose duration is unknown.
  private final void computeDuration() {
    Timeline timeline = this.exoPlayer.getCurrentTimeline();
    if (timeline != null && !timeline.isEmpty()) {
      long totalDuration = 0L;
      int index = 0;
      int lastIndex = timeline.getWindowCount() - 1;
      if (lastIndex >= 0) {
        while (true) {
          timeline.getWindow(index, this.window);
          if (this.window.durationUs == com.google.android.exoplayer2.C.TIME_UNSET)
            break; 
          totalDuration += this.window.durationUs;
          if (index == lastIndex)
            break; 
          index++;
        } 
      } 
      setDurationInternal((int)com.google.android.exoplayer2.C.usToMs(totalDuration));
    } 
  }
  
  private final ExoPlayer createPlayer(Context context) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Create exo player"); 
    ExoPlayer player = new ExoPlayer.Builder(context.getApplicationContext(), new DefaultRenderersFactory(context)).setTrackSelector(new DefaultTrackSelector(context)).setLoadControl(new DefaultLoadControl()).setLooper(getLooper()).build();
    player.addListener(this);
    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(player, "com.google.android.exopl\u2026utput(this)\n            }");
    return player;
  }
  
  @Metadata(mv = {1, 1, 15}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\b", d2 = {"Lcom/valvotro/player/exo/ExoPlayerImpl$Companion;",
          "", "()V", "SPEED_MAX", "", "SPEED_MIN", "TAG", "", "kkl-player-exo_release"})
  public static final class Companion {
    private Companion() {}
  }
  
  public float[] getSpeedRange() {
    return this.speedRangeLazy.getValue();
  }
  
  @Override
  public float getSpeed() {
    return this.speedProperty.getValue(this, properties[1]);
  }
  
  private final void updatePlayerSpeed(float speed) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Change speed: " + speed); 
    this.exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
  }
  
  public int getVolume() {
    return this.volumeProperty.getValue(this, properties[2]);
  }
  
  public int getRotation() {
    return this.rotationProperty.getValue(this, properties[4]);
  }
  
  private final void updatePlayerVolume(int volume) {
    this.exoPlayer.setVolume(volume / 100.0F);
  }
  
  public int getPosition() {
    switch (getState()) {
      case 4:
        return getDuration();
      case 2:
      case 3:
      case 5:
        return (int)this.exoPlayer.getCurrentPosition();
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
      case com.google.android.exoplayer2.Player.STATE_IDLE:
        return 1;
      case com.google.android.exoplayer2.Player.STATE_BUFFERING:
        return 2;
      case com.google.android.exoplayer2.Player.STATE_READY:
        return 3;
      case com.google.android.exoplayer2.Player.STATE_ENDED:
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
    setErrorInternal(ExoPlayerError.Companion.fromException(error, code, canRetry));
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
    this.exoPlayer.setPlayWhenReady(playWhenReady);
  }
  
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // After an error the player reports idle; keep the error state then, until it is prepared again.
    if (playbackState != com.google.android.exoplayer2.Player.STATE_IDLE)
      this.errorOccurred = false;
    if (!this.errorOccurred || playbackState != com.google.android.exoplayer2.Player.STATE_IDLE)
      setState(convertState(playbackState)); 
    super.setPlayWhenReady(playWhenReady);
  }
  
  @Override
  public void onPositionDiscontinuity(int reason) {
    computeSeekable();
    if (reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK)
      onSeekProcessed();
  }
  
  @Override
  public void onReportPosition() {
    notifyPositionChanged(getPosition());
  }
  
  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    computeSeekable();
    computeDuration();
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Timeline changed: duration " + PlaybackFormat.formatTime(getDuration()) + ", seekable " + this.seekable); 
  }
  
  @Override
  public void onRenderedFirstFrame() {
    notifyRenderFirstFrame();
  }
  
  // Seek completion, called from onPositionDiscontinuity with reason SEEK.
  public void onSeekProcessed() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Seek complete"); 
    notifySeekComplete();
  }
  
  public void prepare(MediaSource source) {
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(source, "source");
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Prepare> source " + source); 
    this.currentSource = source;
    com.google.android.exoplayer2.source.MediaSource exoSource = this.mediaSourceConverter.convert(source, this);
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Convert source to " + ((exoSource != null) ? Reflection.getOrCreateKotlinClass(exoSource.getClass()) : null)); 
    if (exoSource != null) {
      this.exoPlayer.prepare(exoSource);
    } else {
      handleError(new PlayerException("Media source " + source + " is not supported by exo player"), Integer.valueOf(3000), Boolean.valueOf(false));
    } 
    this.convertedSource = exoSource;
  }
  
  @Override
  public void stop() {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Stop>"); 
    this.exoPlayer.stop();
  }
  
  @Override
  public void seek(int position) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "Seek to position " + PlaybackFormat.formatTime(position)); 
    this.exoPlayer.seekTo(position);
  }
  
  @Override
  public void prepare(MediaSource source, int startPosition) {
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(source, "source");
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(3))
      companion.debugMessage("exoPlayer", "<Prepare> source " + source + ", startPos " + startPosition); 
    prepare(source);
    this.exoPlayer.seekTo(startPosition);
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
        if (playerError != null && !playerError.getCanRetry()) {
          if (companion.isLevelEnabled(4))
            companion.infoMessage("exoPlayer", "Current error type should not be retried, but we will do it anyway"); 
        } 
        com.google.android.exoplayer2.source.MediaSource exoMediaSource = this.convertedSource;
        if (exoMediaSource != null) {
          if (companion.isLevelEnabled(3))
            companion.debugMessage("exoPlayer", "Current state is " + PlaybackFormat.formatState(getState()) + ", try to play from last error position " + PlaybackFormat.formatTime(getPosition())); 
          this.exoPlayer.prepare(exoMediaSource, false, false);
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
    this.currentSource = null;
    this.convertedSource = null;
    if (release) {
      this.exoPlayer.release();
    } else {
      this.exoPlayer.stop(); this.exoPlayer.clearMediaItems();
    } 
    notifyPositionChanged(0);
    setDurationInternal(0);
    setSeekableInternal(false);
    setErrorInternal(null);
    setState(1);
    this.seiCache.clear();
  }
  
  @Override
  public void onVolumeChanged(float vol) {
    notifyVolumeChanged((int)(vol * 100));
  }
  
  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    notifyVideoSizeChanged(videoSize.width, videoSize.height);
  }
  
  @Override
  public void setVideoSurfaceView(SurfaceView surfaceView) {
    this.exoPlayer.setVideoSurfaceView(surfaceView);
  }
  
  @Override
  public void setVideoTextureView(TextureView textureView) {
    this.exoPlayer.setVideoTextureView(textureView);
  }
  
  @Override
  public void setVideoSurface(Surface surface, int width, int height) {
    this.exoPlayer.setVideoSurface(surface);
  }
  
  @Override
  public void onTransferInitializing(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer initializing: " + ((dataSpec != null) ? dataSpec.uri : null)); 
    TransferCallback transferCallback = getTransferCallback();
    if (transferCallback != null)
      transferCallback.onTransferInitializing((dataSpec != null) ? dataSpec.uri : null, isNetwork); 
  }
  
  @Override
  public void onTransferStart(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer start: " + ((dataSpec != null) ? dataSpec.uri : null)); 
    TransferCallback transferCallback = getTransferCallback();
    if (transferCallback != null)
      transferCallback.onTransferStart((dataSpec != null) ? dataSpec.uri : null, isNetwork); 
  }
  
  @Override
  public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
    TransferCallback transferCallback = getTransferCallback();
    if (transferCallback != null)
      transferCallback.onBytesTransferred((dataSpec != null) ? dataSpec.uri : null, isNetwork, bytesTransferred); 
  }
  
  @Override
  public void onTransferEnd(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    PlayerLogger.Companion companion = PlayerLogger.Companion;
    if (companion.isLevelEnabled(2))
      companion.assertMessage("exoPlayer", "Transfer end: " + ((dataSpec != null) ? dataSpec.uri : null)); 
    TransferCallback transferCallback = getTransferCallback();
    if (transferCallback != null)
      transferCallback.onTransferEnd((dataSpec != null) ? dataSpec.uri : null, isNetwork); 
  }
  
  // Forwards the first SEI entry of the metadata as a message.
  @Override
  public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {
    int count = (metadata != null) ? metadata.length() : 0;
    int index = 0;
    while (index < count) {
      com.google.android.exoplayer2.metadata.Metadata.Entry entry;
      if (metadata != null) {
        entry = metadata.get(index);
      } else {
        entry = null;
      } 
      if (entry instanceof SeiEntry) {
        byte[] content = ((SeiEntry)entry).content;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(content, "entry.content");
        notifySeiMessage(this.seiCache.obtainString(content));
        break;
      } 
      index++;
    } 
  }
  
  @Override
  public void onPlayerError(PlaybackException error) {
    handleError(error, null, null);
  }
}
