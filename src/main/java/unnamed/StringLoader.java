package unnamed;

import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * A loader for String models that delegates to a {@link Uri} loader
 * producing an {@link InputStream}.
 */
public class StringLoader extends com.bumptech.glide.load.model.StringLoader<InputStream> implements StreamModelLoader<String> {

  public static class Factory implements ModelLoaderFactory<String, InputStream> {

    @Override public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
      // String models load through whatever Uri-to-InputStream loader the registry supplies.
      return new StringLoader( multiFactory.buildModelLoader(Uri.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Builds the Uri stream loader through Glide instead of through a registry.
   */
  public StringLoader(Context context) {
    this(Glide.buildStreamModelLoader(Uri.class, context));
  }

  public StringLoader( ModelLoader<Uri, InputStream> uriLoader) {
    super(uriLoader);
  }
}
