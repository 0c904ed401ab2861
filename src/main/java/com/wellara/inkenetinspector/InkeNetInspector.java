/*
 * Java side of a native network-diagnostics library, where every native call takes the handle that
 * the constructor gets from createNativeInstance. Ping and bandwidth tests run on the instance
 * executor, while CPU frequency runs on its own thread; on failure each of them posts a text line
 * through reportDisplayInfo. Display text goes through the executor to a weakly held
 * DisplayListener together with a weakly held context object. quitAndRelease shuts the executor
 * down and frees the native instance, setting the handle to 0 so later pingHost and
 * startBandwidthTest calls return Error.
 */
package com.wellara.inkenetinspector;

import android.os.Process;

import androidx.annotation.Keep;

import lib.net.monitor.NicSpeedMonitor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class InkeNetInspector {
	// Result type for API call
	public enum Result {
		/**
		 * pingAll relies on OK being ordinal 0, so any other result adds a positive value to its
		 * sum.
		 */
		OK,						// Succeed
		Error,					// Failed
		LibraryDisabled,
		InstanceReferenceInvalid,
		MaxValue
	}

	public enum DisplayInfoType {
		CpuFreq,
		Ping,
		TraceRoute,
		HttpUpload,
		HttpDownload,
		NICSpeed,
		MetricBandwidth,
		MaxValue
	}

	@Keep
	public static void transferTrackingData(String traceId, String info) {
		// Looks up the tracking class by name through reflection and invokes its static two-String
		// method on sharedExecutor; any exception, including a missing class, is swallowed.
		class TrackingRunnable implements Runnable {
			public String traceId = "";
			public String info = "";

			public TrackingRunnable(String nTraceId, String nInfo) {
				traceId = nTraceId;
				info = nInfo;
			}

			@Override
			public void run() {
				try {
					String trackingClass = "com.quavatro.cyvozo.mechanism.log.LiveTrackers";
					Class<?> trackers = Class.forName(trackingClass);
					Method method = trackers.getMethod("sendMediaSdkPushResult", String.class, String.class);
					method.invoke(null, traceId, info);
				}
				catch (Exception ignored) {}
			}
		}

		// A null traceId or info drops the call without any report.
		if (sharedExecutor != null && traceId != null && info != null)
			sharedExecutor.execute(new TrackingRunnable(traceId, info));
	}

	/**
	 * Static forwarders that take the instance explicitly; the local Runnable classes below call
	 * through them.
	 */
	public static void reportDisplayInfo(InkeNetInspector in, String nDisplayText, DisplayInfoType infoType, boolean bResetExisting) {
		in.transferUIDisplayInfo(nDisplayText, infoType, bResetExisting);
	}

	public static Result readCpuFreq(InkeNetInspector in, long instanceRef) {
		return in.calculateCpuFreq(instanceRef);
	}

	public static long getInstanceHandle(InkeNetInspector in) {
		return in.instanceHandle;
	}

	public static Result measureBandwidth(InkeNetInspector in, long instanceRef, String bandwidthServer) {
		return in.metricBasicBandwidth(instanceRef, bandwidthServer);
	}

	public static Result measurePing(InkeNetInspector in, long instanceRef, String pingDestIp, int nPkts, int nIntervalMs) {
		return in.ping(instanceRef, pingDestIp, nPkts, nIntervalMs);
	}

	@Keep
	private int driveNICSpeedMonitor() {
		// Returns -1 when there is no monitor.
		return nicMonitor != null ? nicMonitor.drive() : -1;
	}

	@Keep
	private String obtainNICSpeed() {
		// The default is used when nicMonitor is null; otherwise the four values come out in the
		// order inSpeed|outSpeed|inTotal|outTotal.
		String speedText = "0|0|0|0";

		if (nicMonitor != null) {
			NicSpeedMonitor.NicSpeed speed = nicMonitor.obtainSpeed();

			speedText = String.format("%d|%d|%d|%d",
					speed.inSpeed,
					speed.outSpeed,
					speed.inTotal,
					speed.outTotal);
		}

		return speedText;
	}

	@Keep
	private void transferUIDisplayInfo(String nDisplayText, DisplayInfoType infoType, boolean bResetExisting) {
		class DisplayRunnable implements Runnable {
			public String text = "";
			public DisplayInfoType type = DisplayInfoType.MaxValue;
			public boolean flag = false;

			public DisplayRunnable(String nDisplayText, DisplayInfoType infoType, boolean bResetExisting) {
				text = nDisplayText;
				type = infoType;
				flag = bResetExisting;
			}

			@Override
			public void run() {
				// Both weak references are read when the task runs, so a listener collected in the
				// meantime receives nothing.
				DisplayListener eventListener = listenerRef != null ? listenerRef.get() : null;
				Object context = contextRef != null ? contextRef.get() : null;

				if (eventListener != null)
					eventListener.transferUIDisplayInfo(text, type, flag, InkeNetInspector.this, context);
			}
		}

		ExecutorService displayExecutor = executor;
		// Messages are dropped before setListener and after quitAndRelease nulls the executor; a
		// task rejected by a shut-down executor is ignored.
		if (displayExecutor != null && listenerRef != null) {
			try {
				displayExecutor.execute(new DisplayRunnable(nDisplayText, infoType, bResetExisting));
			}
			catch (RejectedExecutionException ignored) {}
		}
	}

	/**
	 * pingHost only queues work and returns Error only without a handle or executor, so the sum
	 * reflects dispatch, not ping results. Example: three hosts after quitAndRelease give 1+1+1=3,
	 * hence Error.
	 */
	public synchronized Result pingAll(ArrayList<String> domainsOrIps, int pingCount, int packetSendInterval) {
		int nPingResult = 0;

		for (String d : domainsOrIps)
			nPingResult += pingHost(d, pingCount, packetSendInterval).ordinal();

		return nPingResult == 0 ? Result.OK : Result.Error;
	}

	public synchronized Result setListener(DisplayListener uiDispListener, Object context) {
		// Held weakly, so the caller must keep its own strong reference to the listener for
		// messages to arrive.
		listenerRef = new WeakReference<>(uiDispListener);
		contextRef = new WeakReference<>(context);

		return Result.OK;
	}

	public synchronized Result reportCpuFrequency() {
		class CpuFreqReporter implements Runnable {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

                if (readCpuFreq(InkeNetInspector.this, getInstanceHandle(InkeNetInspector.this)) != Result.OK)
                    reportDisplayInfo(InkeNetInspector.this, "CPU frequency: N/A", DisplayInfoType.CpuFreq, true);
            }
        }

		// Uses a dedicated thread rather than the executor and returns OK without waiting for the
		// reading.
		new Thread(new CpuFreqReporter()).start();

		return Result.OK;
	}

	public synchronized Result downloadFile(String fileUrlAddress, int callbackUpdateInterval, int downloadTimes, int threadCount) {
		// Runs on the calling thread while holding this lock; the native call takes threadCount
		// before downloadTimes, the reverse of this method's parameters.
		return httpDownload(instanceHandle, fileUrlAddress, callbackUpdateInterval, threadCount, downloadTimes);
	}

	public synchronized Result startBandwidthTest(final String bandwidthServerAddress) {
		class MetricBandwidthRunnable implements Runnable {
			public String host = "";
			public MetricBandwidthRunnable(String m) {
				host = m;
			}

			@Override
			public void run() {
				if (measureBandwidth(InkeNetInspector.this, getInstanceHandle(InkeNetInspector.this), host) != Result.OK) {
					// The marker string is shown as "default server" in the failure text; other
					// addresses appear unchanged.
					String server = host.replace("PseudoCommand.0163F340_1936_11E9_B74F_000EC6FA063B", "default server");
					reportDisplayInfo(InkeNetInspector.this, "metric bandwidth " + server + " failed.", DisplayInfoType.MetricBandwidth, true);
				}
			}
		}

		// instanceHandle is 0 after quitAndRelease, so the test is refused with Error.
		if (instanceHandle != 0 && executor != null) {
			executor.execute(new MetricBandwidthRunnable(bandwidthServerAddress));

			return Result.OK;
		}
		else
			return Result.Error;
	}

	public synchronized Result startSpeedMonitor() {
		return startNICSpeedMonitor(instanceHandle);
	}

	public synchronized Result stopSpeedMonitor() {
		return stopNICSpeedMonitor(instanceHandle);
	}

	// Waits up to 365 ms for pending tasks before forcing the executor down, then releases the native instance
	public synchronized String quitAndRelease() {
		// The native result is taken before the executor shuts down, and it is what this method
		// returns.
		String nicMonitorStatus = quitWithResult(instanceHandle);

		executor.shutdown();
		try {
			if (!executor.awaitTermination(365, TimeUnit.MILLISECONDS))
				executor.shutdownNow();
		}
		catch (InterruptedException e) {
			// An interrupted wait also forces shutdownNow.
			executor.shutdownNow();
		}
		executor = null;

		releaseNativeInstance(instanceHandle);

		// Resetting the handle makes later pingHost and startBandwidthTest calls return Error.
		instanceHandle = 0;

		return nicMonitorStatus;
	}

	public final synchronized Result pingHost(String pingDestIpOrDomain, int nPings, int nPingIntervalMs) {
		class PingRunnable implements Runnable {
			public String host = "";
			/**
			 * These defaults are always overwritten by the constructor.
			 */
			public int count = 4;
			public int interval = 1000;

			public PingRunnable(String m, int count, int interval) {
				host = m;
				this.count = count;
				this.interval = interval;
			}

			@Override
			public void run() {
				if (measurePing(InkeNetInspector.this, getInstanceHandle(InkeNetInspector.this), host, count, interval) != Result.OK)
					reportDisplayInfo(InkeNetInspector.this, "ping " + host + " result: N/A", DisplayInfoType.Ping, true);
			}
		}

		if (instanceHandle != 0 && executor != null) {
			executor.execute(new PingRunnable(pingDestIpOrDomain, nPings, nPingIntervalMs));

			return Result.OK;
		}
		else
			return Result.Error;
	}

	public final native Result calculateCpuFreq(long instanceRef);
	public final native Result metricBasicBandwidth(long instanceRef, String bandwidthServerAddress);
	public final native Result ping(long instanceRef, String pingDestIpOrDomain, int nPings, int nPingIntervalMs);
	public final native Result httpDownload(long instanceRef, String fileUrlAddress, int callbackUpdateInterval, int downloadThreads, int downloadTimes);
	public static native void setLibraryEnable(boolean isLibEnable);
	public final native Result startNICSpeedMonitor(long instanceRef);
	public final native Result stopNICSpeedMonitor(long instanceRef);
	public final native String quitWithResult(long instanceRef);
	public final native long createNativeInstance();
	public final native void releaseNativeInstance(long instanceRef);

	public interface DisplayListener {
		void transferUIDisplayInfo(String nDisplayText, DisplayInfoType infoType, boolean bResetExisting, InkeNetInspector instance, Object context);
	}

	/**
	 * Static and shared by all instances; it is used only by transferTrackingData.
	 */
	public static ExecutorService sharedExecutor;
	public WeakReference<DisplayListener> listenerRef = null;
	public WeakReference<Object> contextRef = null;
	public long instanceHandle = 0;
	/**
	 * Field initializers run before the constructor body, so nicMonitor and executor exist when
	 * createNativeInstance is called.
	 */
	public NicSpeedMonitor nicMonitor = new NicSpeedMonitor();
	public ExecutorService executor = Executors.newCachedThreadPool();

	static {
		// The three libraries are loaded in this order once per class load, before any instance or
		// native call.
		System.loadLibrary("c++_shared");
		System.loadLibrary("CommonSDKModule");
		System.loadLibrary("InkeNetInspector");
		sharedExecutor = Executors.newCachedThreadPool();
	}

	public InkeNetInspector() throws Exception {
		instanceHandle = createNativeInstance();
		// A handle of 1000000 or less counts as a failed creation and throws.
		if (executor == null || instanceHandle <= 1000000)
			throw new Exception("create instance failed");
	}
}
