/*
 * Decodes images into ARGB_8888 bitmaps from byte arrays, streams or HTTP URLs, and rescales them.
 * decodeStream reads the whole stream into memory and reads only the bounds through readImageSize.
 * It then picks a power-of-two sample size that fits the target and decodes. downloadBitmap feeds
 * a connection's stream into decodeStream. I/O errors, unreadable bounds and out-of-memory during
 * decoding come back as null rather than as exceptions.
 */
package app.spine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * A single static scratch array that every decodeStream call reads into.
     */
    public static final byte[] buffer = new byte[2048];

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives factors of 0.5 and 1.0.
        matrix.postScale((float) newWidth / origin.getWidth(), (float) newHeight / origin.getHeight());
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Only IOException is swallowed.
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static Bitmap decodeStream(InputStream inputStream, boolean closeStreamWhenFinish, Pair<Integer, Integer> targetImageSize) {
        byte[] data = null;
        ByteArrayOutputStream ostream = new ByteArrayOutputStream(10240);
        try {
            int size;
            byte[] buff = buffer;
            for (; ; ) {
                size = inputStream.read(buff);
                // Stops on end of stream (-1) and also on a zero-length read.
                if (size <= 0) break;
                ostream.write(buff, 0, size);
            }
            ostream.flush();
            data = ostream.toByteArray();
        } catch (java.io.IOException ex) {
            return null;
        } finally {
            // The input is closed only when the caller asks; the in-memory output is always
            // closed.
            if (closeStreamWhenFinish) {
                closeQuietly(inputStream);
            }
            closeQuietly(ostream);
        }
        if (data == null) {
            return null;
        }

        Pair<Integer, Integer> imageSize = readImageSize(data);
        if (imageSize == null) {
            return null;
        }
        // Doubles the divisor until both sides fit, using integer division. For example, 1000x600
        // with a 240x240 target goes 1000, 500, 250, then 125x75 at scale 8.
        int scale = 1;
        while (true) {
            if (imageSize.first / scale > targetImageSize.first || imageSize.second / scale > targetImageSize.second) {
                scale *= 2;
            } else {
                break;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // An out-of-memory error leaves bitmap null instead of propagating.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    public static Pair<Integer, Integer> readImageSize(byte[] data) {
        return readImageSize(new ByteArrayInputStream(data));
    }

    /**
     * Decodes only the header into outWidth and outHeight, using a 6 KB temp buffer. A header
     * BitmapFactory cannot read leaves -1 there, which gives null.
     */
    public static Pair<Integer, Integer> readImageSize(InputStream inputStream) {
        final int bufferSize = 6 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        try {
            decodeOptions.inTempStorage = buffer.array();
            BitmapFactory.decodeStream(inputStream, null, decodeOptions);
            if (decodeOptions.outWidth != -1 && decodeOptions.outHeight != -1) {
                return new Pair<Integer, Integer>(decodeOptions.outWidth, decodeOptions.outHeight);
            } else {
                return null;
            }
        } finally {
            buffer.clear();
        }
    }

    /**
     * Full-size decode with no sampling and no size check. Out-of-memory gives null.
     */
    public static Bitmap decodeBytes(byte[] bytes) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Whatever closeStreamWhenFinish says, the finally block closes the stream and disconnects.
     * URL and I/O errors are logged and return null.
     */
    public static Bitmap downloadBitmap(String url, boolean closeStreamWhenFinish, Pair<Integer, Integer> targetImageSize) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            bitmap = decodeStream(inputStream, closeStreamWhenFinish, targetImageSize);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }
}
