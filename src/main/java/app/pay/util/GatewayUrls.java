/*
 * Picks the gateway address: the fixed sandbox URL when EnvUtils reports sandbox mode, and
 * otherwise GatewayConfig.gatewayUrl, whatever the context.
 */
package app.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;

import app.config.gateway.GatewayConfig;

public class GatewayUrls {
   public static String getGatewayUrl(Context context) {
      if(EnvUtils.isSandBox()) {
         return "https://mobilegw.alipaydev.com/mgw.htm";
      }

      if(context == null) {
         return GatewayConfig.gatewayUrl;
      }

      String url = GatewayConfig.gatewayUrl;
      return TextUtils.isEmpty(url) ? GatewayConfig.gatewayUrl : url;
   }
}
