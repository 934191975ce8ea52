/*
 * Robolectric tests of patch loading at start-up. Patches.install lays out a signed patch. launch
 * simulates the next process start by attaching a fresh HotfixApplication to the same data, then
 * checks whether the injector's loader became a PatchedFlutterLoader. Covers a valid patch, the
 * circuit breaker's three-launch limit, hotfix disabled by property, and patches for another
 * engine or with tampered bytes.
 */
package hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valsavo.jiaoduan.DartSide;
import com.valsavo.jiaoduan.MainActivity;
import com.valsavo.jiaoduan.hotfix.HotfixApplication;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PatchStartTest {
    private HotfixApplication app;
    private FlutterLoader builtInLoader;
    private String engineHash;

    @Before
    public void setUp() {
        app = (HotfixApplication) RuntimeEnvironment.getApplication();
        // The injector is one per process, so the built-in loader is kept and put back. Otherwise
        // a patched loader from one test would carry into the next.
        builtInLoader = FlutterInjector.instance().flutterLoader;
        // This build's engine hash, so a patch installed with it is accepted.
        engineHash = new PatchManager(app).readEngineHash();
    }

    @After
    public void tearDown() {
        FlutterInjector.instance().flutterLoader = builtInLoader;
        System.clearProperty("hotfix.enabled");
    }

    /** The next launch of the app: a new application attached to the same data; true when it injects. */
    private boolean launch() {
        // Restoring the built-in loader first makes the instanceof check reflect only this launch.
        FlutterInjector.instance().flutterLoader = builtInLoader;
        // Attaching the existing base context reuses filesDir and hotfix_prefs, so installed
        // patches and the breaker count carry across launches.
        new HotfixApplication().attachBaseContext(app.getBaseContext());
        return FlutterInjector.instance().flutterLoader instanceof PatchedFlutterLoader;
    }

    @Test
    public void startWithValidPatchLoadsIt() throws Exception {
        File patch = Patches.install(app, "1.0.3", engineHash);

        // Both are called by hand before the activity builds its engine, so the engine initialises
        // through whatever loader injectPatch set.
        app.injectPatch();
        app.onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(app.patchInjected);
        List<ShadowLog.LogItem> loads = ShadowLog.getLogsForTag("FlutterLoader");
        // The last FlutterLoader log names the library the engine loaded, which must be the patch
        // file.
        assertEquals("loading AOT library " + patch.getAbsolutePath(), loads.get(loads.size() - 1).msg);
        SharedPreferences prefs = app.getSharedPreferences("hotfix_prefs", 0);
        // One patched launch counted and not yet confirmed.
        assertEquals(1, prefs.getInt(CircuitBreaker.LOAD_COUNT_KEY, 0));
        assertTrue(prefs.getBoolean(CircuitBreaker.NATIVE_STARTUP_KEY, false));
        assertEquals("1.0.3", DartSide.call(activity, "getCurrentPatchVersion"));
    }

    @Test
    public void breakerSkipsUnconfirmedPatchUntilDartReportsSuccess() throws Exception {
        Patches.install(app, "1.0.3", engineHash);
        // The count reaches 1, 2 and 3 on these launches; the fourth finds 3, which is not below
        // the limit, and injects nothing.
        assertTrue(launch());
        assertTrue(launch());
        assertTrue(launch());
        assertFalse(launch());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // reportLoadSuccess sets the count back to 0, so the next launch injects again.
        assertNull(DartSide.call(activity, "reportLoadSuccess"));
        assertTrue(launch());
    }

    @Test
    public void disabledHotfixInjectsNothingAndRefusesCheckUpdate() throws Exception {
        // HotfixConfig reads the property on each call, so setting it here affects the launch and
        // the channel below.
        System.setProperty("hotfix.enabled", "false");
        Patches.install(app, "1.0.3", engineHash);

        assertFalse(launch());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The channel answers checkUpdate with the string "disabled" instead of null.
        assertEquals("disabled", DartSide.call(activity, "checkUpdate"));
    }

    @Test
    public void badPatchIsDeletedAndBuiltInCodeUsed() throws Exception {
        // An engine hash that does not match this build.
        File patch = Patches.install(app, "1.0.3", "another-engine");
        assertFalse(launch());
        // The whole hotfix_patches folder is removed, not just the patch file.
        assertFalse(patch.getParentFile().exists());

        Patches.install(app, "1.0.3", engineHash);
        // The meta still holds the hash of "aot 1.0.3", so the new bytes fail the hash check.
        Files.write(patch.toPath(), "tampered".getBytes("UTF-8"));
        assertFalse(launch());
        assertFalse(patch.getParentFile().exists());
    }
}
