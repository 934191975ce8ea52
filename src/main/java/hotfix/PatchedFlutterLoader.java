/*
 * Makes Flutter engine initialization load the AOT shared library at patchSoPath by appending an
 * engine switch to the arguments passed to FlutterLoader. All other initialization is left to the
 * base class.
 */
package hotfix;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nPatchedFlutterLoader.kt\nKotlin\n*S Kotlin\n*F\n+ 1 PatchedFlutterLoader.kt\ncom/valsavo/jiaoduan/hotfix/PatchedFlutterLoader\n+ 2 ArraysJVM.kt\nkotlin/collections/ArraysKt__ArraysJVMKt\n*L\n1#1,26:1\n37#2,2:27\n*S KotlinDebug\n*F\n+ 1 PatchedFlutterLoader.kt\ncom/valsavo/jiaoduan/hotfix/PatchedFlutterLoader\n*L\n23#1:27,2\n*E\n")
public final class PatchedFlutterLoader extends FlutterLoader {

    @NotNull
    public static final String TAG = "HotfixLoader";

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Placed verbatim into the engine switch. This class never checks that the file exists or has
     * been verified.
     */
    @NotNull
    public final String patchSoPath;

    public PatchedFlutterLoader(@NotNull String patchSoPath) {
        super();
        Intrinsics.checkNotNullParameter(patchSoPath, "patchSoPath");
        this.patchSoPath = patchSoPath;
    }

    @Override
    public void ensureInitializationComplete(@NotNull Context context, @Nullable String[] args) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Null args become an empty list, and the caller's array is copied rather than modified.
        // The patch switch is always added last, after any caller arguments.
        List<String> list = ArraysKt.toMutableList(args == null ? new String[0] : args);
        list.add("--aot-shared-library-name=" + patchSoPath);
        Log.d(TAG, "加载补丁: " + patchSoPath);
        super.ensureInitializationComplete(context, list.toArray(new String[0]));
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
