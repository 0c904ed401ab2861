/*
 * Parses a JSON envelope, checks its signature and version, hands the body to ResponseDecoder and
 * caches the accepted state in preferences. A response whose code is "000" carries the result
 * fields v, s, k and c. The signature is recomputed from the caller's public key and those fields,
 * and it must equal s. Only a valid decoded result updates the four stored entries; every other
 * path returns an empty ConfigPayload.
 */
package cn.zenbedex.android.codec;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.zenbedex.android.common.DeviceInfoProvider;
import cn.zenbedex.android.common.util.HashUtils;
import cn.zenbedex.android.common.util.PrefStore;
import cn.zenbedex.android.config2.ConfigPayload;
import cn.zenbedex.android.config2.ResponseDecoder;
import cn.zenbedex.android.crypto.keys.KeyHelper;
import cn.zenbedex.android.result.ParseResult;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
  implements ParseStrategy
{
  /**
   * Blanks all four entries that a successful parse writes, so no stale version, body or keys
   * remain.
   */
  private void clearStored(Context context)
  {
    PrefStore.put(context, "vk", "");
    PrefStore.put(context, "ck", "");
    PrefStore.put(context, "bk", "");
    PrefStore.put(context, "ik", "");
  }

  @Override
  public ParseResult parse(String response, PublicKey publicKey, PrivateKey privateKey, String cachedVersion)
  {
    try
    {
      JSONObject jsonObject = new JSONObject(response);
      if ("000".equals(jsonObject.getString("code")))
      {
        JSONObject resultObject = jsonObject.getJSONObject("result");
        String v = resultObject.optString("v");
        String s = resultObject.getString("s");
        String bodyKey = resultObject.getString("k");
        String body = resultObject.getString("c");
        // Flag 10 is NO_WRAP plus URL_SAFE (2 + 8), the same flags used to decode k and to store
        // the keys below.
        String publicKeyBase64 = new String(Base64.encode(publicKey.getEncoded(), 10));
        Context ctx = DeviceInfoProvider.getContext();
        // signature over our public key, the body key, the version and the body
        String srcSign = HashUtils.hash(new StringBuilder(publicKeyBase64).append(bodyKey).append(v).append(body).toString());
        // Decoding is skipped when the signature is missing or wrong, when the version is empty,
        // or when it equals cachedVersion, so an unchanged version yields the empty payload.
        if ((!TextUtils.isEmpty(s)) && (s.equals(srcSign)) && (!TextUtils.isEmpty(v)) && (!v.equals(cachedVersion)))
        {
          ParseResult result = ResponseDecoder.parse(body, KeyHelper.publicKeyFrom(Base64.decode(bodyKey, 10)), privateKey, v);
          // Entries are written only after a valid decode, so a failed body leaves the previous
          // state intact.
          if (result.isValid())
          {
            PrefStore.put(ctx, "vk", v);
            PrefStore.put(ctx, "ck", body);
            PrefStore.put(ctx, "bk", bodyKey);
            PrefStore.put(ctx, "ik", new String(Base64.encode(privateKey.getEncoded(), 10)));
          }
          return result;
        }
        // An empty body or the literal text "null" clears the stored entries.
        if ((TextUtils.isEmpty(body)) || (body.equals("null")))
          clearStored(ctx);
      }
    }
    catch (JSONException e) {}
    // Reached on a JSON error, a code other than "000", or a rejected signature or version.
    return new ConfigPayload();
  }
}
