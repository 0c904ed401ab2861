/*
 * Abstracts key creation and encoding behind methods that return Object; KeyHelper casts each
 * result to PrivateKey, PublicKey, KeyPair or byte[].
 */
package cn.zenbedex.android.crypto.api;

import java.security.PrivateKey;
import java.security.PublicKey;

public abstract interface CryptoFactory
{
  public abstract Object privateKeyFrom(byte[] encoded);

  public abstract Object generateKeyPair();

  public abstract Object encodeKeys(PrivateKey privateKey, PublicKey publicKey);

  public abstract Object publicKeyFrom(byte[] encoded);
}
