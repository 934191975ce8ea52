// Stand-in for the Flutter engine's FlutterInjector (a host not served here): one instance per
// process, holding the loader that engines initialise through.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static final FlutterInjector instance = new FlutterInjector();

    /**
     * A public, writable field here, whereas the real FlutterInjector exposes its loader through
     * flutterLoader() and is replaced only through setInstance.
     */
    public FlutterLoader flutterLoader = new FlutterLoader();

    private FlutterInjector() {
    }

    public static FlutterInjector instance() {
        return instance;
    }
}
