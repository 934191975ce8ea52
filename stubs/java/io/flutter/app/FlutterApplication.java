// Stand-in for the Flutter engine's FlutterApplication (the engine is a host not served here).
package io.flutter.app;

import android.app.Application;

/**
 * Empty here; the real FlutterApplication starts the Flutter loader's initialisation in onCreate.
 */
public class FlutterApplication extends Application {
}
