/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * Keeps the view factories and the platform views. As in Flutter, the Dart side creates and disposes
 * views over the "flutter/platform_views" channel: "create" with {id, viewType, params} and
 * "dispose" with {id}.
 */
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> platformViews = new HashMap<>();
    private final PlatformViewRegistry registry = (viewTypeId, factory) -> {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    };
    private Context context;
    private MethodChannel channel;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public void attach(Context context, DartExecutor dartExecutor) {
        this.context = context;
        channel = new MethodChannel(dartExecutor, "flutter/platform_views");
        channel.setMethodCallHandler(this::onMethodCall);
    }

    public void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        for (PlatformView view : platformViews.values()) {
            view.dispose();
        }
        platformViews.clear();
        context = null;
    }

    /** The view of the platform view with this id, or null if there is none. */
    public View getPlatformViewById(int viewId) {
        PlatformView platformView = platformViews.get(viewId);
        return platformView != null ? platformView.getView() : null;
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<?, ?> args = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : new HashMap<>();
        Object id = args.get("id");
        switch (call.method) {
            case "create": {
                Object viewType = args.get("viewType");
                PlatformViewFactory factory = factories.get(viewType);
                if (!(id instanceof Integer) || factory == null) {
                    result.error("error", "Trying to create a platform view of unregistered type: " + viewType, null);
                } else if (platformViews.containsKey(id)) {
                    result.error("error", "Trying to create an already created platform view, view id: " + id, null);
                } else {
                    // Unlike Flutter, which decodes params with the factory's codec and sizes the
                    // view from the call's width, height and direction, this passes params as
                    // sent, ignores size and direction, and never attaches the view to anything.
                    platformViews.put((Integer) id, factory.create(context, (Integer) id, args.get("params")));
                    result.success(null);
                }
                break;
            }
            case "dispose": {
                PlatformView view = platformViews.remove(id);
                if (view == null) {
                    result.error("error", "Trying to dispose a platform view with unknown id: " + id, null);
                } else {
                    view.dispose();
                    result.success(null);
                }
                break;
            }
            default:
                result.notImplemented();
        }
    }
}
