package unnamed;

import androidx.annotation.Nullable;
import kotlin.SinceKotlin;

/**
 * An API to get a [StackTraceElement] from an individual frame in some stacktrace and all its
 * parents.
 */
@SinceKotlin(version = "1.3")
public interface StackFrameWrapper {

  @Nullable
  public StackTraceElement getStackFrame();

  /**
   * Either result may be null. Walk callers until getCaller returns null.
   */
  @Nullable
  public StackFrameWrapper getCaller();
}
