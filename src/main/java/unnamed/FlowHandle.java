package unnamed;

/** What FlowProvider.createFlow returns. */
public interface FlowHandle {
}
