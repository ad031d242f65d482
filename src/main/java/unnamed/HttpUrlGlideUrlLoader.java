/*
 * Glide StreamModelLoader that turns a GlideUrl into an HttpUrlFetcher. When a ModelCache is
 * present, equal URLs first resolve to one cached GlideUrl instance; the requested width and
 * height play no part.
 */
package unnamed;

import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import android.content.Context;

import java.io.InputStream;

public class HttpUrlGlideUrlLoader implements StreamModelLoader<GlideUrl> {

  public final ModelCache<GlideUrl, GlideUrl> modelCache;

  /**
   * With no cache, every fetch uses the model exactly as given.
   */
  public HttpUrlGlideUrlLoader() {
        this(null);
  }

  /** @param modelCache An optional cache, may be null. */
  public HttpUrlGlideUrlLoader( ModelCache<GlideUrl, GlideUrl> modelCache) {
         this.modelCache = modelCache;
  }

  @Override public DataFetcher<InputStream> getResourceFetcher( GlideUrl model, int width, int height) {
          GlideUrl url = model;
          if  (modelCache != null) {
               // Looks up with width and height 0 whatever size is requested, so one entry serves
               // every size. On a miss the model is stored as its own value and used directly; on
               // a hit the earlier stored equal GlideUrl is used instead.
               url = modelCache.get(model, 0, 0);
               if  (url == null) {
                   modelCache.put(model, 0, 0, model);
                   url = model;
               }
          }
          // -----------------------------------------------
          return new HttpUrlFetcher( url);
  }
  /** Factory for {@link HttpUrlGlideUrlLoader}s. */
  public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
            /**
             * The factory keeps one cache, built with 500, and every HttpUrlGlideUrlLoader it
             * creates shares it.
             */
            public final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500) ;

            @Override public ModelLoader< GlideUrl, InputStream> build( Context cxt, GenericLoaderFactory multiFactory) {
                   return new HttpUrlGlideUrlLoader(modelCache) ;
      }

            @Override public void teardown() {
                   // Do nothing
            }
  }
}
