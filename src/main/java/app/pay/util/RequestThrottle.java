package app.pay.util;

import android.os.SystemClock;

public class RequestThrottle {
   public static long lastCallTime = -1L;

   // true when called again within 3 seconds of the last accepted call
   public static synchronized boolean isThrottled() {
      long now = SystemClock.elapsedRealtime();
      boolean throttled;
      if(now - lastCallTime >= 3000L) {
         lastCallTime = now;
         throttled = false;
      } else {
         throttled = true;
      }

      return throttled;
   }
}
