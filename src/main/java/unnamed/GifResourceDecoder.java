/*
 * Turns a GIF input stream into a drawable resource. The stream is buffered into a byte array, and
 * a header parser and a frame decoder are borrowed from pools. The header is checked and the first
 * frame decoded, then both helpers are cleared and returned to their pools. The static pools are
 * shared by every instance built through the shorter constructors, and pool access is
 * synchronized, so several decoders may draw from them at once.
 */
package unnamed;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class GifResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    public static final String TAG = "GifResourceDecoder";
    public static final GifHeaderParserPool HEADER_PARSER_POOL = new GifHeaderParserPool();
    public static final GifDecoderPool DECODER_POOL = new GifDecoderPool();
    public final Context appContext;
    public final BitmapPool bitmapPool;
    public final GifBitmapProvider bitmapProvider;
    public final GifDecoderPool decoderPool;
    public final GifHeaderParserPool parserPool;

    public GifResourceDecoder(Context c) {
        // Falls back to the bitmap pool held by the Glide singleton for this context.
        this(c, Glide.get(c).getBitmapPool());
    }

    public GifResourceDecoder(Context c, BitmapPool p) {
        this(c, p, HEADER_PARSER_POOL, DECODER_POOL);
    }

    public GifResourceDecoder(Context c, BitmapPool p, GifHeaderParserPool h, GifDecoderPool d) {
        // Keeps the application context, which outlives any activity context passed in.
        this.appContext = c.getApplicationContext();
        this.bitmapPool = p;
        this.decoderPool = d;
        this.bitmapProvider = new GifBitmapProvider(p);
        this.parserPool = h;
    }

    @Override
    public GifDrawableResource decode(InputStream s, int w, int h) {
        byte[] server = s2bs(s);
        GifHeaderParser p = this.parserPool.obtain(server);
        GifDecoder d = this.decoderPool.obtain(this.bitmapProvider);

        GifDrawableResource result;
        try {
            result = this.decodeInternal(server, w, h, p, d);
        } finally {
            this.parserPool.release(p);
            this.decoderPool.release(d);
        }

        return result;
    }

    public static byte[] s2bs(InputStream s) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);

        try {
            byte[] buffer = new byte[16384];

            int size;
            // Copies in 16 KB chunks until read reports end of stream with -1.
            while ((size = s.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }

            outputStream.flush();
        } catch (IOException e) {
            // A read failure is only logged; the bytes gathered so far are still returned,
            // possibly none.
            Log.w(TAG, "Error reading data from stream", e);
        }

        return outputStream.toByteArray();
    }

    public final GifDrawableResource decodeInternal(byte[] b, int w, int h, GifHeaderParser p, GifDecoder decoder) {
        GifHeader header = p.parseHeader();
        // Returns null instead of a resource when the header reports no frames or a non-zero
        // status, or when the first frame cannot be produced.
        if (header.getNumFrames() <= 0) return null;
        if (header.getStatus() != 0) return null;
        Bitmap firstFrame = decodeFirstFrame(decoder, header, b);
        if (firstFrame == null) return null;
        // Identity transformation, so frames are shown unchanged.
        Transformation<Bitmap> s = UnitTransformation.get();
        GifDrawable drawable = new GifDrawable(appContext, bitmapProvider, bitmapPool, s, w, h, header, b, firstFrame);
        return new GifDrawableResource(drawable);
    }

    public final Bitmap decodeFirstFrame(GifDecoder decoder, GifHeader header, byte[] data) {
        // The decoder is advanced once before reading, so the frame returned is the first one.
        decoder.setData(header, data);
        decoder.advance();
        return decoder.getNextFrame();
    }

    @Override
    public String getId() {
        return "";
    }

    public static class GifDecoderPool {
        public final Queue<GifDecoder> pool = Util.createQueue(0);

        public GifDecoderPool() {
        }

        public synchronized GifDecoder obtain(GifDecoder.BitmapProvider provider) {
            // Reuses a pooled decoder when one is available; the provider argument is used only
            // when a new decoder must be created.
            GifDecoder result = this.pool.poll();
            if (result == null) {
                result = new GifDecoder(provider);
            }

            return result;
        }

        public synchronized void release(GifDecoder decoder) {
            // Clears state before pooling so the next borrower starts empty.
            decoder.clear();
            this.pool.offer(decoder);
        }
    }

    public static class GifHeaderParserPool {
        public final Queue<GifHeaderParser> pool = Util.createQueue(0);

        public GifHeaderParserPool() {
        }

        public synchronized GifHeaderParser obtain(byte[] data) {
            GifHeaderParser parser = this.pool.poll();
            if (parser == null) {
                parser = new GifHeaderParser();
            }

            // A reused parser is given the new data here, so every parser handed out is already
            // bound to the caller's bytes.
            return parser.setData(data);
        }

        public synchronized void release(GifHeaderParser parser) {
            parser.clear();
            this.pool.offer(parser);
        }
    }
}
