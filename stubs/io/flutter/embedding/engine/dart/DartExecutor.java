/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * The engine's messenger. The platform side uses it as a BinaryMessenger; whoever plays the Dart
 * side (a test, the example) calls sendFromDart to call a platform handler and registers a
 * setDartMessageHandler to receive what the platform sends (MethodChannel.invokeMethod).
 * Messages are delivered on the main thread, as Flutter does.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void send(String channel, MethodCall message, MethodChannel.Result callback) {
        deliver(dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(platformHandlers, channel, handler);
    }

    /** The Dart side calls a method on channel; reply gets the platform's answer (may be null). */
    public void sendFromDart(String channel, MethodCall message, MethodChannel.Result reply) {
        deliver(platformHandlers.get(channel), message, reply);
    }

    /** Sets (or with null removes) the Dart side's handler of what the platform sends on channel. */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        put(dartHandlers, channel, handler);
    }

    private static void put(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private void deliver(BinaryMessageHandler handler, MethodCall message, MethodChannel.Result reply) {
        MethodChannel.Result result = reply != null ? reply : NO_REPLY;
        Runnable delivery = () -> {
            if (handler == null) {
                // Nobody listens on this channel.
                result.notImplemented();
            } else {
                handler.onMessage(message, result);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
