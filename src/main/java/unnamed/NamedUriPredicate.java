package unnamed;

import java.util.function.Predicate;
import android.net.Uri;

/**
 * A {@link Predicate} that tests a {@link Uri} together with a stored name.
 */
public final class NamedUriPredicate implements Predicate {
  /**
   * Name handed to the matcher together with the URI under test.
   */
  public final String name;

  public NamedUriPredicate(String name) {
    this.name = name;
  }

  /**
   * The combinators are Predicate's own, with this predicate as the first operand.
   */
  @Override public Predicate and(Predicate other) {
    return Predicate.super.and(other);
  }

  @Override public Predicate negate() {
    return Predicate.super.negate();
  }

  @Override public final boolean test(Object arg) {
    return ((EditableDocumentFile.UriMatcher) null).matches(name, (Uri) arg);
  }

  @Override public Predicate or(Predicate other) {
    return Predicate.super.or(other);
  }
}
