// Stand-in for the Flutter engine's FlutterLoader (a host not served here): it logs the AOT
// library that the engine would load.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.util.Log;

public class FlutterLoader {
    public static final String AOT_LIBRARY_ARG = "--aot-shared-library-name=";

    public FlutterLoader() {
    }

    /**
     * Only logs the library here; the real FlutterLoader throws unless startInitialization ran
     * first and the call is on the main thread.
     */
    public void ensureInitializationComplete(Context context, String[] args) {
        String library = "libapp.so";
        for (String arg : args) {
            if (arg.startsWith(AOT_LIBRARY_ARG)) {
                library = arg.substring(AOT_LIBRARY_ARG.length());
            }
        }
        Log.i("FlutterLoader", "loading AOT library " + library);
    }
}
