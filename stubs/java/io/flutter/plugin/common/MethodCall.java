// Stand-in for the Flutter engine's MethodCall (a host not served here).
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;

    /**
     * Takes no arguments object, unlike Flutter's MethodCall(method, arguments).
     */
    public MethodCall(String method) {
        this.method = method;
    }
}
