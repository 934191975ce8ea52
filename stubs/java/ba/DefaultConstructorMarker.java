// Stand-in for the renamed kotlin.jvm.internal.DefaultConstructorMarker.
package ba;

public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
