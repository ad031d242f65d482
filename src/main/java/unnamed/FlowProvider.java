package unnamed;

@SinceKotlin(version = "1.3")
@VersionedApi
@InternalApi
public interface FlowProvider extends Flow {

  /**
   * Creates a flow handle, told whether airplane mode is on.
   */
  @NonNullArg
  @VersionedApi
  @InternalApi
  FlowHandle createFlow(boolean isInAirplaneMode);
}
