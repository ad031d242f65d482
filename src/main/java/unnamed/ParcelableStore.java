/*
 * Holds one non-null Parcelable that callers read and replace through a getter and a setter.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.os.Parcelable;

public interface ParcelableStore {

    @NonNull
    Parcelable getParcelable();

    void setParcelable(@NonNull Parcelable key);
}
