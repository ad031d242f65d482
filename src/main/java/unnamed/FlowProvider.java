/*
 * Declares a Flow that can also create a FlowHandle, given whether airplane mode is on.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.SinceKotlin;

@SinceKotlin(version = "1.3")
@VersionedApi
@InternalCoroutinesApi
public interface FlowProvider extends Flow {

  @NonNull
  @VersionedApi
  @InternalCoroutinesApi
  FlowHandle createFlow(boolean isInAirplaneMode);
}
