package unnamed;

/**
 * Annotation for values that must match a Java identifier.
 */
@RegexPattern(value = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier {

}
