/*
 * A final FileSystemException subclass for a file, with an optional second file and reason.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.io.FileSystemException;
import java.io.File;

public final class ScopedFile extends FileSystemException {
    public ScopedFile(File file, File parent, String fspath, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops parent and bit 4 drops fspath; mask 6 drops both.
        this(file, (mask & 2) != 0 ? null : parent, (mask & 4) != 0 ? null : fspath);
    }

    public ScopedFile(@NonNull File file, @Nullable File parent, @Nullable String fspath) {
        super(file, parent, fspath);
    }
}
