package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** kotlin.SinceKotlin under the name the code gives it. */
@Retention(RetentionPolicy.CLASS)
public @interface SinceVersion {
    String version();
}
