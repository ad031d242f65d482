package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** kotlin.jvm.internal.SourceDebugExtension under the name the code gives it. */
@Retention(RetentionPolicy.CLASS)
public @interface SourceDebugInfo {
    String[] value();
}
