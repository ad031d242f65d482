package unnamed;

import kotlin.SinceKotlin;
import kotlin.jvm.internal.Intrinsics;
import kotlin.internal.InlineOnly;

/**
 * Static form of the Comparable compareTo call.
 */
public final class ComparableKt {

    /**
     * Compares this object with the specified object for order. Returns zero if this object is equal
     * to the specified [other] object, a negative number if it's less than [other], or a positive number
     * if it's greater than [other].
     */
    @SinceKotlin(version = "1.6")
    @InlineOnly
    public static final <T> int compareTo(Comparable<? super T> comparable, T other) {
        // A null receiver fails here, before compareTo runs.
        Intrinsics.checkNotNullParameter(comparable, "<this>");
        return comparable.compareTo(other);
    }
}
