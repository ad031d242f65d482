package unnamed;

/**
 * Marker interface with no members. It carries only the LIBRARY_GROUP annotation.
 */
@lh2(lh2.a.LIBRARY_GROUP)
public interface LibraryMarker {
}
