/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * A named channel over a BinaryMessenger: calls from Dart go to the MethodCallHandler, invokeMethod
 * goes to whoever plays the Dart side.
 */
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, reply) -> {
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                // As in Flutter, an exception in the handler answers the call with an error.
                reply.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
