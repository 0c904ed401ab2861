/*
 * Sends a command over the current connection and waits for a matching reply on the shared message
 * stream, turning each outcome into a callback on the request. send picks between a single attempt
 * and the retry path. sendWithRetry wraps the request's callback so that each failure schedules
 * another sendOnce on the connection executor until maxRetries is used up. sendOnce registers a
 * reply listener, arms a timeout timer and returns a handle that stops the send, the listener and
 * the timer together. Failures are reported as -1 when there is no connection, -2 when the send
 * itself fails and -3 when no reply arrives in time.
 */
package else_.import_.do_.else_.message;

import android.text.TextUtils;

import app.codec.util.AppUtils;
import app.codec.util.LogFacade;
import app.conn.session.BaseConnection;
import app.import_.connection.ConnectionFacade;
import app.msg.dispatch.MsgCenter;
import app.msg.dispatch.MsgListener;

import conn.client.core.ConnectionManager;

import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 请求-等待响应的封装<br>
 */
public class MessageSender {

    /**
     * 检测收到的一个消息, 是否是一个request的回应消息
     */
    public final ResponseMatcher matcher;

    /**
     * 默认的{@link ResponseMatcher}为判断`id`是否相等<br>
     */
    public MessageSender() {
        this(IdResponseMatcher.INSTANCE);
    }

    public MessageSender(ResponseMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * 发一个请求, 并可同时开启重试机制, 此方法内不会阻塞<br>
     *
     * @return cancel sending
     */
    public Cancelable send(final Request request) {
        // Only the retry flag decides the path; maxRetries and retryIntervalSec have no effect
        // when it is false.
        if(request.retry) {
            return sendWithRetry(request);
        } else {
            return sendOnce(request);
        }
    }

    public final Cancelable sendWithRetry(final Request request) {
        // These checks throw before anything is sent. timeoutSec must be positive because without
        // a timer a silent peer would never trigger onFail, so a retry would never start.
        AppUtils.requireState(request.timeoutSec > 0);
        AppUtils.requireArgument(request.retryIntervalSec > 0);
        AppUtils.requireArgument(request.maxRetries > 0);

        // Counts failures seen by the wrapper. With maxRetries 3, the failures seen at counts 0, 1
        // and 2 each schedule another attempt, and the fourth failure reaches the caller, so at
        // most four sends happen.
        final AtomicInteger attempts = new AtomicInteger(0);
        //最终被取消的所有任务
        final List<Cancelable> cancelables = new ArrayList<>();

        final JsonCallback callback = request.callback;

        // Replacing the request's callback makes every later sendOnce of this request, including
        // the scheduled retries, report through this wrapper. The original callback is kept in a
        // local so that success and the final failure still reach it.
        request.callback = new JsonCallback() {
            public void onSuccess(JSONObject resBody) {
                callback.onSuccess(resBody);
            }

            public void onFail(int reason, Throwable cause) {
                if (attempts.getAndIncrement() < request.maxRetries) {
                    // The retry runs on the connection executor after retryIntervalSec seconds, so
                    // this method returns without blocking.
                    final ScheduledFuture retryTask = ConnectionManager.getExecutor().schedule(new Runnable() {
                        public void run() {
                            Cancelable cancelable = sendOnce(request);
                            addCancelable(cancelables, cancelable);
                        }
                    }, request.retryIntervalSec, TimeUnit.SECONDS);

                    // Stores a handle that stops the scheduled retry if it has not finished yet.
                    addCancelable(cancelables, Cancelable.fromRunnable(new Runnable() {
                        public void run() {
                            if(!retryTask.isDone()) {
                                retryTask.cancel(true);
                            }
                        }
                    }));
                } else {
                    callback.onFail(reason, cause);
                }
            }
        };

        // The first attempt is sent immediately; only its failure starts the retry chain.
        addCancelable(cancelables, sendOnce(request));

        return new Cancelable() {
        };
    }

    /**
     * 添加到`cancelables`对象中, 线程安全<br>
     * @param cancelables
     * @param cancelable
     */
    public final void addCancelable(List<Cancelable> cancelables, Cancelable cancelable) {
        // Locking on this sender serialises adds that come from the caller thread and from
        // executor threads running retries.
        synchronized (this) {
            cancelables.add(cancelable);
        }
    }

    /**
     * 执行一次发送请求，并可以指定接收的超时时间，取消时若消息已经在发送中，则不能取消<br>
     *
     * @param request 请求信息
     * @return 用于取消此次请求
     */
    public final Cancelable sendOnce(final Request request) {
        // The connection is looked up on every call, so a retry uses whatever connection exists at
        // that moment.
        final BaseConnection connection = ConnectionFacade.getInstance()
                .getManager()
                .getConnection();

        //连接根本不存在
        if (connection == null) {
            // With no connection the failure is reported synchronously, before this method
            // returns.
            request.callback.onFail(-1, null);
            return Cancelable.EMPTY;
        }

        // 如果msgId为空, callback.onSuccess永远不会回调
        if (TextUtils.isEmpty(request.msgId)) {
            // Without an id there is nothing to match a reply against. No listener or timer is set
            // up, so only a send failure can ever be reported.
            LogFacade.warn("SendEx", "send msg without Id, but with callback. callback.onSuccess never will call");
            final Future sendFuture = connection.sendMessage(request.cmd, request.body, new BaseConnection.SendCallback2() {
                @Override
                public void onFail(int state, Throwable cause) {
                    request.callback.onFail(-2, cause);
                }

                @Override
                public void onSuccess() {
                    LogFacade.warn("SendEx", "\u53d1\u9001\u6210\u529f, msg: " + request.msgId);
                }
            });
            return Cancelable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    if (sendFuture != null && !sendFuture.isDone()) {
                        sendFuture.cancel(true);
                    }
                }
            });
        }

        // 走到这里, request必有msgId
        matcher.setId(request, request.msgId);

        // The matcher is handed the request and its id before the message goes out, so later
        // replies can be compared against it.
        final Future sendFuture = connection.sendMessage(request.cmd, request.body, new BaseConnection.SendCallback2() {
            @Override
            public void onFail(int state, Throwable cause) {
                request.callback.onFail(-2, cause);
            }

            @Override
            public void onSuccess() {
                LogFacade.warn("SendEx", "\u53d1\u9001\u6210\u529f, msg: " + request.msgId);
            }
        });

        //发送未能开始
        if (sendFuture == null) {
            // If the connection returns no future, nothing is subscribed and no timer runs, so
            // only the send callback can still report.
            return Cancelable.EMPTY;
        }

        // Held in a reference because the listener is created before the timer exists and reads it
        // later from another thread.
        final AtomicReference<ScheduledFuture> timeoutFuture = new AtomicReference<>(null);

        final MsgCenter msgCenter = MsgCenter.getInstance();
        final MsgListener listener = new MsgListener() {
            @Override
            public void onNewMsg(JSONObject o) {
                // The listener is subscribed to every message, so this test alone decides which
                // message counts as the reply.
                if (matcher.matches(request, o)) {
                    // 本次发送已失败, 回应交给重发的那次请求处理
                    if (sendFuture.isDone() && !sendFuture.isSuccess()) {
                        msgCenter.unsubscribe(this);
                        return;
                    }
                    // Stopping the timer keeps a -3 timeout from following the success callback.
                    ScheduledFuture currentTimeoutFuture = timeoutFuture.get();
                    // 取消计时
                    if (currentTimeoutFuture != null && !currentTimeoutFuture.isDone()) {
                        currentTimeoutFuture.cancel(true);
                    }

                    request.callback.onSuccess(o);

                    // 成功回调后,取消订阅，避免重复接收多个消息导致多次回调
                    msgCenter.unsubscribe(this);
                }
            }
        };
        // Every sendOnce with an id adds its own listener. The listener is removed on a match,
        // when the timer fires, when the request is cancelled, or on a match after its send failed.
        msgCenter.subscribe("*", "*", listener);

        // With timeoutSec 0 or less no timer runs, and the listener stays subscribed until a reply
        // matches or the handle is cancelled.
        if (request.timeoutSec > 0) {
            ScheduledFuture newTimeoutFuture = ConnectionManager.getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    // onFail(-3) fires if the send is still pending or succeeded without a reply
                    // by the deadline. The listener is removed in either case.
                    boolean pending = !sendFuture.isDone();
                    if (pending) {
                        sendFuture.cancel(true);
                    }
                    // When the send has already failed, the send callback has reported -2, so the
                    // timer does not report a second failure.
                    if (pending || sendFuture.isSuccess()) {
                        // 接收超时回调
                        request.callback.onFail(-3, null);
                    }

                    // 接收超时,取消订阅
                    msgCenter.unsubscribe(listener);
                }
            }, request.timeoutSec, TimeUnit.SECONDS);

            timeoutFuture.set(newTimeoutFuture);
        }

        // The handle undoes all three parts of this attempt without calling the request's
        // callback.
        return Cancelable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                if (!sendFuture.isDone())
                    sendFuture.cancel(true);

                msgCenter.unsubscribe(listener);

                ScheduledFuture currentTimeoutFuture = timeoutFuture.get();
                if (currentTimeoutFuture != null && !currentTimeoutFuture.isDone()) {
                    currentTimeoutFuture.cancel(true);
                }
            }
        });
    }
}
