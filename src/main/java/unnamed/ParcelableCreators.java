/*
 * Adapts ParcelableCompatCreatorCallbacks to the platform Parcelable.ClassLoaderCreator:
 * createCreator wraps the callbacks, and the adapter forwards each create and newArray call to
 * them.
 */
package unnamed;

import androidx.core.os.ParcelableCompatCreatorCallbacks;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public final class ParcelableCreators {

    /**
     * Creates a new parcelable creator instance.
     *
     * @param creator The creator
     * @return Parcelable creator
     * @param <T> Type
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static <T> Parcelable.Creator<T> createCreator(final ParcelableCompatCreatorCallbacks<T> creator) {
        return new ParcelableCreatorAdapter<>(creator);
    }

    public static class ParcelableCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {

        /**
         * Set once in the constructor and shared by every call.
         */
        public final ParcelableCompatCreatorCallbacks<T> delegate;

        @SuppressWarnings("deprecation")
        public ParcelableCreatorAdapter(final ParcelableCompatCreatorCallbacks<T> creator) {
            delegate = creator;
        }

        @Override
        public T createFromParcel(final Parcel source) {
            // Without a loader the callbacks receive null, so they must accept a null ClassLoader.
            return delegate.createFromParcel(source, null);
        }

        @Override
        public T createFromParcel(final Parcel source, final ClassLoader loader) {
            return delegate.createFromParcel(source, loader);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(final int size) {
            // The array comes straight from the callbacks, so its length and element type are
            // theirs to set.
            return delegate.newArray(size);
        }
    }
}
