/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * The messenger between the platform side and the Dart side. Messages are MethodCalls handed over
 * in-process (no ByteBuffer, no codec); a reply is a MethodChannel.Result.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Platform to Dart: hands message to the Dart side's handler of channel; callback may be null. */
    void send(String channel, MethodCall message, MethodChannel.Result callback);

    /** Sets (or with null removes) the platform side's handler of messages from Dart on channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(MethodCall message, MethodChannel.Result reply);
    }
}
