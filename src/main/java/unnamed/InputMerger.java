package unnamed;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.annotation.RestrictTo;
import androidx.work.Data;

import java.util.List;

/**
 * A class that merges a {@link List} of inputs {@link Data} into a single output
 * {@link Data}.
 */
public abstract class InputMerger {

    public static final String TAG = Logger.tagWithPrefix("InputMerger");

    /**
     * Merges a set of {@link Data} into an output {@link Data}.
     *
     * @param inputs A {@link List} of {@link Data} that need to be merged
     * @return Merged output {@link Data}
     */
    @NonNull
    public abstract Data merge(@NonNull List<Data> inputs);

    /**
     * Loads the class by name and calls its no-argument constructor. Any failure, including a
     * class that is not an InputMerger, is logged, and null is returned.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static InputMerger create(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            InputMerger merger = (InputMerger) clazz.newInstance();
            return merger;
        } catch (Exception exception) {
            Logger.get().error(TAG, "Trouble instantiating + " + className, exception);
        }

        return null;
    }
}
