/*
 * A BaseEntry whose five constructor arguments are all zero or null.
 */
package unnamed;

public final class EmptyPlaceholder extends BaseEntry {

  public EmptyPlaceholder() {
    super(0, null, 0, 0, 0);
  }

}
