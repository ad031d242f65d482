package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** androidx.annotation.IdRes under the name the code gives it. */
@Retention(RetentionPolicy.CLASS)
public @interface IdRes {
}
