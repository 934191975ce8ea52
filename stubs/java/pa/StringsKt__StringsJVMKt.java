// Stand-in for the renamed kotlin.text.StringsKt__StringsJVMKt; hands on to kotlin-stdlib.
package pa;

public final class StringsKt__StringsJVMKt {
    private StringsKt__StringsJVMKt() {
    }

    public static boolean c2(String first, String second, boolean ignoreCase) {
        return kotlin.text.StringsKt.equals(first, second, ignoreCase);
    }
}
