// Stand-in for the renamed kotlin.text.StringsKt; hands on to kotlin-stdlib.
package pa;

public final class StringsKt {
    private StringsKt() {
    }

    public static CharSequence b6(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }
}
