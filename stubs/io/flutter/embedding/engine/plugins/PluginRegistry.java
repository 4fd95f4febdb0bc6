/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * The engine's plugins: add attaches a plugin to the engine, removeAll detaches every plugin.
 */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    void removeAll();
}
