/*
 * Static gateway to a native card-region detector. init sets up native state once for a frame
 * geometry. detect and getRect pass image bytes to it, getPicBMP fetches bytes from it, and
 * release tears it down.
 */
package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

public class CardRegion
{

	public static boolean isInited = false;

	public static native int nativeInit(int w, int h, int stride, int border,
			int picMin);

	public static native DetectInfo nativeDetect(byte[] data, int w, int h);

	public static native byte[] nativeGetPicBMP();

	public static native int[] nativeGetRect(byte[] data, int w, int h, int dw,
			int dh);

	public static native void nativeDestroy();

	public static synchronized void init(int w, int h, int stride, int border,
			int picMin)
	{
		// Because isInited is set before nativeInit, a later init with different dimensions is
		// ignored until release runs.
		if (isInited)
		{
			return;
		} else
		{
			isInited = true;
		}

		nativeInit(w, h, stride, border, picMin);
	}

	public static synchronized void release()
	{
		if (!isInited)
		{
			return;
		} else
		{
			isInited = false;
		}

		nativeDestroy();
	}

	public static DetectInfo detect(byte[] data, int dw, int dh)
	{
		return nativeDetect(data, dw, dh);
	}

	public static byte[] getPicBMP()
	{
		return nativeGetPicBMP();
	}

	public static int[] getRect(byte[] data, int w, int h, int dw, int dh)
	{
		return nativeGetRect(data, w, h, dw, dh);
	}
}
