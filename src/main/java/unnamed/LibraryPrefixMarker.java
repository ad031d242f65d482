package unnamed;

// Marker interface, restricted to the library group prefix.
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface LibraryPrefixMarker {
}
