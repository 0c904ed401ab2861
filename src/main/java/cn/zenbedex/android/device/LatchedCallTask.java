package cn.zenbedex.android.device;

import cn.zenbedex.android.device.ParseSlot;

import java.util.concurrent.CountDownLatch;

/**
 * 在当前线程中完成解析，结束后对latch计数减一
 * 
 */

public class LatchedCallTask implements Runnable {
	public final DeviceProfiler profiler;
	public final ParseSlot slot;
	/**
	 * 控制多线程同步的锁
	 **/
	public final CountDownLatch latch;

	public LatchedCallTask(DeviceProfiler profiler, ParseSlot slot, CountDownLatch latch) {
		this.profiler = profiler;
		this.slot = slot;
		this.latch = latch;
	}

	@Override
	public void run() {
		// The count drops only after parse returns, so once the latch reaches zero a waiting
		// thread sees this slot parsed.
		cn.zenbedex.android.device.DeviceProfiler.getCrypto(profiler).parse(slot);
		latch.countDown();
	}
}
