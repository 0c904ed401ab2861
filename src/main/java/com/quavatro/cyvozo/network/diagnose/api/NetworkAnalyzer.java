/*
 * Runs a network diagnosis and streams its human-readable report, piece by piece, to an
 * AnalyzeProgressListener. startAnalyze first writes device, app and connection details
 * synchronously. It then drives a chain of stages through InkeNetInspector callbacks: optional CPU
 * frequency, ping, HTTP download, bandwidth test and traceroute. Each stage starts the next one
 * when its last item reports finish, or at once when its configured list is empty. Report lines
 * are handed to NetworkDiagnoseUtil.post, and the inspector is stopped and freed once by whichever
 * of endDiagnose and release runs first.
 */
package com.quavatro.cyvozo.network.diagnose.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.wellara.inkenetinspector.InkeNetInspector;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.network.diagnose.utils.NetworkDiagnoseUtil;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkAnalyzer {
    public Context mContext;

    public String mUid;

    public AnalyzeProgressListener mListener;

    public NetworkDiagnoseConfig mConfig;

    public InkeNetInspector mNetInspector;

    /**
     * Routes every inspector callback into dispatchDiagnoseInfo; this listener is what advances
     * the stage chain.
     */
    public InkeNetInspector.DisplayListener mCallBack   = new InkeNetInspector.DisplayListener() {
        public void transferUIDisplayInfo(String displayInfo, InkeNetInspector.DisplayInfoType type, boolean finish, InkeNetInspector netInspector, Object data) {
            dispatchDiagnoseInfo(displayInfo, type, finish);
        }
    };

    /**
     * Per-host buffer of intermediate ping lines, keyed by the entry from pings that the line
     * contains, or by "" when none matches.
     */
    public final Map<String, StringBuilder> mPingMapLog = new HashMap<String, StringBuilder>();

    /**
     * Counts down the ping hosts still to report finish; reaching zero moves on to downloads.
     */
    public int                               mPingCount  = 0;

    public ArrayList<String>                 pings       = new ArrayList<String>();

    /**
     * Queue of pending downloads; the head is removed as each download starts.
     */
    public List<NetworkDiagnoseConfig.HttpList> mDownloadList = new ArrayList<NetworkDiagnoseConfig.HttpList>();

    /**
     * Queue of pending bandwidth-test targets, consumed the same way as mDownloadList.
     */
    public List<String>                      mMetricBrandList = new ArrayList<String>();

    public boolean mDiagnoseSuccess;
    /**
     * Set once the bandwidth queue is exhausted, so any later bandwidth callbacks cannot start
     * traceroute a second time.
     */
    public boolean mMetricBrandFinished;

    private final Object mReleaseLock = new Object();
    private boolean mReleased;

    public NetworkAnalyzer(String uid, NetworkDiagnoseConfig config) {
        this.mUid = uid;
        this.mConfig = config;
    }

    @SuppressLint("SimpleDateFormat")
    private void diagnoseBaseInfo() {
        updateDiagnoseInfo("开始诊断...\n");

        // A new formatter is built per call, so no formatter instance is shared between threads;
        // the time is in the device's default zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        updateDiagnoseInfo("诊断时间:" + time + "\n");

        //user info
        String appVersionName = NetworkDiagnoseUtil.getAppVersionName(mContext);
        updateDiagnoseInfo("应用版本:" + appVersionName + "\n");
        int appVersionCode = NetworkDiagnoseUtil.getAppVersionCode(mContext);
        updateDiagnoseInfo("应用版本号:" + appVersionCode + "\n");
        updateDiagnoseInfo("用户ID:" + mUid + "\n");

        //device info
        String deviceType = Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL;
        updateDiagnoseInfo("机器类型:" + deviceType + "\n");
        String systemVersion = Build.VERSION.RELEASE;
        updateDiagnoseInfo("系统版本:" + systemVersion + "\n");
        String deviceId = NetworkDiagnoseUtil.getDeviceID(mContext);
        updateDiagnoseInfo("机器ID:" + deviceId + "\n");

        String carrName = NetworkDiagnoseUtil.getCarrname(mContext);
        updateDiagnoseInfo("运营商:" + carrName + "\n");

        String iSOCountryCode = NetworkDiagnoseUtil.getIsoCountryCode(mContext);
        updateDiagnoseInfo("ISOCountryCode:" + iSOCountryCode + "\n");

        Pair<String, String> MCCAndMNC = NetworkDiagnoseUtil.getMobileOtherInfo(mContext);
        updateDiagnoseInfo("MobileCountryCode:" + MCCAndMNC.first + "\n");
        updateDiagnoseInfo("MobileNetworkCode:" + MCCAndMNC.second + "\n");

        String netWorkType = NetworkDiagnoseUtil.getNetWorkType(mContext);
        updateDiagnoseInfo("当前联网类型:" + netWorkType + "\n");

        //network info
        // 是否联网
        if (NetworkDiagnoseUtil.isNetworkConnected(mContext)) {
            updateDiagnoseInfo("当前是否联网:已联网\n");
            String dns1 = NetworkDiagnoseUtil.getLocalDns("dns1");
            String dns2 = NetworkDiagnoseUtil.getLocalDns("dns2");
            updateDiagnoseInfo("本地DNS:" + dns1 + "," + dns2 + "\n");
            // Compared against the string returned by getNetWorkType, so any other value takes the
            // mobile-address branch.
            if ("WIFI".equals(netWorkType)) {
                String localIp = NetworkDiagnoseUtil.getLocalIpByWifi(mContext);
                updateDiagnoseInfo("本地IP:" + localIp + "\n");
                String gateWayPing = NetworkDiagnoseUtil.pingGateWayInWifi(mContext);
                updateDiagnoseInfo("本地网关:" + gateWayPing + "\n");
            } else {
                String localAddress = NetworkDiagnoseUtil.getLocalIpBy3G();
                updateDiagnoseInfo("本地IP:" + localAddress + "\n");
            }
        } else {
            updateDiagnoseInfo("当前是否联网:未联网\n");
            updateDiagnoseInfo("本地DNS:0.0.0.0,0.0.0.0\n");
            updateDiagnoseInfo("本地IP:127.0.0.1\n");
        }

        updateDiagnoseInfo("\n");
    }

    private void diagnoseSpecificInfo() {
        try {
            // The library is enabled before the inspector is built, and the listener is set before
            // any test starts, so no callback can arrive unrouted.
            InkeNetInspector.setLibraryEnable(true);
            mNetInspector = new InkeNetInspector();
            mNetInspector.setListener(mCallBack, this);
            mNetInspector.startSpeedMonitor();
            // Only a value of exactly 1 runs the CPU check; its finish callback (handleCpuFreq)
            // then starts ping, otherwise ping starts here directly.
            if (mConfig.cpu_freq == 1) {
                updateDiagnoseInfo("开始检测CPU主频...\n");
                mNetInspector.reportCpuFrequency();
            } else {
                startPingDiagnose();
            }
        }catch (Exception e) {
            if (mListener != null) {
                mListener.onAnalyzeFailed(e.toString());
                mListener.onAnalyzeFinish();
            }
        }
    }

    private void dispatchDiagnoseInfo(String displayInfo, InkeNetInspector.DisplayInfoType type, boolean finish) {
        // Types not listed here are ignored.
        switch (type) {
            case Ping:
                handlePing(displayInfo, finish);
                break;
            case HttpDownload:
                handleDownload(displayInfo, finish);
                break;
            case CpuFreq:
                handleCpuFreq(displayInfo, finish);
                break;
            case MetricBandwidth:
                handleMetricBrandWidth(displayInfo, finish);
                break;
        }
    }

    /**
     * True only for the first of endDiagnose and release; that one alone stops and frees the
     * inspector.
     */
    private boolean markReleased() {
        synchronized (mReleaseLock) {
            boolean first = !mReleased;
            mReleased = true;
            return first;
        }
    }

    private void endDiagnose() {
        // If release already ran, the inspector has been freed there, and onAnalyzeFinish is not
        // posted either.
        if (!markReleased()) {
            return;
        }
        mNetInspector.stopSpeedMonitor();
        mNetInspector.quitAndRelease();
        // Marks completion; markReleased already keeps release() from freeing the inspector again.
        mDiagnoseSuccess = true;

        NetworkDiagnoseUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAnalyzeFinish();
                }
            }
        });
    }

    private void handleCpuFreq(String displayInfo, boolean finish) {
        if (!TextUtils.isEmpty(displayInfo)) {
            updateDiagnoseInfo(displayInfo + "\n");
        }
        // Only the finish callback advances to ping; intermediate lines are just written to the
        // report.
        if (finish) {
            updateDiagnoseInfo("\n");
            startPingDiagnose();
        }
    }

    private void handleDownload(String displayInfo, boolean finish) {
        if (!TextUtils.isEmpty(displayInfo)) {
            updateDiagnoseInfo(displayInfo + "\n");
        }
        if (!finish) {
            return;
        }
        // Downloads run one at a time in configuration order: the next is started only when the
        // previous one reports finish. With entries A and B, startDownLoad starts A, A's finish
        // starts B, and B's finish starts the bandwidth stage.
        if (NetworkDiagnoseUtil.isEmpty(mDownloadList)) {
            updateDiagnoseInfo("\n");
            startMetricBrand();
        } else {
            NetworkDiagnoseConfig.HttpList method = mDownloadList.remove(0);
            updateDiagnoseInfo("下载：" + method.url + "\n");
            mNetInspector.downloadFile(method.url, method.max_speed, method.max_data_size, method.max_duration);
        }
    }

    /**
     * Synchronized together with the mMetricBrandFinished check so that concurrent finish
     * callbacks cannot both start traceroute.
     */
    private synchronized void handleMetricBrandWidth(String displayInfo, boolean finish) {
        if (mMetricBrandFinished) {
            return;
        }
        // Lines containing "iperf" or "port" are kept out of the report.
        if (!TextUtils.isEmpty(displayInfo) && !displayInfo.contains("iperf") && !displayInfo.contains("port")) {
            updateDiagnoseInfo(displayInfo + "\n");
        }
        if (!finish) {
            return;
        }
        if (NetworkDiagnoseUtil.isEmpty(mMetricBrandList)) {
            updateDiagnoseInfo("\n");
            mMetricBrandFinished = true;
            startTraceRoute();
        } else {
            String s = mMetricBrandList.remove(0);
            updateDiagnoseInfo(s + ":\n");
            mNetInspector.startBandwidthTest(s);
        }
    }

    private void handlePing(String displayInfo, boolean finish) {
        String ping = "";
        // The first host in pings order that the line contains wins; a line that contains none is
        // grouped under "".
        for (String p : pings) {
            if (displayInfo != null && displayInfo.contains(p)) {
                ping = p;
                break;
            }
        }
        // Example: pings ["a.com","b.com"] gives mPingCount 2. Progress lines for a.com collect in
        // its builder; its finish line emits "域名：a.com", the collected lines and the finish line,
        // leaving 1. b.com's finish leaves 0, which clears the buffers and starts downloads.
        if (finish) {
            // The builder is null when a host finishes without any progress line; only the finish
            // line is printed then.
            StringBuilder builder = mPingMapLog.get(ping);
            String s = (builder != null ? builder.toString() : "");

            s = s + displayInfo + "\n";
            updateDiagnoseInfo("域名：" + ping + "\n" + s);
            mPingCount--;

            if (mPingCount == 0) {
                mPingMapLog.clear();
                updateDiagnoseInfo("\n");
                startDownLoad();
            }
        } else {
            if (mPingMapLog.get(ping) == null) {
                mPingMapLog.put(ping, new StringBuilder());
            }
            StringBuilder builder = mPingMapLog.get(ping);
            if (builder != null) {
                builder.append(displayInfo).append("\n");
            }
        }
    }

    private void startDownLoad() {
        List<NetworkDiagnoseConfig.HttpList> downloadList = new ArrayList<NetworkDiagnoseConfig.HttpList>();
        // Null entries are skipped; if none remain, the download stage is skipped and bandwidth
        // testing starts.
        if (!NetworkDiagnoseUtil.isEmpty(mConfig.http_download_list)) {
            for (NetworkDiagnoseConfig.HttpList info : mConfig.http_download_list) {
                if (info == null) {
                    continue;
                }
                downloadList.add(info);
            }
        }
        if (NetworkDiagnoseUtil.isEmpty(downloadList)) {
            startMetricBrand();
            return;
        }
        updateDiagnoseInfo("开始下载检测...\n");
        mDownloadList.clear();
        mDownloadList.addAll(downloadList);

        NetworkDiagnoseConfig.HttpList obj = mDownloadList.remove(0);
        updateDiagnoseInfo("下载：" + obj.url + "\n");
        mNetInspector.downloadFile(obj.url, obj.max_speed, obj.max_data_size, obj.max_duration);
    }

    private void startMetricBrand() {
        List<String> metricBrandList = new ArrayList<String>();
        // Empty or null targets are skipped; if none remain, traceroute starts directly.
        if (!NetworkDiagnoseUtil.isEmpty(mConfig.iperf_list)) {
            for (String info : mConfig.iperf_list) {
                if (TextUtils.isEmpty(info)) {
                    continue;
                }
                metricBrandList.add(info);
            }
        }
        if (NetworkDiagnoseUtil.isEmpty(metricBrandList)) {
            startTraceRoute();
            return;
        }
        updateDiagnoseInfo("开始带宽检测...\n");
        mMetricBrandList.clear();
        mMetricBrandList.addAll(metricBrandList);

        String s = mMetricBrandList.remove(0);
        updateDiagnoseInfo(s + ":\n");
        mNetInspector.startBandwidthTest(s);
    }

    private void startPingDiagnose() {
        pings.clear();
        if (!NetworkDiagnoseUtil.isEmpty(mConfig.ping_list)) {
            for (String info : mConfig.ping_list) {
                if (TextUtils.isEmpty(info)) {
                    continue;
                }
                pings.add(info);
            }
        }
        // Ping is skipped when no hosts remain or when ping_times or ping_interval is zero or
        // negative.
        if (NetworkDiagnoseUtil.isEmpty(pings) || mConfig.ping_times <= 0 || mConfig.ping_interval <= 0) {
            startDownLoad();
            return;
        }
        updateDiagnoseInfo("开始Ping...\n");
        // Must be set before pingAll, since each host's finish callback decrements it.
        mPingCount = pings.size();
        mNetInspector.pingAll(pings, mConfig.ping_times, mConfig.ping_interval);
    }

    private void startTraceRoute(){
        final List<String> traceRouteList = new ArrayList<String>();
        if(!NetworkDiagnoseUtil.isEmpty(mConfig.trace_route_list)) {
            for (String address : mConfig.trace_route_list) {
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                traceRouteList.add(address);
            }
        }

        // Without traceroute targets the run ends here.
        if(NetworkDiagnoseUtil.isEmpty(traceRouteList)) {
            endDiagnose();
            return;
        }

        // Traceroute runs on the IO pool, and targets are traced in list order from this one task,
        // followed by endDiagnose on the pool thread.
        ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
            @Override
            public void run() {
                LDNetTraceRoute traceRoute = LDNetTraceRoute.getInstance();
                // The shared singleton's listener is replaced here, and release later clears it
                // with null.
                traceRoute.initListenter(new LDNetTraceRoute.LDNetTraceRouteListener() {
                    @Override
                    public void OnNetTraceUpdated(String log) {
                        if (log == null) {
                            return;
                        }
                        String realLog = log;
                        // Lines containing "ms", "***" or "timeout" get a newline appended; all
                        // other lines are passed on unchanged.
                        if (realLog.contains("ms") || realLog.contains("***") || realLog.contains("timeout")) {
                            realLog = realLog + "\n";
                        }
                        updateDiagnoseInfo(realLog);
                    }

                    @Override
                    public void OnNetTraceFinished() {

                    }
                });

                traceRoute.isCTrace= true;

                updateDiagnoseInfo("TraceRoute 检测开始...\n");
                for (String address : traceRouteList) {
                    updateDiagnoseInfo("路径：" + address + "\n");
                    traceRoute.startTraceRoute(address);
                }

                updateDiagnoseInfo("\n");
                endDiagnose();
            }
        });
    }

    private void updateDiagnoseInfo(final String info) {
        // Null or empty text is dropped, so the listener never receives an empty result.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        NetworkDiagnoseUtil.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when it is queued.
                if(mListener != null) {
                    mListener.onAnalyzeResult(info);
                }
            }
        });
    }

    public void release() {
        // The inspector is freed only if endDiagnose has not already done so and the inspector was
        // created; the traceroute listener is cleared in every case.
        if (markReleased() && mNetInspector != null) {
            mNetInspector.stopSpeedMonitor();
            mNetInspector.quitAndRelease();
        }
        LDNetTraceRoute.getInstance().initListenter(null);
    }

    public void startAnalyze(AnalyzeProgressListener listener) {
        this.mListener = listener;
        // Both the context and listener checks return silently, so no callback reaches the caller
        // when either is missing.
        mContext = NetworkDiagnoseUtil.getApplication();
        if (mContext == null) {
            return;
        }

        if (this.mListener == null) {
            return ;
        }

        this.mListener.onAnalyzeStart();

        // Base info is gathered synchronously on the caller's thread before the callback-driven
        // stages begin.
        diagnoseBaseInfo();

        diagnoseSpecificInfo();
    }
}
