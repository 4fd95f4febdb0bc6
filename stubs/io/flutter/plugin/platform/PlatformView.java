/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * A native view that Flutter would embed in its widget tree.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
