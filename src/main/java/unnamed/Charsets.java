package unnamed;

import java.nio.charset.Charset;

public final class Charsets {

  @InlineOnlyFunction
  public static final Charset charsetOf(String name) {
    NullChecks.checkParameter(name, "charsetName");
    Charset forName = Charset.forName(name);
    NullChecks.checkValue(forName, "forName(charsetName)");
    return forName;
  }
}
