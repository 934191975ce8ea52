// Stand-in for the renamed kotlin.collections.ArraysKt; hands on to kotlin-stdlib.
package c9;

import aa.Function1;

import java.util.List;

public final class ArraysKt {
    private ArraysKt() {
    }

    /** joinToString; mask bits 1 to 4 pick the defaults of prefix, postfix, limit and truncated. */
    public static String yh(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1<Byte, CharSequence> transform, int mask, Object unused) {
        return kotlin.collections.ArraysKt.joinToString(array, separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                transform);
    }

    public static <T> List<T> nz(T[] array) {
        return kotlin.collections.ArraysKt.toMutableList(array);
    }

    public static <T> T Fc(T[] array) {
        return kotlin.collections.ArraysKt.firstOrNull(array);
    }
}
