package cn.zenbedex.android.device;

import cn.zenbedex.android.shell.common.HelperJNI;
import cn.zenbedex.android.crypto.api.CryptoFactory;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 通过JNI接口{@link HelperJNI#exprot}实现{@link CryptoFactory}
 * 
 */
public final class JniCryptoBridge implements CryptoFactory {

	@Override
	public Object encrypt(byte[] data) {
		// Each call passes its arguments to the native side as an Object array under a fixed
		// integer code and returns the result uncast.
		return HelperJNI.exprot(15, new Object[] { data });
	}

	@Override
	public Object generateKey() {
		return HelperJNI.exprot(13, new Object[] {});
	}

	@Override
	public Object decrypt(byte[] data) {
		return HelperJNI.exprot(14, new Object[] { data });
	}

	@Override
	public Object setKeys(PrivateKey priKey, PublicKey pubKey) {
		return HelperJNI.exprot(16, new Object[] { priKey, pubKey });
	}
}
