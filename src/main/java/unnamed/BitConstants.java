package unnamed;

/**
 * MASK_7F and FLAG_BIT8 share no bits; together they cover all eight bits of a byte.
 */
public final class BitConstants {

    /** Mask of the low 3 bits (values 0-7). */
    public static final int MASK_3BIT = 7;

    /** Mask of the low 7 bits (values 0-127). */
    public static final int MASK_7F = 127;

    /** The value 128 (0x80). */
    public static final int FLAG_BIT8 = 128;

    /** Bitwise NOT of {@code 0L}, i.e. -1. */
    public static final long LONG_MINUS_ONE = ~0L;

    /** Bitwise NOT of {@code 1L}, i.e. -2. */
    public static final long LONG_MINUS_TWO = ~1L;
}
