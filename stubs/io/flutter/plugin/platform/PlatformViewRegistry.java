/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * Where plugins register their platform view factories by view type.
 */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false if viewTypeId already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
