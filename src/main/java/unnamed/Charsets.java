/*
 * Resolves a charset by name with Charset.forName, null-checking both the given name and the
 * returned charset before handing it back.
 */
package unnamed;

import kotlin.internal.InlineOnly;
import java.nio.charset.Charset;

public final class Charsets {

  @InlineOnly
  public static final Charset charsetOf(String name) {
    NullChecks.checkParameter(name, "charsetName");
    Charset forName = Charset.forName(name);
    NullChecks.checkValue(forName, "forName(charsetName)");
    return forName;
  }
}
