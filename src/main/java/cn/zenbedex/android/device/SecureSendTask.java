package cn.zenbedex.android.device;

import cn.zenbedex.android.shell.FMAgent;

/**
 * 从{@link DeviceProfiler}取出数据并交回处理，处理失败时将FMAgent状态置为失败
 * 
 */

public class SecureSendTask implements Runnable {
	public final DeviceProfiler profiler;
	
	public SecureSendTask(DeviceProfiler profiler) {
		this.profiler = profiler;
	}

	@Override
	public void run() {
		// Nothing is processed when the profiler has no crypto object, and the status stays
		// unchanged.
		if (cn.zenbedex.android.device.DeviceProfiler.getCrypto(profiler) == null) {
			return;
		}
		
		byte[] out = cn.zenbedex.android.device.DeviceProfiler.getCrypto(profiler).toBytes();
		// Any Throwable, errors included, marks the agent failed instead of escaping the task
		// thread.
		try {
			cn.zenbedex.android.device.DeviceProfiler.processData(profiler, out);
		} catch (Throwable e) {
			FMAgent.mStatus = FMAgent.STATUS_FAILED;
		}
		
	}

}
