// Stand-in for the renamed kotlin.jvm.internal.SourceDebugExtension annotation.
package ba;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SourceDebugExtension {
    String[] value();
}
