package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.SinceKotlin;

@SinceKotlin(version = "1.3")
@VersionedApi
@InternalCoroutinesApi
public interface FlowProvider extends Flow {

  /**
   * Creates a flow handle, told whether airplane mode is on.
   */
  @NonNullArg
  @VersionedApi
  @InternalCoroutinesApi
  FlowHandle createFlow(boolean isInAirplaneMode);
}
