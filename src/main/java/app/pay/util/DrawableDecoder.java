/*
 * Turns Base64 image text into a Drawable scaled for the device's screen. decodeDrawable fixes the
 * source density at 480 and hands off to decodeDrawableWithDensity. That method decodes the bytes
 * with BitmapFactory and closes its stream through closeQuietly in a finally block.
 */
package app.pay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.pay.sdk.util.crypto.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

public class DrawableDecoder {
   public static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (Throwable e) {
            ;
         }
      }
   }

   public static Drawable decodeDrawable(String data, Context context) {
      return decodeDrawableWithDensity(data, context, 480);
   }

   // returns null when the data cannot be decoded
   public static Drawable decodeDrawableWithDensity(String data, Context context, int density) {
      BitmapDrawable drawable = null;
      ByteArrayInputStream stream = null;
      try {
         stream = new ByteArrayInputStream(Base64Codec.decode(data));
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A non-positive density falls back to 240. BitmapFactory scales from inDensity to
         // inTargetDensity, so a 480 source on a 240 dpi screen comes out at half size in each
         // dimension.
         if(density > 0) {
            options.inDensity = density;
         } else {
            options.inDensity = 240;
         }

         options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
         Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
         drawable = new BitmapDrawable(context.getResources(), bitmap);
      } catch (Throwable e) {
         ;
      } finally {
         closeQuietly(stream);
      }

      return drawable;
   }
}
