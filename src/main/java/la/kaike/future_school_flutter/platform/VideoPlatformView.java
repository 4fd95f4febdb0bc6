package la.kaike.future_school_flutter.platform;

import android.content.Context;
import android.view.View;

import kotlin.Metadata;

import io.flutter.plugin.platform.PlatformView;

@Metadata(mv = {1, 1, 16}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\u0007\u001a\u00020\bH\u0016J\b\u0010\t\u001a\u00020\nH\u0016R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lla/kaike/future_school_flutter/player/VideoSurface;", "Lio/flutter/plugin/platform/PlatformView;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "surface", "Lla/kaike/future_school_flutter/player/ImmersiveTextureView;", "dispose", "", "getView", "Landroid/view/View;", "app_release"})
public final class VideoPlatformView implements PlatformView {
    private ImmersiveTextureView surface;

    @Override
    public void dispose() {
    }

    public VideoPlatformView(Context context) {
        this.surface = new ImmersiveTextureView(context);
    }

    @Override
    public View getView() {
        return this.surface;
    }
}
