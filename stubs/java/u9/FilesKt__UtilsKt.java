// Stand-in for the renamed kotlin.io.FilesKt__UtilsKt; hands on to kotlin-stdlib.
package u9;

import java.io.File;

public final class FilesKt__UtilsKt {
    private FilesKt__UtilsKt() {
    }

    public static boolean c0(File file) {
        return kotlin.io.FilesKt.deleteRecursively(file);
    }
}
