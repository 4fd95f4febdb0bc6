package la.kaike.future_school_flutter.platform;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes the "VideoSurface" platform views that a player can draw into (setVideoSurface with the
 * view's id).
 */
public final class VideoSurfaceFactory extends PlatformViewFactory {
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new VideoPlatformView(context);
    }
}
