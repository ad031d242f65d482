/*
 * Static helpers that give an Android SparseBooleanArray map-style operations: membership by key
 * or value, lookups with defaults, iteration, merging and conditional removal. Each one first
 * passes its object parameters, with their names, to NullChecks.checkParameter. Every operation
 * works through the array's index positions, which run from 0 to size() - 1 in ascending key
 * order, so iteration and merging follow key order.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.collections.IntIterator;
import kotlin.collections.BooleanIterator;
import kotlin.Unit;
import android.util.SparseBooleanArray;

public final class SparseBooleanArrayKt {
    /**
     * Same test as containsKey: a key is present when indexOfKey finds a non-negative position.
     */
    public static final boolean contains(@NonNull SparseBooleanArray sparseBooleanArray, int i) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.indexOfKey(i) >= 0;
    }

    public static final boolean containsKey(@NonNull SparseBooleanArray sparseBooleanArray, int i) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.indexOfKey(i) >= 0;
    }

    /**
     * indexOfValue looks for any entry holding the value; because the values are booleans, an
     * array with at least one true entry answers true for true.
     */
    public static final boolean containsValue(@NonNull SparseBooleanArray sparseBooleanArray, boolean z) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.indexOfValue(z) >= 0;
    }

    /**
     * Calls the action once per entry with the boxed key and value, in ascending key order; size
     * is read only once, so the action must not add or remove entries.
     */
    public static final void forEach(@NonNull SparseBooleanArray sparseBooleanArray, @NonNull Function2<? super Integer, ? super Boolean, Unit> action) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        NullChecks.checkParameter(action, "action");
        int size = sparseBooleanArray.size();
        for (int i = 0; i < size; i++) {
            action.invoke(Integer.valueOf(sparseBooleanArray.keyAt(i)), Boolean.valueOf(sparseBooleanArray.valueAt(i)));
        }
    }

    public static final boolean getOrDefault(@NonNull SparseBooleanArray sparseBooleanArray, int i, boolean z) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.get(i, z);
    }

    /**
     * The default supplier runs only when the key is missing; a stored false is returned as it is.
     */
    public static final boolean getOrElse(@NonNull SparseBooleanArray sparseBooleanArray, int i, @NonNull Function0<Boolean> defaultValue) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        NullChecks.checkParameter(defaultValue, "defaultValue");
        int indexOfKey = sparseBooleanArray.indexOfKey(i);
        return indexOfKey >= 0 ? sparseBooleanArray.valueAt(indexOfKey) : defaultValue.invoke().booleanValue();
    }

    public static final int size(@NonNull SparseBooleanArray sparseBooleanArray) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.size();
    }

    public static final boolean isEmpty(@NonNull SparseBooleanArray sparseBooleanArray) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.size() == 0;
    }

    public static final boolean isNotEmpty(@NonNull SparseBooleanArray sparseBooleanArray) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        return sparseBooleanArray.size() != 0;
    }

    @NonNull
    public static final IntIterator keyIterator(@NonNull final SparseBooleanArray sparseBooleanArray) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        // The iterator reads the live array, so changes made while iterating shift which keys it
        // returns.
        return new IntIterator() {
            public int index;

            @Override
            public int nextInt() {
                SparseBooleanArray sparseBooleanArray2 = sparseBooleanArray;
                int i = this.index;
                this.index = i + 1;
                return sparseBooleanArray2.keyAt(i);
            }

            public final int getIndex() {
                return this.index;
            }

            // Lets a caller move the cursor, for example back to 0 to iterate again.
            public final void setIndex(int i) {
                this.index = i;
            }

            @Override
            public boolean hasNext() {
                // size() is read on every call, so hasNext follows the array as it grows or
                // shrinks.
                return this.index < sparseBooleanArray.size();
            }
        };
    }

    @NonNull
    public static final SparseBooleanArray plus(@NonNull SparseBooleanArray sparseBooleanArray, @NonNull SparseBooleanArray sparseBooleanArray2) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        NullChecks.checkParameter(sparseBooleanArray2, "other");
        // Builds a new array sized for both inputs; neither input is changed.
        SparseBooleanArray sparseBooleanArray3 = new SparseBooleanArray(sparseBooleanArray.size() + sparseBooleanArray2.size());
        putAll(sparseBooleanArray3, sparseBooleanArray);
        // This is copied second, so on a shared key the second array wins: {1=true} plus {1=false,
        // 2=true} gives {1=false, 2=true}.
        putAll(sparseBooleanArray3, sparseBooleanArray2);
        return sparseBooleanArray3;
    }

    public static final void putAll(@NonNull SparseBooleanArray sparseBooleanArray, @NonNull SparseBooleanArray sparseBooleanArray2) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        NullChecks.checkParameter(sparseBooleanArray2, "other");
        int size = sparseBooleanArray2.size();
        for (int i = 0; i < size; i++) {
            // put overwrites keys that already exist in the receiver.
            sparseBooleanArray.put(sparseBooleanArray2.keyAt(i), sparseBooleanArray2.valueAt(i));
        }
    }

    public static final boolean remove(@NonNull SparseBooleanArray sparseBooleanArray, int i, boolean z) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        int indexOfKey = sparseBooleanArray.indexOfKey(i);
        // Deletes only when the key exists and holds exactly z: with {4=true}, remove(4, false)
        // returns false and keeps the entry, while remove(4, true) deletes it.
        if (indexOfKey < 0 || z != sparseBooleanArray.valueAt(indexOfKey)) {
            return false;
        }
        sparseBooleanArray.delete(i);
        return true;
    }

    public static final void set(@NonNull SparseBooleanArray sparseBooleanArray, int i, boolean z) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        sparseBooleanArray.put(i, z);
    }

    @NonNull
    public static final BooleanIterator valueIterator(@NonNull final SparseBooleanArray sparseBooleanArray) {
        NullChecks.checkParameter(sparseBooleanArray, "<this>");
        // Walks values by index position, the same order in which keyIterator gives keys.
        return new BooleanIterator() {
            public int index;

            public final int getIndex() {
                return this.index;
            }

            @Override
            public boolean nextBoolean() {
                SparseBooleanArray sparseBooleanArray2 = sparseBooleanArray;
                int i = this.index;
                this.index = i + 1;
                return sparseBooleanArray2.valueAt(i);
            }

            @Override
            public boolean hasNext() {
                return this.index < sparseBooleanArray.size();
            }

            public final void setIndex(int i) {
                this.index = i;
            }
        };
    }
}
