// Stand-in for the Flutter engine (a host not served here): it initialises through the
// injector's current loader, and its Dart executor is the messenger that channels register on.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        FlutterInjector.instance().flutterLoader.ensureInitializationComplete(context, new String[0]);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public static final class DartExecutor {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

        /** The binary messenger: this executor itself. */
        public DartExecutor getBinaryMessenger() {
            return this;
        }

        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        /** A method call from the Dart side, delivered by channel name. */
        public void send(String channel, MethodCall call, MethodChannel.Result result) {
            // Calls the handler at once on the caller's thread with no encoding; the real
            // DartExecutor sends encoded ByteBuffer messages and replies through a callback.
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMethodCall(call, result);
            }
        }
    }
}
