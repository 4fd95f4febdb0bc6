/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * The engine: its DartExecutor (the messenger; whoever plays the Dart side talks through it), its
 * FlutterRenderer (the TextureRegistry), its PlatformViewsController and its plugins. There is no
 * Dart VM: the Dart side is played by the host through getDartExecutor().
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            // As in Flutter, a second plugin of the same class is ignored.
            if (!plugins.containsKey(plugin.getClass())) {
                plugins.put(plugin.getClass(), plugin);
                plugin.onAttachedToEngine(pluginBinding);
            }
        }

        @Override
        public void removeAll() {
            for (FlutterPlugin plugin : plugins.values()) {
                plugin.onDetachedFromEngine(pluginBinding);
            }
            plugins.clear();
        }
    };

    public FlutterEngine(Context context) {
        platformViewsController.attach(context, dartExecutor);
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, dartExecutor,
                renderer, platformViewsController.getRegistry());
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** Detaches every plugin and disposes the platform views. */
    public void destroy() {
        pluginRegistry.removeAll();
        platformViewsController.detach();
    }
}
