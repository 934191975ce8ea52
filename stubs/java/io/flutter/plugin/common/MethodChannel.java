// Stand-in for the Flutter engine's MethodChannel (a host not served here): it registers its
// handler on the engine's messenger under the channel name.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

public final class MethodChannel {
    private final FlutterEngine.DartExecutor messenger;
    private final String name;

    public MethodChannel(FlutterEngine.DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Has no error method, unlike Flutter's MethodChannel.Result, which also declares error(code,
     * message, details).
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
