/*
 * Static front over one shared CryptoFactory that casts the factory's Object results to concrete
 * key types.
 */
package cn.zenbedex.android.crypto.keys;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import cn.zenbedex.android.crypto.api.CryptoFactory;

public class KeyHelper
{
  /**
   * Must be set through setFactory before any other call; while it is null, every method throws
   * NullPointerException.
   */
  public static CryptoFactory factory;

  public static PrivateKey privateKeyFrom(byte[] encoded)
  {
    // If the factory returns another type, this cast throws ClassCastException; the same holds for
    // the other methods.
    return (PrivateKey)factory.privateKeyFrom(encoded);
  }

  public static void setFactory(CryptoFactory cryptoFactory)
  {
    factory = cryptoFactory;
  }

  public static KeyPair generateKeyPair()
  {
    return (KeyPair)factory.generateKeyPair();
  }

  public static PublicKey publicKeyFrom(byte[] encoded)
  {
    return (PublicKey)factory.publicKeyFrom(encoded);
  }

  public static byte[] encodeKeys(PrivateKey privateKey, PublicKey publicKey)
  {
    return (byte[])factory.encodeKeys(privateKey, publicKey);
  }
}
