/*
 * Robolectric tests of the update check against a MockWebServer. Each test queues the server's
 * JSON answers and any patch download, then drives PatchManager directly or through the activity's
 * channel. It then checks the requests made, the files left and the hotfix_prefs state. Covers a
 * signed patch being installed, a full-upgrade notice reported once, a download whose hash does
 * not match, and failed or unknown answers.
 */
package hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valsavo.jiaoduan.DartSide;
import com.valsavo.jiaoduan.MainActivity;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    private PatchManager manager;
    private MainActivity activity;

    @Before
    public void setUp() {
        String base = server.url("/").toString();
        // The server URL ends in "/", and its last character is cut so the base joins cleanly with
        // paths that start with "/".
        System.setProperty("hotfix.base_url", base.substring(0, base.length() - 1));
        manager = new PatchManager(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so leaving this set would point later tests at a
        // server that has shut down.
        System.clearProperty("hotfix.base_url");
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Publishes a patch whose manifest gives the SHA-256 of manifestBytes; servedBytes are downloaded. */
    private void publishPatch(String version, String manifestBytes, String servedBytes) throws Exception {
        // The manifest hash comes from manifestBytes while servedBytes are what gets downloaded,
        // so passing different strings yields a download that fails the hash check.
        String sha256 = Patches.sha256(manifestBytes.getBytes("UTF-8"));
        // Targets the engine hash PatchManager reads, so the patch suits this build. sign also
        // points hotfix.public_key at the test key.
        JSONObject manifest = new JSONObject().put("patch_version", version).put("sha256", sha256)
                .put("signature", Patches.sign(sha256)).put("target_engine_hash", manager.readEngineHash());
        answer(new JSONObject().put("action", "patch").put("manifest", manifest)
                .put("download_url", server.url("/patches/" + version).toString()).toString());
        // MockWebServer answers in queue order, so the check gets the JSON and the next request,
        // the download, gets these bytes.
        server.enqueue(new MockResponse().setBody(servedBytes));
    }

    @Test
    public void checkUpdateInstallsPublishedPatch() throws Exception {
        publishPatch("2.0.0", "aot 2.0.0", "aot 2.0.0");

        // The channel answers null while the install finishes later. That is why the test waits up
        // to 15 s for the request and then polls patch_ready.
        assertNull(DartSide.call(activity, "checkUpdate"));
        String check = server.takeRequest(15, TimeUnit.SECONDS).getPath();
        // Version code 1 and name 1.0.0 are this build's; the ABI varies by host and is left
        // unmatched.
        assertTrue(check, check.startsWith("/api/hotfix/check?platform=android&vc=1&app_version=1.0.0&engine="
                + manager.readEngineHash() + "&abi="));
        // patch_version is empty because nothing is installed yet, and sdk=35 is the SDK level the
        // test runs at.
        assertTrue(check, check.endsWith("&patch_version=&channel=official&sdk=35"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hotfix_prefs", 0);
        // Up to 100 polls 100 ms apart, about 10 s in all.
        for (int i = 0; i < 100 && !prefs.getBoolean("patch_ready", false); i++) {
            Thread.sleep(100);
        }

        // The ready version is reported once; the second call gets null.
        assertEquals("2.0.0", DartSide.call(activity, "getPendingPatchReady"));
        assertNull(DartSide.call(activity, "getPendingPatchReady"));
        // Once installed, the valid path is the patch file itself.
        assertEquals(manager.patchFile.getAbsolutePath(), manager.getValidPatchPath());
    }

    @Test
    public void fullUpgradeIsReportedOnceAndNoUpdateClearsIt() throws Exception {
        String upgrade = "{\"action\":\"full_upgrade\",\"upgrade_url\":\"https://downloads.invalid/app.apk\","
                + "\"message\":\"please upgrade\"}";
        answer(upgrade);
        // The assertions follow straight after, so the tests expect checkForUpdate to finish its
        // request before it returns.
        manager.checkForUpdate();

        Map<?, ?> info = (Map<?, ?>) DartSide.call(activity, "getPendingUpgrade");
        // The server's "message" field comes back under upgrade_message.
        assertEquals(true, info.get("needs_upgrade"));
        assertEquals("https://downloads.invalid/app.apk", info.get("upgrade_url"));
        assertEquals("please upgrade", info.get("upgrade_message"));
        // Reading the pending upgrade consumes it.
        assertNull(DartSide.call(activity, "getPendingUpgrade"));

        answer(upgrade);
        manager.checkForUpdate();
        // The second upgrade notice is never read; the no_update answer that follows must clear
        // it.
        answer("{\"action\":\"no_update\"}");
        manager.checkForUpdate();
        assertNull(DartSide.call(activity, "getPendingUpgrade"));
    }

    @Test
    public void downloadNotMatchingSha256IsRefused() throws Exception {
        publishPatch("2.0.0", "aot 2.0.0", "tampered");
        manager.checkForUpdate();

        // Exactly two requests, the check and the download; a refused download is not retried.
        assertEquals(2, server.getRequestCount());
        assertFalse(manager.patchFile.exists());
        // The temporary download file is gone too, so a refused download leaves nothing on disk.
        assertFalse(new File(manager.patchDir, "temp_download.so").exists());
        assertNull(DartSide.call(activity, "getPendingPatchReady"));
    }

    @Test
    public void errorsAndUnknownActionsChangeNothing() throws Exception {
        // Seeds a pending upgrade so the test can show that none of the three answers below clears
        // it.
        manager.saveUpgradeState(new JSONObject().put("upgrade_url", "u").put("message", "m"));
        // In order: an HTTP 500, a patch answer with an empty download URL, and an action the app
        // does not know.
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.checkForUpdate();
        answer("{\"action\":\"patch\",\"download_url\":\"\"}");
        manager.checkForUpdate();
        answer("{\"action\":\"rollback\"}");
        manager.checkForUpdate();

        // Each answer was fetched once, and no patch folder was ever created.
        assertEquals(3, server.getRequestCount());
        assertFalse(manager.patchDir.exists());
        assertEquals("u", ((Map<?, ?>) DartSide.call(activity, "getPendingUpgrade")).get("upgrade_url"));
    }
}
