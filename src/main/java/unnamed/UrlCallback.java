package unnamed;

import java.net.URL;

/**
 * Callback interface.
 */
public interface UrlCallback {

    /**
     * String markers defined alongside the callback; the interface itself does not use them.
     */
    String INHERITED_VALUE = "inherited";
    String NULL_VALUE = "null";

    /**
     * Function will be called when a value has been loaded.
     *
     * @param header the URL the value belongs to
     * @param value the loaded value
     */
    void onLoaded(URL header, LoadedValue value);

}
