package unnamed;

/** The coroutine intrinsics part that CoroutineUtilsKt extends (kotlin.coroutines.intrinsics, not public there). */
public class CoroutineUtilsBase {
}
