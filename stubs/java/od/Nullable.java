// Stand-in for the renamed org.jetbrains.annotations.Nullable.
package od;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
