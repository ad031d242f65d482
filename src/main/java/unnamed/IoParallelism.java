package unnamed;

public final class IoParallelism {
   /**
    * System property name from kotlinx.coroutines used to size its IO dispatcher.
    */
   @NonNullArg
   public static final String PARALLELISM_PROPERTY = "kotlinx.coroutines.io.parallelism";
}
