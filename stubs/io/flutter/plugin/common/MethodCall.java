/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * A method call on a channel: the method name and its arguments as plain Java objects (no codec;
 * a Dart map arrives as a java.util.Map, a Dart int as an Integer).
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
