// Stand-in for the renamed kotlin.Unit of the Kotlin standard library.
package a9;

public final class Unit {
    public static final Unit a = new Unit();

    private Unit() {
    }
}
