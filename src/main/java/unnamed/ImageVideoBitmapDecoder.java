package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes {@link Bitmap}s from a source containing either image or video data.
 */
public class ImageVideoBitmapDecoder implements yg2<bt0, Bitmap> {
  public static final String c = "ImageVideoDecoder";

  public final yg2<InputStream, Bitmap> a;
  public final yg2<ParcelFileDescriptor, Bitmap> b;

  /**
   * Constructor for a new ImageVideoBitmapDecoder that first tries the stream decoder and falls
   * back to the file descriptor decoder.
   *
   * @param streamDecoder     A decoder for decoding image data.
   * @param descriptorDecoder A decoder for decoding video data.
   */
  public ImageVideoBitmapDecoder(yg2<InputStream, Bitmap> streamDecoder,
                                 yg2<ParcelFileDescriptor, Bitmap> descriptorDecoder) {
    this.a = streamDecoder;
    this.b = descriptorDecoder;
  }

  @Override
  public vg2<Bitmap> a(bt0 source, int width, int height) throws IOException {
    vg2<Bitmap> result = null;
    // The stream decoder is tried first. It falls back to the descriptor on an IOException or a
    // null result. Errors from the descriptor decoder propagate, and null is returned when neither
    // source is present.
    InputStream is = source.b();
    if (is != null) {
      try {
        result = a.a(is, width, height);
      } catch (IOException e) {
        // fall back to the file descriptor below
      }
    }

    if (result == null) {
      ParcelFileDescriptor fileDescriptor = source.a();
      if (fileDescriptor != null) {
        result = b.a(fileDescriptor, width, height);
      }
    }
    return result;
  }

  @Override
  public String getId() {
    return "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
  }
}
