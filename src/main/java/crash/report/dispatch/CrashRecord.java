/*
 * Common header of a crash report, one string per device or app attribute, with the kind-specific
 * payload in data.
 */
package crash.report.dispatch;

/**
 * 基础的 报告头 数据
 */
public class CrashRecord<T> {

    public String apiLevel;
    public String abi;
    public String brand;
    public String crashTimestamp;
    public String foreground;
    public String model;
    public String imVersion;
    public String rtcVersion;
    public boolean debug;
    public String appName;
    public String processName;
    public String rootStatus;
    public String availMem;
    public String totalMem;
    public String summary;

    /**
     * Set by parseRecord from the result of buildRecord.
     */
    public T data;
}
