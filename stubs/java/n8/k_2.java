// Stand-in for the Flutter engine's MethodCall (a host not served here).
package n8;

public final class k_2 {
    /** The method name. */
    public final String a;

    public k_2(String method) {
        this.a = method;
    }
}
