package unnamed;

import android.net.Uri;

/** Holds the matcher type NamedUriPredicate tests a URI and a name with. */
public final class EditableDocumentFile {
    public interface UriMatcher {
        boolean matches(String name, Uri uri);
    }
}
