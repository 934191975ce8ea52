/*
 * Checks a native library file before it is installed or loaded. The file's SHA-256, as lowercase
 * hex, must equal the expected string, and an Ed25519 signature over that hex string must then
 * verify against the public key from HotfixConfig. verifyPatch runs computeSha256 first and only
 * then verifyEd25519, so the signature covers the digest text, not the raw file bytes.
 */
package hotfix;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nPatchVerifier.kt\nKotlin\n*S Kotlin\n*F\n+ 1 PatchVerifier.kt\ncom/valsavo/jiaoduan/hotfix/PatchVerifier\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,102:1\n1#2:103\n*E\n")
public final class PatchVerifier {

    @NotNull
    public static final String TAG = "HotfixVerifier";

    @NotNull
    public static final PatchVerifier INSTANCE = new PatchVerifier();

    // Formats one byte as two lowercase hex digits
    public static final CharSequence toHex(byte b) {
        // %02x on a Byte treats a negative value as unsigned, so -1 gives ff rather than a longer
        // string.
        String hex = String.format("%02x", b);
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        return hex;
    }

    /**
     * Streams the file in 8 KB chunks and returns a 64-character lowercase hex string. A missing
     * file throws from the FileInputStream constructor.
     */
    @NotNull
    public final String computeSha256(@NotNull File file) throws IOException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(file, "file");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream stream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable ex) {
            CloseableKt.closeFinally(stream, ex);
            throw ex;
        }
        CloseableKt.closeFinally(stream, null);
        byte[] hash = digest.digest();
        Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
        // Uses no separator, prefix or postfix and a limit of -1 (no truncation), so bytes 0x0a,
        // 0xff become 0aff.
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", b -> toHex(b));
    }

    public final boolean verifyPatch(@NotNull File file, @NotNull String expectedSha256, @NotNull String signatureBase64)
            throws IOException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(expectedSha256, "expectedSha256");
        Intrinsics.checkNotNullParameter(signatureBase64, "signatureBase64");
        String actualSha256 = computeSha256(file);
        // A plain case-sensitive comparison, so an expected hash written in uppercase hex always
        // fails.
        if (!Intrinsics.areEqual(actualSha256, expectedSha256)) {
            Log.e(TAG, "SHA256 不匹配: expected=" + expectedSha256 + ", actual=" + actualSha256);
            return false;
        }
        Log.d(TAG, "SHA256 校验通过: " + actualSha256);
        String signature = StringsKt.trim(signatureBase64).toString();
        // A blank signature, or the literal text null in any case, is rejected before any key
        // work.
        if (signature.length() == 0 || StringsKt.equals(signature, "null", true)) {
            Log.e(TAG, "signature 缺失，拒绝");
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        // Signature checking runs only from API 33, and every patch is rejected on older devices.
        // Any exception from key or signature decoding counts as a failed check.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            try {
                return verifyEd25519(actualSha256, signature);
            } catch (Exception ex) {
                Log.e(TAG, "Ed25519 签名校验异常", ex);
                return false;
            }
        }
        Log.e(TAG, "API " + sdk + " < 33，无法验证 Ed25519 签名，拒绝");
        return false;
    }

    public final boolean verifyEd25519(String data, String signatureBase64) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The configured key is Base64 of an X.509 SubjectPublicKeyInfo encoding. The signed
        // message is the UTF-8 bytes of the hex digest, and the signature is also Base64.
        byte[] keyBytes = Base64.decode(HotfixConfig.INSTANCE.publicKey(), Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        PublicKey key = KeyFactory.getInstance("Ed25519").generatePublic(spec);
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(key);
        byte[] bytes = data.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        verifier.update(bytes);
        boolean verified = verifier.verify(Base64.decode(signatureBase64, Base64.NO_WRAP));
        Log.d(TAG, "Ed25519 签名校验: " + verified);
        return verified;
    }
}
