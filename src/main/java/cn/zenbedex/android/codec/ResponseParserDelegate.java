/*
 * Implements ParseStrategy by passing the raw response and every argument unchanged to
 * ResponseDecoder, with none of the envelope parsing, signature check or storage done by
 * ResponseParser.
 */
package cn.zenbedex.android.codec;

import java.security.PrivateKey;
import java.security.PublicKey;

import cn.zenbedex.android.config2.ResponseDecoder;
import cn.zenbedex.android.result.ParseResult;

public class ResponseParserDelegate
  implements ParseStrategy
{
  @Override
  public ParseResult parse(String response, PublicKey publicKey, PrivateKey privateKey, String cachedVersion)
  {
    return ResponseDecoder.parse(response, publicKey, privateKey, cachedVersion);
  }
}
