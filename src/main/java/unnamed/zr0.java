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

public class zr0 implements StreamModelLoader<GlideUrl> {

  public final ModelCache<GlideUrl, GlideUrl> a;

  public zr0() {
        this(null);
  }

  /** @param modelCache An optional cache, may be null. */
  public zr0( ModelCache<GlideUrl, GlideUrl> modelCache) {
         this.a = modelCache;
  }

  /**
   * Width and height are ignored, and cache calls use 0, 0. Without a cache the model is used as
   * is.
   */
  @Override public DataFetcher<InputStream> getResourceFetcher( GlideUrl model, int width, int height) {
          GlideUrl url = model;
          if  (a != null) {
               url = a.get(model, 0, 0);
               if  (url == null) {
                   a.put(model, 0, 0, model);
                   url = model;
               }
          }
          // -----------------------------------------------
          return new HttpUrlFetcher( url);
  }
  /** Factory for {@link zr0}s. */
  public static class a implements ModelLoaderFactory<GlideUrl, InputStream> {
            /**
             * The factory keeps one cache, built with 500, and every zr0 it creates shares it.
             */
            public final ModelCache<GlideUrl, GlideUrl> a = new ModelCache<>(500) ;

            @Override public ModelLoader< GlideUrl, InputStream> build( Context cxt, GenericLoaderFactory multiFactory) {
                   return new zr0(a) ;
      }

            @Override public void teardown() {
                   // Do nothing
            }
  }
}
