package unnamed;

import androidx.annotation.RestrictTo;

// Marker interface, restricted to the library group prefix.
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface LibraryPrefixMarker {
}
