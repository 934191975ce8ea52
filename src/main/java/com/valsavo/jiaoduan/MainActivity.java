/*
 * Flutter host activity that answers hotfix queries from Dart over one MethodChannel and sets up
 * edge-to-edge display. Patch version and update checks are delegated to PatchManager, and load
 * success to CircuitBreaker. The two pending-state calls read flags from the "hotfix_prefs"
 * SharedPreferences and clear them as they are read, so each stored flag reaches Dart at most
 * once.
 */
package com.valsavo.jiaoduan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

import hotfix.CircuitBreaker;
import hotfix.HotfixConfig;
import hotfix.PatchManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 入口 Activity，注册热更新相关的 MethodChannel：
 *
 * - getCurrentPatchVersion: 返回当前加载的补丁版本号（无补丁时返回 null）
 * - checkUpdate: 手动触发检查更新（热更新禁用时返回 "disabled"）
 * - reportLoadSuccess: 上报加载成功
 * - getPendingPatchReady: 读取并清除补丁就绪的版本号
 * - getPendingUpgrade: 读取并清除待执行的全量升级信息
 */
public final class MainActivity extends FlutterActivity {
    /**
     * Dart code must open its channel with this same string or its calls never reach this handler.
     */
    public static final String CHANNEL_NAME = "com.valsavo.jiaoduan/hotfix";
    public static final String LOG_TAG = "HotfixChannel";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        android.util.Log.d(LOG_TAG, "configureFlutterEngine, 注册 channel: " + CHANNEL_NAME);
        // 创建方法通道
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME)
                .setMethodCallHandler((call, result) -> handleMethodCall(call, result));
    }

    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        android.util.Log.d(LOG_TAG, "received method: " + call.method);
        // A switch on a null String throws NullPointerException, so the null case is answered
        // before the switch.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "getCurrentPatchVersion":
                String version = new PatchManager(getApplicationContext()).getInstalledPatchVersion();
                // An empty version string is sent to Dart as null, so "no patch" has a single
                // representation there.
                result.success(version.isEmpty() ? null : version);
                break;

            case "checkUpdate":
                if (!HotfixConfig.INSTANCE.isEnabled()) {
                    result.success("disabled");
                    return;
                }
                // 延迟 5 秒后在后台线程执行更新检查
                new Thread(() -> {
                    try {
                        // An interrupt only cuts the wait short; the update check below still
                        // runs.
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {}
                    new PatchManager(getApplicationContext()).checkForUpdate();
                }).start();
                // Dart gets null at once, before the delayed check has run, so this reply carries
                // no result of the check.
                result.success(null);
                break;

            case "reportLoadSuccess":
                new CircuitBreaker(getApplicationContext()).markLoadSuccess();
                result.success(null);
                break;

            case "getPendingPatchReady": {
                // 读取后清除补丁就绪标记
                SharedPreferences prefs =
                        getApplicationContext().getSharedPreferences("hotfix_prefs", Context.MODE_PRIVATE);
                // Without the flag, null is returned even if a version string is still stored.
                boolean ready = prefs.getBoolean("patch_ready", false);
                if (ready) {
                    // If the flag is set but no version was stored, Dart receives an empty string
                    // rather than null.
                    String pendingVersion = prefs.getString("patch_ready_version", "");
                    // Clearing right after reading makes a second call return null until the flag
                    // is set again; apply writes to disk asynchronously, but the in-memory prefs
                    // change at once.
                    prefs.edit().remove("patch_ready").remove("patch_ready_version").apply();
                    result.success(pendingVersion);
                } else {
                    result.success(null);
                }
                break;
            }

            case "getPendingUpgrade": {
                SharedPreferences prefs =
                        getApplicationContext().getSharedPreferences("hotfix_prefs", Context.MODE_PRIVATE);
                boolean needsUpgrade = prefs.getBoolean("needs_upgrade", false);
                if (needsUpgrade) {
                    // The map reuses the preference key names, and missing URL or message values
                    // arrive as empty strings.
                    Map<String, Object> info = new HashMap<>();
                    info.put("needs_upgrade", true);
                    info.put("upgrade_url", prefs.getString("upgrade_url", ""));
                    info.put("upgrade_message", prefs.getString("upgrade_message", ""));
                    // 读取后清除
                    prefs.edit().remove("needs_upgrade").remove("upgrade_url")
                            .remove("upgrade_message").apply();
                    // All three keys were removed above, so the next call returns null unless
                    // needs_upgrade is stored again.
                    result.success(info);
                } else {
                    result.success(null);
                }
                break;
            }

            default:
                // Any method name not matched above is reported to Dart as not implemented.
                result.notImplemented();
                break;
        }
    }

    /**
     * 全面屏边到边显示设置：启用 edge-to-edge 模式 + 允许刘海屏延伸到边缘。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启用 edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Android 9.0+ 启用刘海屏/挖孔屏边缘显示
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
