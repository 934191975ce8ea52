// Stand-in for the renamed kotlin.text.Charsets.
package pa;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset b = kotlin.text.Charsets.UTF_8;

    private Charsets() {
    }
}
