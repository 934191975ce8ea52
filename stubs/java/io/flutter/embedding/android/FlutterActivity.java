// Stand-in for the Flutter embedding's FlutterActivity (the engine is a host not served here):
// onCreate starts an engine and hands it to configureFlutterEngine for configuration.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    /** The running engine, through which the Dart side reaches the activity's channels. */
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine(this);
        configureFlutterEngine(engine);
    }

    /**
     * Empty here, while the real FlutterActivity registers the app's generated plugins in this
     * method.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
