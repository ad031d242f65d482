package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * A loader for String models that delegates to a {@link Uri} loader
 * producing an {@link InputStream}.
 */
public class StringLoader extends UriBackedLoader<InputStream> implements StreamModelLoader<String> {

  public static class Factory implements DataLoaderFactory<String, InputStream> {

    @Override public DataLoader<String, InputStream> build(Context context, LoaderRegistry multiFactory) {
      // String models load through whatever Uri-to-InputStream loader the registry supplies.
      return new StringLoader( multiFactory.buildLoader(Uri.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Builds the Uri stream loader through ImageLoader instead of through a registry.
   */
  public StringLoader(Context context) {
    this(ImageLoader.buildStreamLoader(Uri.class, context));
  }

  public StringLoader( DataLoader<Uri, InputStream> uriLoader) {
    super(uriLoader);
  }
}
