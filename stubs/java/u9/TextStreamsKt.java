// Stand-in for the renamed kotlin.io.TextStreamsKt; hands on to kotlin-stdlib.
package u9;

import java.io.Reader;

public final class TextStreamsKt {
    private TextStreamsKt() {
    }

    public static String m(Reader reader) {
        return kotlin.io.TextStreamsKt.readText(reader);
    }
}
