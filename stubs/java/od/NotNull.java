// Stand-in for the renamed org.jetbrains.annotations.NotNull.
package od;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NotNull {
}
