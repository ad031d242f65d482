package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** org.jetbrains.annotations.Blocking under the name the code gives it. */
@Retention(RetentionPolicy.CLASS)
public @interface Blocking {
}
