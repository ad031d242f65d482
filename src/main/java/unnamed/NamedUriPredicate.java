package unnamed;

import android.net.Uri;

/**
 * A {@link ObjectPredicate} that tests a {@link Uri} together with a stored name.
 */
public final class NamedUriPredicate implements ObjectPredicate {
  /**
   * Name handed to the matcher together with the URI under test.
   */
  public final String name;

  public NamedUriPredicate(String name) {
    this.name = name;
  }

  /**
   * The combinators delegate to ObjectPredicates, with this predicate as the first operand.
   */
  @Override public ObjectPredicate and(ObjectPredicate other) {
    return ObjectPredicates.and(this, other);
  }

  @Override public ObjectPredicate negate() {
    return ObjectPredicates.negate(this);
  }

  @Override public final boolean test(Object arg) {
    return ((EditableDocumentFile.UriMatcher) null).matches(name, (Uri) arg);
  }

  @Override public ObjectPredicate or(ObjectPredicate other) {
    return ObjectPredicates.or(this, other);
  }
}
