// Stand-in for the payment SDK's string helper (outside code, not to be had under this name).
package d5;

public final class a_2 {
    private a_2() {
    }

    /** True for a null or blank string. */
    public static boolean c(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean f(String text) {
        return !c(text);
    }
}
