/*
 * Helpers shared by the hotfix tests. sha256 gives lowercase hex. sign signs that hex text with a
 * single Ed25519 key pair made on first use and points hotfix.public_key at its public half.
 * install writes patch bytes and patch_meta.json into filesDir/hotfix_patches using both helpers,
 * so installing also sets the trusted key.
 */
package hotfix;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;

/** Puts a patch in place the way an earlier download leaves it. */
public final class Patches {
    private static KeyPair keys;

    private Patches() {
    }

    /** Signs a SHA-256 the way the hotfix server does, and has the app trust this test key. */
    public static String sign(String sha256) throws Exception {
        // Made once per class load, so every signature in a test run checks with the same public
        // key.
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        }
        // Set on every call, so the app trusts this key even if another test cleared the property.
        // getEncoded gives the X.509 form of the key.
        System.setProperty("hotfix.public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(keys.getPrivate());
        // The signed data is the 64-character hex text in UTF-8, not the raw digest bytes.
        signer.update(sha256.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    public static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            // Two lowercase hex digits per byte, so a SHA-256 gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Installs a patch for the given engine; returns the patch file. */
    public static File install(Context context, String version, String engineHash) throws Exception {
        File dir = new File(context.getFilesDir(), "hotfix_patches");
        dir.mkdirs();
        // For version "1.0.3" the content is "aot 1.0.3", so each version has its own hash.
        byte[] bytes = ("aot " + version).getBytes("UTF-8");
        File patch = new File(dir, "libapp_patch.so");
        Files.write(patch.toPath(), bytes);
        String sha256 = sha256(bytes);
        // Uses engine_hash, whereas the server manifest built in CheckUpdateTest uses
        // target_engine_hash.
        JSONObject meta = new JSONObject().put("patch_version", version).put("sha256", sha256)
                .put("signature", sign(sha256)).put("engine_hash", engineHash);
        Files.write(new File(dir, "patch_meta.json").toPath(), meta.toString().getBytes("UTF-8"));
        return patch;
    }
}
