package unnamed;

import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes {@link Bitmap}s from a source containing either image or video data.
 */
public class ImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
  public static final String TAG = "ImageVideoDecoder";

  public final ResourceDecoder<InputStream, Bitmap> streamDecoder;
  public final ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDescriptorDecoder;

  /**
   * Constructor for a new ImageVideoBitmapDecoder that first tries the stream decoder and falls
   * back to the file descriptor decoder.
   *
   * @param streamDecoder     A decoder for decoding image data.
   * @param descriptorDecoder A decoder for decoding video data.
   */
  public ImageVideoBitmapDecoder(ResourceDecoder<InputStream, Bitmap> streamDecoder,
                                 ResourceDecoder<ParcelFileDescriptor, Bitmap> descriptorDecoder) {
    this.streamDecoder = streamDecoder;
    this.fileDescriptorDecoder = descriptorDecoder;
  }

  @Override
  public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
    Resource<Bitmap> result = null;
    // The stream decoder is tried first. It falls back to the descriptor on an IOException or a
    // null result. Errors from the descriptor decoder propagate, and null is returned when neither
    // source is present.
    InputStream is = source.getStream();
    if (is != null) {
      try {
        result = streamDecoder.decode(is, width, height);
      } catch (IOException e) {
        // fall back to the file descriptor below
      }
    }

    if (result == null) {
      ParcelFileDescriptor fileDescriptor = source.getFileDescriptor();
      if (fileDescriptor != null) {
        result = fileDescriptorDecoder.decode(fileDescriptor, width, height);
      }
    }
    return result;
  }

  @Override
  public String getId() {
    return "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
  }
}
