package unnamed;

/** What a picture-in-picture mode change listener of PipModeListenerHost receives. */
public class PipModeChangedInfo {
}
