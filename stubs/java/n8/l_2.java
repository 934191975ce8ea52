// Stand-in for the Flutter engine's MethodChannel (a host not served here): it registers its
// handler on the engine's messenger under the channel name.
package n8;

import io.flutter.embedding.engine.FlutterEngine;

public final class l_2 {
    private final FlutterEngine.DartExecutor messenger;
    private final String name;

    public l_2(FlutterEngine.DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void f(c_2 handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** MethodCallHandler. */
    public interface c_2 {
        void a(k_2 call, d_2 result);
    }

    /** Result: a(Object) is a success, c() is not implemented. */
    public interface d_2 {
        void a(Object result);

        void c();
    }
}
