// Stand-in for the renamed kotlin.io.CloseableKt; hands on to kotlin-stdlib.
package u9;

import java.io.Closeable;

public final class CloseableKt {
    private CloseableKt() {
    }

    public static void a(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
