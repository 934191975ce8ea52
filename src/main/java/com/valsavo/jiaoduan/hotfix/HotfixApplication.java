/*
 * Application subclass that, during attachBaseContext, replaces the loader held by Flutter's
 * FlutterInjector singleton with a PatchedFlutterLoader pointed at a patch path. Injection is
 * skipped when HotfixConfig is disabled, when CircuitBreaker refuses, or when PatchManager finds
 * no valid path. On success patchInjected is set, and onCreate then registers a callback that
 * marks native startup on the first resumed activity. Load success is confirmed separately from
 * Dart through reportLoadSuccess in MainActivity. Any failure during injection is logged and
 * leaves Flutter's own loader in place.
 */
package com.valsavo.jiaoduan.hotfix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

import hotfix.CircuitBreaker;
import hotfix.HotfixConfig;
import hotfix.PatchManager;
import hotfix.PatchedFlutterLoader;

import io.flutter.FlutterInjector;

/**
 * 自定义 Application，在 attachBaseContext 阶段检查热更新开关与熔断器，
 * 并注入自定义 PatchedFlutterLoader 加载补丁。
 */
public final class HotfixApplication extends io.flutter.app.FlutterApplication {

    public static final String LOG_TAG = "HotfixApp";

    /**
     * Written in attachBaseContext and read in onCreate; Android calls attachBaseContext first, so
     * the value is settled by then.
     */
    public boolean patchInjected = false;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // When disabled, patchInjected stays false, so onCreate registers no callback either.
        if (!HotfixConfig.INSTANCE.isEnabled()) {
            Log.d(LOG_TAG, "热更新已禁用 (HOTFIX_ENABLED=false)");
            return;
        }

        // ---- 第一步：注入补丁 ----
        injectPatch();
    }

    /**
     * 通过反射替换 FlutterInjector 中的 flutterLoader 字段，注入自定义 PatchedFlutterLoader。
     * 失败时跳过补丁，使用内置版本，不阻断启动。
     */
    public final void injectPatch() {
        try {
            // 0. 前置检查：熔断器
            CircuitBreaker breaker = new CircuitBreaker(this);
            if (!breaker.canLoadPatch()) {
                Log.w(LOG_TAG, "熔断器已触发，跳过补丁加载");
                return;
            }

            // 1. 查找当前可用补丁路径
            PatchManager patchManager = new PatchManager(this);
            String currentPatchPath = patchManager.getValidPatchPath();

            if (currentPatchPath == null) {
                Log.d(LOG_TAG, "无可用补丁，使用内置版本");
                return;
            }

            // 递增加载计数
            breaker.incrementLoadCount();

            // 2. 通过反射替换 FlutterInjector 内部的 flutterLoader 字段
            FlutterInjector injector = FlutterInjector.instance();
            // A null result means no candidate field was found; the throw sends control to the
            // catch, and no patch is used.
            Field loaderField = findFlutterLoaderField(injector.getClass());
            if (loaderField == null) throw new IllegalStateException("未找到 flutterLoader 字段");
            loaderField.setAccessible(true);

            // 记录原 loader
            Object originalLoader = loaderField.get(injector);
            Log.d(LOG_TAG, "原 loader: " + (originalLoader != null ? originalLoader.getClass().getName() : "null"));

            // 3. 设置自定义 PatchedFlutterLoader
            loaderField.set(injector, new PatchedFlutterLoader(currentPatchPath));

            // Reached only when every step above succeeded without throwing.
            patchInjected = true;
            Log.d(LOG_TAG, "补丁已注入: version=" + patchManager.getInstalledPatchVersion()
                    + ", path=" + currentPatchPath);

        } catch (Exception e) {
            // 不影响正常启动，回退到内置版本
            Log.e(LOG_TAG, "补丁注入失败，使用内置版本", e);
        }
    }

    /**
     * 在 FlutterInjector 中查找 flutterLoader 字段。
     * 优先按声明名查找；找不到时启发式查找第一个非 static 且类型不是 ExecutorService 的字段。
     */
    public final Field findFlutterLoaderField(Class<?> injectorClass) {
        Field loaderField;
        try {
            // The declared name is tried first; the loop below runs only when no field has that
            // name.
            loaderField = injectorClass.getDeclaredField("flutterLoader");
        } catch (NoSuchFieldException e) {
            Log.w(LOG_TAG, "FlutterInjector 无 flutterLoader 字段，尝试启发式查找");
            loaderField = null;
            // The first non-static field whose type is not ExecutorService is taken, in the order
            // getDeclaredFields returns them, which the platform does not guarantee. If every
            // field is skipped, null is returned.
            for (Field field : injectorClass.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(mods)) continue;
                if (field.getType().equals(java.util.concurrent.ExecutorService.class)) continue;
                loaderField = field;
                break;
            }
        }
        return loaderField;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without an injected patch there is no startup to confirm, so no lifecycle callback is
        // registered.
        if (!patchInjected) return;

        // ---- 第二步：补丁注入成功后，注册首个 Activity 的 onResume 监听 ----
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The flag belongs to this callback instance, so markNativeStartup runs once per
            // process even though the callback stays registered for later activities.
            public boolean first = false;

            @Override
            public void onActivityResumed(Activity activity) {
                if (!first) {
                    first = true;
                    // 仅标记原生层启动通过，加载成功由 Dart 侧通过 reportLoadSuccess 上报
                    new CircuitBreaker(HotfixApplication.this).markNativeStartup();
                    Log.d(LOG_TAG, "首个 Activity.onResume → 原生层启动通过（等 Dart 首帧确认）");
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle s) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }
}
