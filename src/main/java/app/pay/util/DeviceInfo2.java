/*
 * Collects device facts for the SDK. A lazily created shared instance caches the Wi-Fi MAC
 * address, which it reads once when constructed. Static helpers read the locale and sort the
 * active network into the g type. A failed lookup is absorbed and becomes an empty string or
 * g.NONE, so callers get a value instead of an exception.
 */
package app.pay.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alipay.sdk.m.u.g;

import app.pay.sdk.core.network.NetworkHelper;

public class DeviceInfo2 {
   /**
    * Created on the first getInstance call; later calls reuse it and ignore the context they pass.
    */
   public static DeviceInfo2 instance = null;
   public String macAddress;

   public DeviceInfo2(Context context) {
      try {
         // Any failure here, including missing Wi-Fi info, is caught and logged, and the finally
         // block then sets the field to empty.
         String mac = NetworkHelper.getWifiInfo(null, context).getMacAddress();
         this.macAddress = mac;
      } catch (Exception e) {
         SdkLogger.logThrowable(e);
      } finally {
         // never leave the address null
         if(TextUtils.isEmpty(this.macAddress)) {
            this.macAddress = "";
         }
      }
   }

   public static DeviceInfo2 getInstance(Context context) {
      if(instance == null) {
         instance = new DeviceInfo2(context);
      }

      return instance;
   }

   public static String getLocale(Context context) {
      if(context == null) {
         return "";
      }

      try {
         return context.getResources().getConfiguration().locale.toString();
      } catch (Throwable e) {
         return "";
      }
   }

   public static g getNetworkType(Context context) {
      try {
         NetworkInfo info = NetworkHelper.getNetworkInfo(null, context);
         // type 0 is mobile data, type 1 is Wi-Fi
         if(info != null && info.getType() == 0) {
            return g.a(info.getSubtype());
         }

         if(info != null && info.getType() == 1) {
            return g.WIFI;
         }

         return g.NONE;
      } catch (Exception e) {
         return g.NONE;
      }
   }

   public String getDefaultMacAddress() {
      return "000000000000000";
   }

   public String getFallbackMacAddress() {
      return "000000000000000";
   }

   public String getMacAddress2() {
      return this.macAddress;
   }
}
