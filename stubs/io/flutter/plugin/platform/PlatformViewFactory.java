/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * Makes the platform views of one view type (no creation-arguments codec: args arrive as sent).
 */
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
