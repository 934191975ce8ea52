// Stand-in for the renamed kotlin.io.FilesKt__FileReadWriteKt; hands on to kotlin-stdlib.
package u9;

import java.io.File;
import java.nio.charset.Charset;

public final class FilesKt__FileReadWriteKt {
    private FilesKt__FileReadWriteKt() {
    }

    /** writeText; mask bit 2 picks the default charset, UTF-8. */
    public static void K(File file, String text, Charset charset, int mask, Object unused) {
        kotlin.io.FilesKt.writeText(file, text, (mask & 2) != 0 ? pa.Charsets.b : charset);
    }

    /** readText; mask bit 1 picks the default charset, UTF-8. */
    public static String D(File file, Charset charset, int mask, Object unused) {
        return kotlin.io.FilesKt.readText(file, (mask & 1) != 0 ? pa.Charsets.b : charset);
    }
}
