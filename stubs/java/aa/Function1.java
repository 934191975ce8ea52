// Stand-in for the renamed kotlin.jvm.functions.Function1; it is Kotlin's own type.
package aa;

public interface Function1<P1, R> extends kotlin.jvm.functions.Function1<P1, R> {
}
