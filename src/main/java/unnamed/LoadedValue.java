package unnamed;

/** The value handed to UrlCallback.onLoaded. */
public interface LoadedValue {
}
