package app.pay.sdk.log;

/** Where {@link app.pay.util.SdkLogger} writes its lines, when one is set. */
public interface LogSink {
    void write(String line);
}
