package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** androidx.annotation.NonNull under the name the code gives it. */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
