// Stand-in for the Flutter engine's FlutterInjector (a host not served here): one instance per
// process, holding the loader that engines initialise through.
package x7;

import c8.FlutterLoader;

public final class c_2 {
    private static final c_2 instance = new c_2();

    public FlutterLoader a = new FlutterLoader();

    private c_2() {
    }

    public static c_2 e() {
        return instance;
    }
}
