/*
 * Checks PatchVerifier.verifyPatch against a file holding "aot". It must pass only when the file's
 * SHA-256 equals the given hash and the signature over that hash checks with the configured key.
 * It must also refuse on an SDK level below 33.
 */
package hotfix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PatchVerifierTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File patch() throws Exception {
        File file = folder.newFile("libapp_patch.so");
        Files.write(file.toPath(), "aot".getBytes("UTF-8"));
        return file;
    }

    @Test
    public void verifyPatchChecksSha256AndSignature() throws Exception {
        File file = patch();
        String sha256 = Patches.sha256("aot".getBytes("UTF-8"));
        String otherSha256 = Patches.sha256("other".getBytes("UTF-8"));
        // 64 zero bytes have the length of an Ed25519 signature but are not a valid one.
        String wrongSignature = Base64.getEncoder().encodeToString(new byte[64]);

        assertTrue(PatchVerifier.INSTANCE.verifyPatch(file, sha256, Patches.sign(sha256)));
        // Hash and signature agree with each other but describe other bytes than the file holds.
        assertFalse(PatchVerifier.INSTANCE.verifyPatch(file, otherSha256, Patches.sign(otherSha256)));
        assertFalse(PatchVerifier.INSTANCE.verifyPatch(file, sha256, wrongSignature));
        // A genuine signature, but over a different hash than the one given.
        assertFalse(PatchVerifier.INSTANCE.verifyPatch(file, sha256, Patches.sign(otherSha256)));
        // An empty signature must be refused, not ignored.
        assertFalse(PatchVerifier.INSTANCE.verifyPatch(file, sha256, ""));
    }

    @Test
    public void patchIsRefusedWhereTheSignatureCannotBeChecked() throws Exception {
        File file = patch();
        String sha256 = Patches.sha256("aot".getBytes("UTF-8"));
        String signature = Patches.sign(sha256);
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 32 the check must fail even with a good signature; the finally block restores the
        // real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            assertFalse(PatchVerifier.INSTANCE.verifyPatch(file, sha256, signature));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
