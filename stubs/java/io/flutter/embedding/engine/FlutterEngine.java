// Stand-in for the Flutter engine (a host not served here): it initialises through the
// injector's current loader, and its Dart executor is the messenger that channels register on.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import n8.k_2;
import n8.l_2;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        x7.c_2.e().a.h(context, new String[0]);
    }

    public DartExecutor o() {
        return dartExecutor;
    }

    public static final class DartExecutor {
        private final Map<String, l_2.c_2> handlers = new HashMap<>();

        /** The binary messenger: this executor itself. */
        public DartExecutor o() {
            return this;
        }

        public void setMethodCallHandler(String channel, l_2.c_2 handler) {
            handlers.put(channel, handler);
        }

        /** A method call from the Dart side, delivered by channel name. */
        public void send(String channel, k_2 call, l_2.d_2 result) {
            l_2.c_2 handler = handlers.get(channel);
            if (handler == null) {
                result.c();
            } else {
                handler.a(call, result);
            }
        }
    }
}
