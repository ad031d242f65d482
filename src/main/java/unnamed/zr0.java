package unnamed;

import android.content.Context;

import java.io.InputStream;

public class zr0 implements nv2 <po0> {

  public final sl1<po0, po0> a;

  public zr0() {
        this(null);
  }

  /** @param modelCache An optional cache, may be null. */
  public zr0( sl1<po0, po0> modelCache) {
         this.a = modelCache;
  }

  /**
   * Width and height are ignored, and cache calls use 0, 0. Without a cache the model is used as
   * is.
   */
  @Override public qy<InputStream> a( po0 model, int width, int height) {
          po0 url = model;
          if  (a != null) {
               url = a.a(model, 0, 0);
               if  (url == null) {
                   a.b(model, 0, 0, model);
                   url = model;
               }
          }
          // -----------------------------------------------
          return new yr0( url);
  }
  /** Factory for {@link zr0}s. */
  public static class a implements ul1<po0, InputStream> {
            /**
             * The factory keeps one cache, built with 500, and every zr0 it creates shares it.
             */
            public final sl1<po0, po0> a = new sl1<>(500) ;

            @Override public tl1< po0, InputStream> b( Context cxt, ym0 multiFactory) {
                   return new zr0(a) ;
      }

            @Override public void a() {
                   // Do nothing
            }
  }
}
