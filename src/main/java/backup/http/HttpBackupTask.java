package backup.http;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.payload.FrameHeader;
import app.conn.session.BaseConnection;
import app.msg.dispatch.MsgCenter;
import app.sdk.connection.TimeoutConfig;
import app.subscribe.Subscriber;
import conn.client.core.ConnectionManager;
import conn.client.core.channel.ConnectionListener;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP long-poll fallback of a room subscription while the TCP channel is down: after a delay it
 * GETs "<backup uri>?id=<subscribe id>" and hands every JSON message of the reply to MsgCenter,
 * then polls again after the same delay, until the channel comes up or the subscription is
 * cancelled.
 */
public class HttpBackupTask implements ConnectionListener {

    /** Every poll shares its connection pool and threads; the timeouts are read per poll. */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    public final BaseConnection conn;
    public final Subscriber subscriber;
    public volatile boolean running;
    public volatile ScheduledFuture<?> pending;

    public HttpBackupTask(BaseConnection conn, Subscriber subscriber) {
        this.conn = conn;
        this.subscriber = subscriber;
    }

    public void delaySubscribe() {
        running = true;
        schedule(TimeoutConfig.httpBackConnTimeout.getValue());
    }

    public void cancelSubscribe() {
        running = false;
        ScheduledFuture<?> future = pending;
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public void onChannelActive() {
        cancelSubscribe();
    }

    @Override
    public void onShutdown() {
        cancelSubscribe();
    }

    public void schedule(long delaySeconds) {
        if (running) {
            pending = ConnectionManager.getExecutor().schedule(this::poll, delaySeconds, TimeUnit.SECONDS);
        }
    }

    public void poll() {
        String uri = HttpBackupManager.getBackupUri();
        if (!running || conn.hasChannel() || uri == null) {
            return;
        }
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(TimeoutConfig.httpBackConnTimeout.getValue(), TimeUnit.SECONDS)
                .readTimeout(TimeoutConfig.httpBackReadTimeout.getValue(), TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(uri + "?id=" + subscriber.getSubscribeId()).build();
        long start = AppUtils.elapsedMillis();
        int[] count = {0};
        int code = -1;
        try (Response response = client.newCall(request).execute()) {
            code = response.code();
            if (response.isSuccessful() && response.body() != null) {
                AppUtils.parseJsonMessages(response.body().string(), message -> {
                    count[0]++;
                    MsgCenter.getInstance().dispatch(message);
                });
            }
        } catch (Exception e) {
            LogFacade.error("HttpBackupTask", "backup poll failed", e);
        }
        conn.onMessageReceived(new FrameHeader(code == 200, count[0], String.valueOf(code), AppUtils.elapsedMillis() - start));
        schedule(TimeoutConfig.httpBackConnTimeout.getValue());
    }
}
