/*
 * Keeps a count of patched launches that nothing has confirmed yet in the private hotfix_prefs
 * store, so the count outlives restarts and crashes. canLoadPatch compares that count with the
 * limit. incrementLoadCount raises it and clears the native-startup flag. markNativeStartup sets
 * that flag again, and markLoadSuccess sets the count back to zero.
 */
package hotfix;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

/**
 * 熔断器：每次带补丁启动递增加载计数，Dart 侧 reportLoadSuccess 确认后清零；
 * 未确认的启动达到 MAX_UNCONFIRMED_LOADS 次后不再加载补丁。状态存于 SharedPreferences，重启后仍在。
 */
public final class CircuitBreaker {
    public static final int MAX_UNCONFIRMED_LOADS = 3;
    public static final String LOAD_COUNT_KEY = "breaker_load_count";
    public static final String NATIVE_STARTUP_KEY = "breaker_native_startup";

    private final SharedPreferences prefs;

    public CircuitBreaker(@NotNull Context context) {
        this.prefs = context.getSharedPreferences("hotfix_prefs", Context.MODE_PRIVATE);
    }

    public final boolean canLoadPatch() {
        // With the limit of 3, counts 0 to 2 allow loading. After three increments with no
        // markLoadSuccess the count is 3, and loading stays off until it is reset.
        return prefs.getInt(LOAD_COUNT_KEY, 0) < MAX_UNCONFIRMED_LOADS;
    }

    /** 本次启动尚未经原生层确认，先同步写入，崩溃后仍计数。 */
    public final void incrementLoadCount() {
        prefs.edit()
                .putInt(LOAD_COUNT_KEY, prefs.getInt(LOAD_COUNT_KEY, 0) + 1)
                .putBoolean(NATIVE_STARTUP_KEY, false)
                .commit();
    }

    public final void markNativeStartup() {
        // apply writes in the background, so unlike the count, this flag may not reach disk if the
        // process dies right after.
        prefs.edit().putBoolean(NATIVE_STARTUP_KEY, true).apply();
    }

    public final void markLoadSuccess() {
        // Only the count is reset. The native-startup flag keeps whatever value it last had.
        prefs.edit().putInt(LOAD_COUNT_KEY, 0).commit();
    }
}
