/*
 * Single contract for turning a server response, a key pair and the last cached version into a
 * ParseResult.
 */
package cn.zenbedex.android.codec;

import java.security.PrivateKey;
import java.security.PublicKey;

import cn.zenbedex.android.result.ParseResult;

public abstract interface ParseStrategy
{
  public abstract ParseResult parse(String response, PublicKey publicKey, PrivateKey privateKey, String cachedVersion);
}
