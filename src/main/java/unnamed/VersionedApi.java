/*
 * Memberless marker annotation, kept in class files but not at run time, marked SinceKotlin 1.2.
 */
package unnamed;

import kotlin.SinceKotlin;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@SinceKotlin(version = "1.2")
public @interface VersionedApi {
}
