package unnamed;

import org.intellij.lang.annotations.Pattern;

/**
 * Annotation for values that must match a Java identifier.
 */
@Pattern(value = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier {

}
