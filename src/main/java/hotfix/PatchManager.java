/*
 * Checks a remote endpoint for hot-fix instructions, downloads and verifies a replacement native
 * library, and returns its path only after checking it again. checkForUpdate calls fetchManifest
 * and then, depending on the returned action, calls downloadPatch, saveUpgradeState or
 * clearUpgradeState. A downloaded patch lives in patchDir as patchFile plus a JSON meta file. That
 * meta file is written only after PatchVerifier accepts the bytes, and it is the shared state read
 * by getInstalledPatchVersion and getValidPatchPath. On every call, getValidPatchPath rechecks the
 * engine hash, the SHA-256 and the signature, and it wipes patchDir on any mismatch.
 */
package hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PatchManager {
    @NotNull
    public static final String TAG = "HotfixPatchMgr";
    @NotNull
    public static final String PATCH_READY_KEY = "patch_ready";
    @NotNull
    public static final String PATCH_READY_VERSION_KEY = "patch_ready_version";
    @NotNull
    public static final String NEEDS_UPGRADE_KEY = "needs_upgrade";
    @NotNull
    public static final String UPGRADE_URL_KEY = "upgrade_url";
    @NotNull
    public static final String UPGRADE_MESSAGE_KEY = "upgrade_message";

    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    public final Context context;

    @NotNull
    public final OkHttpClient client;

    @NotNull
    public final File patchDir;

    @NotNull
    public final File patchFile;

    @NotNull
    public final File metaFile;

    /**
     * Private preference file holding the patch-ready flag and version plus the full-upgrade flag,
     * URL and message. Every write here goes through apply(), so the disk write happens
     * asynchronously.
     */
    public final SharedPreferences prefs;

    public PatchManager(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Connect timeout is 10 s and read timeout is 30 s. The manifest request and every
        // download attempt share this one client.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
        // All patch files live under the app's private files directory, and deletePatchDir removes
        // this whole folder, including patchFile, metaFile and any leftover temp download.
        this.patchDir = new File(context.getFilesDir(), "hotfix_patches");
        this.patchFile = new File(patchDir, "libapp_patch.so");
        this.metaFile = new File(patchDir, "patch_meta.json");
        this.prefs = context.getSharedPreferences("hotfix_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs one blocking check with network I/O on the calling thread. It does nothing when
     * HotfixConfig reports hotfix disabled, and it logs rather than throws on any failure,
     * including package lookup errors that propagate from fetchManifest.
     */
    public final void checkForUpdate() {
        if (!HotfixConfig.INSTANCE.isEnabled()) {
            Log.d(TAG, "HOTFIX_ENABLED=false，跳过检查");
            return;
        }

        try {
            Log.d(TAG, "检查更新...");
            JSONObject response = fetchManifest();

            // A null result means the request failed or gave no usable JSON, and fetchManifest has
            // already logged why. Any stored upgrade state is left unchanged.
            if (response == null) {
                return;
            }

            String action = response.optString("action", "");
            if (action != null) {
                // Dispatches first on String.hashCode and then confirms with equals. A string
                // whose hash collides but whose text differs falls through to the unknown-action
                // warning rather than taking a branch.
                int hashCode = action.hashCode();
                if (hashCode != 106438728) {
                    if (hashCode != 796548359) {
                        if (hashCode == 938501228 && action.equals("full_upgrade")) {
                            Log.d(TAG, "需要整包更新: " + response.optString("upgrade_url"));
                            // A full upgrade only records the URL and message in prefs and leaves
                            // any installed patch untouched.
                            saveUpgradeState(response);
                            return;
                        }
                    } else if (action.equals("no_update")) {
                        Log.d(TAG, "无可用更新");
                        // no_update removes any earlier full-upgrade flag, URL and message.
                        clearUpgradeState();
                        return;
                    }
                } else if (action.equals("patch")) {
                    Log.d(TAG, "发现补丁，开始下载...");
                    JSONObject manifest = response.optJSONObject("manifest");
                    String downloadUrl = response.optString("download_url", "");

                    // Both a manifest object and a non-empty download_url are required. If either
                    // is missing, control drops to the warning below without downloading.
                    if (manifest != null) {
                        Intrinsics.checkNotNull(downloadUrl);
                        if (downloadUrl.length() != 0) {
                            downloadPatch(manifest, downloadUrl);
                            return;
                        }
                    }

                    Log.w(TAG, "manifest 或 download_url 缺失，忽略");
                    return;
                }
            }

            // Reached for any action other than the three handled ones, including the empty
            // default when the field is absent.
            Log.w(TAG, "未知 action: " + action);
        } catch (Exception ex) {
            Log.e(TAG, "检查更新失败", ex);
        }
    }

    /**
     * Builds the check URL from the installed app and device state and returns the parsed body. It
     * returns null on a network error, a non-2xx status, a missing body or unparsable JSON.
     * Package lookup and encoding exceptions are not caught here.
     */
    public final JSONObject fetchManifest() throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // From API 28 the full long version code is sent; older releases only expose the int
        // versionCode.
        String vc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? String.valueOf(pInfo.getLongVersionCode())
                : String.valueOf(pInfo.versionCode);
        String appVersion = pInfo.versionName == null ? "" : pInfo.versionName;
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        Intrinsics.checkNotNullExpressionValue(supportedAbis, "SUPPORTED_ABIS");
        // Only the device's first (preferred) ABI is sent. An empty list falls back to arm64-v8a.
        String firstAbi = ArraysKt.firstOrNull(supportedAbis);
        if (firstAbi == null) {
            firstAbi = "arm64-v8a";
        }

        String engineHash = readEngineHash();
        // Empty when no patch is installed or the meta file can't be parsed, so the server then
        // receives an empty patch_version.
        String patchVersion = getInstalledPatchVersion();
        int sdk = Build.VERSION.SDK_INT;

        // Every value except the numeric sdk is URL-encoded. With vc 42 and no patch, for example,
        // the query contains vc=42&...&patch_version=&channel=official&sdk=34.
        StringBuilder sb = new StringBuilder();
        sb.append(HotfixConfig.INSTANCE.baseUrl());
        sb.append("/api/hotfix/check?platform=android&vc=");
        sb.append(urlEncode(vc));
        sb.append("&app_version=");
        sb.append(urlEncode(appVersion));
        sb.append("&engine=");
        sb.append(urlEncode(engineHash));
        sb.append("&abi=");
        sb.append(urlEncode(firstAbi));
        sb.append("&patch_version=");
        sb.append(urlEncode(patchVersion));
        sb.append("&channel=");
        sb.append(urlEncode("official"));
        sb.append("&sdk=");
        sb.append(sdk);
        String url = sb.toString();

        Request request = new Request.Builder().url(url).get().build();

        Response response;
        try {
            response = this.client.newCall(request).execute();
        } catch (Exception ex) {
            Log.e(TAG, "请求失败", ex);
            return null;
        }

        // The response is closed on both paths through closeFinally. An exception from reading or
        // JSON parsing is rethrown after closing, and the outer catch then turns it into a null
        // result.
        JSONObject result;
        try {
            try {
                if (response.isSuccessful()) {
                    result = null;
                    ResponseBody body = response.body();
                    if (body != null) {
                        String text = body.string();
                        if (text != null) {
                            result = new JSONObject(text);
                        }
                    }
                } else {
                    Log.w(TAG, "服务端返回 " + response.code());
                    result = null;
                }
            } catch (Throwable ex) {
                CloseableKt.closeFinally(response, ex);
                throw ex;
            }
            CloseableKt.closeFinally(response, null);
        } catch (Exception ex) {
            Log.e(TAG, "请求失败", ex);
            return null;
        }
        return result;
    }

    /**
     * Downloads to a temp file, verifies it, renames it over patchFile and records its metadata.
     * Up to three attempts are made, but only exceptions (network, non-2xx status, I/O) cause a
     * retry; a failed verification or rename ends the method at once.
     */
    public final void downloadPatch(JSONObject manifest, String url) {
        String patchVersion = manifest.optString("patch_version", "");
        Intrinsics.checkNotNull(patchVersion);

        if (patchVersion.length() == 0) {
            Log.w(TAG, "manifest.patch_version 缺失");
            return;
        }

        // Skips the download when metaFile already records this version, so repeated checks don't
        // re-fetch the same patch.
        if (Intrinsics.areEqual(patchVersion, getInstalledPatchVersion())) {
            Log.d(TAG, "已是最新补丁 " + patchVersion);
            return;
        }

        String sha256 = manifest.optString("sha256", "");
        Intrinsics.checkNotNull(sha256);

        if (sha256.length() == 0) {
            Log.w(TAG, "manifest.sha256 缺失，忽略");
            return;
        }

        // Both may be empty here. An empty signature makes verifyPatch reject the file, while an
        // empty engine hash is stored as is and later makes getValidPatchPath delete the patch.
        String signature = manifest.optString("signature", "");
        String engineHash = manifest.optString("target_engine_hash", "");

        // mkdirs is needed because deletePatchDir can remove the whole folder. The temp file sits
        // beside patchFile so that renameTo stays within one directory.
        this.patchDir.mkdirs();
        File tempFile = new File(patchDir, "temp_download.so");

        Exception err = null;
        // Attempts run with i = 1, 2, 3, and err keeps the last exception for the final log.
        for (int i = 1; i < 4; i++) {
            try {
                Request request = new Request.Builder().url(url).get().build();
                Response response = this.client.newCall(request).execute();

                try {
                    // A non-2xx status is turned into an exception so it takes the same retry path
                    // as a network error.
                    if (!response.isSuccessful()) {
                        throw new RuntimeException("HTTP " + response.code());
                    }

                    ResponseBody responseBody = response.body();
                    // With no body, nothing is written to tempFile on this attempt, and
                    // verification then reads whatever tempFile holds, throwing if it is absent.
                    if (responseBody != null) {
                        InputStream input = responseBody.byteStream();
                        if (input != null) {
                            try {
                                FileOutputStream output = new FileOutputStream(tempFile);
                                try {
                                    ByteStreamsKt.copyTo(input, output, 8192);
                                    // sync forces the bytes to storage before the file is hashed
                                    // and renamed.
                                    output.getFD().sync();
                                } catch (Throwable ex) {
                                    CloseableKt.closeFinally(output, ex);
                                    throw ex;
                                }
                                CloseableKt.closeFinally(output, null);
                            } catch (Throwable ex) {
                                CloseableKt.closeFinally(input, ex);
                                throw ex;
                            }
                            CloseableKt.closeFinally(input, null);
                        }
                    }
                } catch (Throwable ex) {
                    CloseableKt.closeFinally(response, ex);
                    throw ex;
                }

                CloseableKt.closeFinally(response, null);
                Log.d(TAG, "下载完成: " + tempFile.length() + " bytes (attempt=" + i + ")");
                // Checks the manifest's SHA-256 first and then the signature over that hash
                // string.
                if (PatchVerifier.INSTANCE.verifyPatch(tempFile, sha256, signature)) {
                    // Meta and prefs are written only after the rename succeeds, so metaFile is
                    // never updated for a file that failed to move into place.
                    if (tempFile.renameTo(this.patchFile)) {
                        JSONObject meta = new JSONObject();
                        meta.put("patch_version", patchVersion);
                        meta.put("sha256", sha256);
                        meta.put("signature", signature);
                        meta.put("engine_hash", engineHash);
                        // installed_at is wall-clock milliseconds. engine_hash is the value
                        // getValidPatchPath later compares with the bundled asset.
                        meta.put("installed_at", System.currentTimeMillis());
                        String metaString = meta.toString();
                        Intrinsics.checkNotNullExpressionValue(metaString, "toString(...)");
                        FilesKt.writeText(this.metaFile, metaString, Charsets.UTF_8);

                        this.prefs.edit()
                                .putBoolean(PATCH_READY_KEY, true)
                                .putString(PATCH_READY_VERSION_KEY, patchVersion)
                                .apply();
                        Log.d(TAG, "补丁 " + patchVersion + " 就绪，下次启动生效");
                        return;
                    }

                    Log.e(TAG, "重命名失败");
                    tempFile.delete();
                    return;
                }

                Log.e(TAG, "校验失败，丢弃");
                tempFile.delete();
                return;
            } catch (Exception ex) {
                err = ex;
            }

            Log.w(TAG, "下载失败 (attempt=" + i + "): " + err.getMessage());
            tempFile.delete();

            // The wait is 2000 ms shifted left by i-1: 2 s after attempt 1, 4 s after attempt 2,
            // and no wait after the last attempt.
            if (i < 3) {
                try {
                    Thread.sleep((1L << (i - 1)) * 2000L);
                } catch (InterruptedException unused) {
                }
            }
        }

        Log.e(TAG, "下载补丁失败，重试次数已用尽", err);
    }

    /**
     * Form-style encoding in UTF-8, so a space becomes + and an empty value stays empty.
     */
    public final String urlEncode(String value) throws UnsupportedEncodingException {
        String encoded = URLEncoder.encode(value, "UTF-8");
        Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
        return encoded;
    }

    /**
     * Reads the version from metaFile rather than prefs, so it reflects only a patch whose meta
     * was written after a successful rename.
     */
    @NotNull
    public final String getInstalledPatchVersion() {
        JSONObject meta = readMetaJson();
        if (meta == null) {
            return "";
        }

        String patchVersion = meta.optString("patch_version", "");
        Intrinsics.checkNotNullExpressionValue(patchVersion, "optString(...)");
        return patchVersion;
    }

    /**
     * Returns the absolute path of patchFile only if its meta parses, the meta's engine hash
     * equals the bundled engine_hash.txt, and the file still passes the SHA-256 and signature
     * checks. Any of these checks failing deletes the whole patch directory and returns null.
     * Missing files or unreadable meta return null without deleting, and hashing I/O errors
     * propagate to the caller.
     */
    @Nullable
    public final String getValidPatchPath() throws IOException, NoSuchAlgorithmException {
        if (!this.patchFile.exists() || !this.metaFile.exists()) {
            return null;
        }

        JSONObject meta = readMetaJson();
        if (meta == null) {
            return null;
        }

        String sha256 = meta.optString("sha256", "");
        String signature = meta.optString("signature", "");
        String metaEngineHash = meta.optString("engine_hash", "");
        String currentEngineHash = readEngineHash();

        Intrinsics.checkNotNull(metaEngineHash);
        // An empty hash on either side counts as unusable rather than as a match, so two empty
        // strings never let a patch load.
        if (metaEngineHash.length() == 0 || currentEngineHash.length() == 0) {
            Log.w(TAG, "Engine hash 缺失，拒绝加载补丁 (meta=" + metaEngineHash + ", current=" + currentEngineHash + ")");
            deletePatchDir();
            return null;
        }

        if (!Intrinsics.areEqual(metaEngineHash, currentEngineHash)) {
            Log.w(TAG, "Engine hash 不匹配，删除过期补丁");
            deletePatchDir();
            return null;
        }

        Intrinsics.checkNotNull(sha256);
        if (sha256.length() == 0) {
            Log.e(TAG, "meta.sha256 缺失，拒绝加载");
            deletePatchDir();
            return null;
        }

        // Verification is repeated at load time, so a file altered on disk after download is
        // rejected here.
        if (PatchVerifier.INSTANCE.verifyPatch(this.patchFile, sha256, signature)) {
            if (!this.patchFile.canRead()) {
                // setReadable(true, false) grants read access to all users, not only the owner,
                // and is applied only when the file isn't already readable.
                this.patchFile.setReadable(true, false);
            }

            return this.patchFile.getAbsolutePath();
        }

        Log.e(TAG, "补丁校验失败，删除");
        deletePatchDir();
        return null;
    }

    /**
     * Returns the asset's text trimmed of surrounding whitespace, or an empty string if it is
     * missing or unreadable. An empty result makes getValidPatchPath refuse and delete every
     * patch.
     */
    public final String readEngineHash() {
        try (InputStream stream = this.context.getAssets().open("engine_hash.txt")) {
            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
            InputStreamReader isr = new InputStreamReader(stream, Charsets.UTF_8);
            return StringsKt.trim(TextStreamsKt.readText(new BufferedReader(isr, 8192))).toString();
        } catch (Exception ex) {
            Log.w(TAG, "无法读取 engine_hash.txt", ex);
            return "";
        }
    }

    /**
     * Returns null both when metaFile is absent and when it can't be read or parsed, so callers
     * can't tell the two cases apart.
     */
    public final JSONObject readMetaJson() {
        if (!this.metaFile.exists()) {
            return null;
        }

        try {
            String content = FilesKt.readText(this.metaFile, Charsets.UTF_8);
            return new JSONObject(content);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Overwrites any earlier URL and message, and absent fields are stored as empty strings.
     */
    public final void saveUpgradeState(JSONObject response) {
        this.prefs.edit()
                .putBoolean(NEEDS_UPGRADE_KEY, true)
                .putString(UPGRADE_URL_KEY, response.optString("upgrade_url", ""))
                .putString(UPGRADE_MESSAGE_KEY, response.optString("message", ""))
                .apply();
    }

    public final void clearUpgradeState() {
        this.prefs.edit()
                .remove(NEEDS_UPGRADE_KEY)
                .remove(UPGRADE_URL_KEY)
                .remove(UPGRADE_MESSAGE_KEY)
                .apply();
    }

    /**
     * Removes patchFile, metaFile and any temp download together. The patch-ready entries in prefs
     * are left untouched.
     */
    public final void deletePatchDir() {
        if (this.patchDir.exists()) {
            FilesKt.deleteRecursively(this.patchDir);
            Log.d(TAG, "补丁目录已删除");
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
