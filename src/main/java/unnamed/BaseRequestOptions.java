package unnamed;

/**
 * Request options that DefaultRequestOptions starts from: a shared default set, and copies of it.
 */
public class BaseRequestOptions {
    public static final BaseRequestOptions DEFAULT = new BaseRequestOptions(null);

    public BaseRequestOptions(BaseRequestOptions other) {
    }
}
