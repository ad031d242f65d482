/*
 * Request options preset with the base class's DEFAULT configuration.
 */
package unnamed;

public class DefaultRequestOptions extends BaseRequestOptions {
    public DefaultRequestOptions() {
        super(BaseRequestOptions.DEFAULT);
    }
}
