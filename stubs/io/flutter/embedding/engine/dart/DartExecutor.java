// Stands in for the Flutter embedding's DartExecutor (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.ResultEnvelope;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the Dart side of a FlutterEngine and is its one messenger: every channel registers its
 * handler here under the channel name, and every message Java sends to Dart is recorded here.
 *
 * <p>No Dart VM runs in this stand-in. Whoever plays the Dart side (a test, the console runner)
 * uses the "from Dart" methods: {@link #invokeFromDart}, {@link #listenFromDart},
 * {@link #sendFromDart}, and reads what Java sent with {@link #outgoing()} /
 * {@link #drainOutgoing()}. Calls from Dart run the Java handler at once on the calling thread
 * (call them on the main thread, as Flutter delivers platform messages there); replies the handler
 * gives later, from any thread, complete the returned {@link Reply}.
 *
 * <p>Basic messages cross as bytes: the Dart side writes and reads them with the standard codec,
 * and a value of a Pigeon data class as a {@link TypedValue} (its type byte and fields), as the
 * Pigeon codecs generated for Dart do.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";
    /** The Dart side's codec for basic messages: the standard one, with Pigeon's classes as TypedValues. */
    private static final StandardMessageCodec DART_CODEC = new StandardMessageCodec() {
        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, @Nullable Object value) {
            if (value instanceof TypedValue) {
                stream.write(((TypedValue) value).type);
                writeValue(stream, ((TypedValue) value).fields);
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            if ((type & 0xff) >= 128) {
                return new TypedValue(type & 0xff, (List<Object>) readValue(buffer));
            }
            return super.readValueOfType(type, buffer);
        }
    };

    private final Map<String, BinaryMessageHandler> messageHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventRecorder> dartListeners = new ConcurrentHashMap<>();
    private final List<Outgoing> outgoing = new ArrayList<>();
    private volatile boolean isApplicationRunning = false;
    @Nullable
    private volatile DartEntrypoint entrypoint;

    // ---- running Dart ----

    /** Whether a Dart entrypoint was started (and the engine not destroyed since). */
    public boolean isExecutingDart() {
        return isApplicationRunning;
    }

    /** Starts the Dart entrypoint; a DartExecutor runs one entrypoint once. */
    public void executeDartEntrypoint(@NonNull DartEntrypoint dartEntrypoint) {
        if (isApplicationRunning) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        Log.d(TAG, "Executing Dart entrypoint: " + dartEntrypoint);
        entrypoint = dartEntrypoint;
        isApplicationRunning = true;
    }

    /** The entrypoint started by {@link #executeDartEntrypoint}, or null. */
    @Nullable
    public DartEntrypoint getExecutedEntrypoint() {
        return entrypoint;
    }

    /** The engine is destroyed: Dart stops running. */
    public void onDetachedFromJNI() {
        isApplicationRunning = false;
    }

    // ---- BinaryMessenger: the Java side ----

    @Override
    public void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler) {
        if (handler == null) {
            messageHandlers.remove(channel);
        } else {
            messageHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(@NonNull String channel, @Nullable Object message) {
        send(channel, message, null);
    }

    /**
     * Records a message from Java to Dart. On a channel Dart listens to (see
     * {@link #listenFromDart}) it is an event of that stream; otherwise a {@link MethodCall} is a
     * method invocation and anything else a basic message. Dart's reply, if any, is given through
     * {@link Outgoing#reply} and friends.
     */
    @Override
    public void send(@NonNull String channel, @Nullable Object message, @Nullable BinaryReply callback) {
        final Outgoing record;
        final EventRecorder listener = dartListeners.get(channel);
        if (listener != null) {
            record = Outgoing.event(channel, message);
            listener.add(record);
        } else if (message instanceof MethodCall) {
            record = Outgoing.methodCall(channel, (MethodCall) message, callback);
        } else {
            record = Outgoing.message(channel, DART_CODEC.decodeMessage(received(message)), callback);
        }
        synchronized (outgoing) {
            outgoing.add(record);
        }
    }

    // ---- the Dart side ----

    /** Whether Java registered a handler on the channel. */
    public boolean hasMessageHandler(@NonNull String channel) {
        return messageHandlers.containsKey(channel);
    }

    /**
     * Dart calls a method on a MethodChannel. Without a Java handler on the channel the reply is
     * {@link Reply.State#NOT_IMPLEMENTED} (Dart's MissingPluginException).
     */
    @NonNull
    public Reply invokeFromDart(@NonNull String channel, @NonNull String method, @Nullable Object arguments) {
        final Reply reply = new Reply(channel, method, true);
        deliver(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * Dart sends a message on a BasicMessageChannel (Pigeon), encoded. The reply holds Java's answer,
     * decoded, as its value; without a Java handler on the channel it is
     * {@link Reply.State#NOT_IMPLEMENTED}.
     */
    @NonNull
    public Reply sendFromDart(@NonNull String channel, @Nullable Object message) {
        final Reply reply = new Reply(channel, null, false);
        deliver(channel, received(DART_CODEC.encodeMessage(message)), reply);
        return reply;
    }

    /** Written bytes as the engine hands them to the other side: from the start to what was written. */
    @Nullable
    private static ByteBuffer received(@Nullable Object written) {
        return written == null ? null : ((ByteBuffer) written).flip();
    }

    /**
     * Dart listens on an EventChannel: from now on what Java sends on the channel is recorded by
     * the returned recorder (and in {@link #outgoing()}), until {@link EventRecorder#cancel}. A new
     * listen on the same channel replaces the old listener, as in Dart.
     */
    @NonNull
    public EventRecorder listenFromDart(@NonNull String channel, @Nullable Object arguments) {
        final EventRecorder recorder = new EventRecorder(this, channel);
        dartListeners.put(channel, recorder);
        recorder.listenReply = invokeFromDart(channel, "listen", arguments);
        return recorder;
    }

    /** Everything Java sent to Dart and not yet drained, oldest first. */
    @NonNull
    public List<Outgoing> outgoing() {
        synchronized (outgoing) {
            return new ArrayList<>(outgoing);
        }
    }

    /** What Java sent to Dart on one channel and not yet drained, oldest first. */
    @NonNull
    public List<Outgoing> outgoing(@NonNull String channel) {
        final List<Outgoing> result = new ArrayList<>();
        synchronized (outgoing) {
            for (Outgoing record : outgoing) {
                if (record.channel.equals(channel)) {
                    result.add(record);
                }
            }
        }
        return result;
    }

    /** Returns and forgets everything Java sent to Dart so far. */
    @NonNull
    public List<Outgoing> drainOutgoing() {
        synchronized (outgoing) {
            final List<Outgoing> result = new ArrayList<>(outgoing);
            outgoing.clear();
            return result;
        }
    }

    /** Returns and forgets what Java sent to Dart on one channel so far. */
    @NonNull
    public List<Outgoing> drainOutgoing(@NonNull String channel) {
        final List<Outgoing> result = new ArrayList<>();
        synchronized (outgoing) {
            for (Iterator<Outgoing> it = outgoing.iterator(); it.hasNext(); ) {
                final Outgoing record = it.next();
                if (record.channel.equals(channel)) {
                    result.add(record);
                    it.remove();
                }
            }
        }
        return result;
    }

    /** Hands a message from Dart to the channel's handler, as the engine's message dispatch does. */
    private void deliver(String channel, Object message, Reply reply) {
        final BinaryMessageHandler handler = messageHandlers.get(channel);
        if (handler == null) {
            reply.completeNotImplemented();
            return;
        }
        final SingleReply binaryReply = new SingleReply(reply);
        try {
            handler.onMessage(message, binaryReply);
        } catch (Exception ex) {
            // As the real engine does: a handler that throws gets an empty reply.
            Log.e(TAG, "Uncaught exception in binary message listener", ex);
            if (!binaryReply.done.getAndSet(true)) {
                reply.complete(null);
            }
        }
    }

    /** The reply handed to a Java handler: answers once, a second answer is an error. */
    private static final class SingleReply implements BinaryReply {
        private final Reply target;
        private final AtomicBoolean done = new AtomicBoolean(false);

        SingleReply(Reply target) {
            this.target = target;
        }

        @Override
        public void reply(@Nullable Object reply) {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            target.complete(reply);
        }
    }

    /** A Dart entrypoint: the bundle path and the function to run. */
    public static class DartEntrypoint {
        @NonNull
        public final String pathToBundle;
        @NonNull
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(@NonNull String pathToBundle, @NonNull String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app's main() in the default bundle (flutter_assets). */
        @NonNull
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }

        @Override
        public String toString() {
            return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypointFunctionName + " )";
        }
    }

    /**
     * Java's answer to one call or message from Dart. It is {@link State#PENDING} until the handler
     * answers, which may be later and on another thread.
     */
    public static final class Reply {
        public enum State { PENDING, SUCCESS, ERROR, NOT_IMPLEMENTED }

        @NonNull
        public final String channel;
        /** The method called, or null for a basic message. */
        @Nullable
        public final String method;
        private final boolean isMethodCall;
        private State state = State.PENDING;
        private Object value;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;

        Reply(String channel, String method, boolean isMethodCall) {
            this.channel = channel;
            this.method = method;
            this.isMethodCall = isMethodCall;
        }

        /** Takes the raw reply: an envelope (or null = not implemented) for a method call, the value for a message. */
        synchronized void complete(@Nullable Object raw) {
            if (!isMethodCall) {
                state = State.SUCCESS;
                value = DART_CODEC.decodeMessage(received(raw));
            } else if (raw == null) {
                state = State.NOT_IMPLEMENTED;
            } else if (raw instanceof ResultEnvelope && ((ResultEnvelope) raw).isError) {
                final ResultEnvelope envelope = (ResultEnvelope) raw;
                state = State.ERROR;
                errorCode = envelope.errorCode;
                errorMessage = envelope.errorMessage;
                errorDetails = envelope.errorDetails;
            } else {
                state = State.SUCCESS;
                value = raw instanceof ResultEnvelope ? ((ResultEnvelope) raw).result : raw;
            }
            notifyAll();
        }

        synchronized void completeNotImplemented() {
            state = State.NOT_IMPLEMENTED;
            notifyAll();
        }

        @NonNull
        public synchronized State state() {
            return state;
        }

        public synchronized boolean isPending() {
            return state == State.PENDING;
        }

        public synchronized boolean isSuccess() {
            return state == State.SUCCESS;
        }

        public synchronized boolean isError() {
            return state == State.ERROR;
        }

        public synchronized boolean isNotImplemented() {
            return state == State.NOT_IMPLEMENTED;
        }

        /** The success value (or the message reply). */
        @Nullable
        public synchronized Object value() {
            return value;
        }

        @Nullable
        public synchronized String errorCode() {
            return errorCode;
        }

        @Nullable
        public synchronized String errorMessage() {
            return errorMessage;
        }

        @Nullable
        public synchronized Object errorDetails() {
            return errorDetails;
        }

        /**
         * Waits up to timeoutMillis for an answer given on another thread; returns whether one
         * came. An answer posted to the main looper needs the looper run (idled) instead.
         */
        public synchronized boolean await(long timeoutMillis) throws InterruptedException {
            final long deadline = System.currentTimeMillis() + timeoutMillis;
            while (state == State.PENDING) {
                final long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                wait(left);
            }
            return state != State.PENDING;
        }

        @Override
        public synchronized String toString() {
            final String what = channel + (method != null ? " " + method : "");
            switch (state) {
                case SUCCESS:
                    return "reply " + what + " " + value;
                case ERROR:
                    return "error " + what + " " + errorCode + " " + errorMessage + " " + errorDetails;
                case NOT_IMPLEMENTED:
                    return "notImplemented " + what;
                default:
                    return "pending " + what;
            }
        }
    }

    /** One message from Java to Dart. */
    public static final class Outgoing {
        public enum Kind {
            /** MethodChannel.invokeMethod: {@link #method}, {@link #arguments}. */
            METHOD_CALL,
            /** BasicMessageChannel.send: {@link #value}. */
            MESSAGE,
            /** EventSink.success on a stream Dart listens to: {@link #value}. */
            EVENT,
            /** EventSink.error: {@link #errorCode}, {@link #errorMessage}, {@link #errorDetails}. */
            EVENT_ERROR,
            /** EventSink.endOfStream. */
            END_OF_STREAM
        }

        @NonNull
        public final String channel;
        @NonNull
        public final Kind kind;
        @Nullable
        public final String method;
        @Nullable
        public final Object arguments;
        @Nullable
        public final Object value;
        @Nullable
        public final String errorCode;
        @Nullable
        public final String errorMessage;
        @Nullable
        public final Object errorDetails;
        @Nullable
        private final BinaryReply callback;
        private final AtomicBoolean replied = new AtomicBoolean(false);

        private Outgoing(String channel, Kind kind, String method, Object arguments, Object value,
                         String errorCode, String errorMessage, Object errorDetails, BinaryReply callback) {
            this.channel = channel;
            this.kind = kind;
            this.method = method;
            this.arguments = arguments;
            this.value = value;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            this.callback = callback;
        }

        static Outgoing methodCall(String channel, MethodCall call, BinaryReply callback) {
            return new Outgoing(channel, Kind.METHOD_CALL, call.method, call.arguments, null, null, null, null, callback);
        }

        static Outgoing message(String channel, Object message, BinaryReply callback) {
            return new Outgoing(channel, Kind.MESSAGE, null, null, message, null, null, null, callback);
        }

        static Outgoing event(String channel, Object message) {
            if (message == null) {
                return new Outgoing(channel, Kind.END_OF_STREAM, null, null, null, null, null, null, null);
            }
            if (!(message instanceof ResultEnvelope)) {
                return new Outgoing(channel, Kind.EVENT, null, null, message, null, null, null, null);
            }
            final ResultEnvelope envelope = (ResultEnvelope) message;
            if (envelope.isError) {
                return new Outgoing(channel, Kind.EVENT_ERROR, null, null, null,
                        envelope.errorCode, envelope.errorMessage, envelope.errorDetails, null);
            }
            return new Outgoing(channel, Kind.EVENT, null, null, envelope.result, null, null, null, null);
        }

        /** Whether the Java sender waits for Dart's reply. */
        public boolean expectsReply() {
            return callback != null;
        }

        /** Dart answers with a value (a method call's result, or a message's reply, encoded). */
        public void reply(@Nullable Object result) {
            answer(kind == Kind.METHOD_CALL ? ResultEnvelope.success(result) : received(DART_CODEC.encodeMessage(result)));
        }

        /** Dart answers a method call with an error. */
        public void replyError(@NonNull String code, @Nullable String message, @Nullable Object details) {
            if (kind != Kind.METHOD_CALL) {
                throw new IllegalStateException("Only a method call can be answered with an error");
            }
            answer(ResultEnvelope.error(code, message, details));
        }

        /** Dart has no handler for the method. */
        public void replyNotImplemented() {
            answer(null);
        }

        private void answer(Object raw) {
            if (kind != Kind.METHOD_CALL && kind != Kind.MESSAGE) {
                throw new IllegalStateException("Events are not answered");
            }
            if (replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(raw);
            }
        }

        @Override
        public String toString() {
            switch (kind) {
                case METHOD_CALL:
                    return "-> " + channel + " " + method + " " + arguments;
                case MESSAGE:
                    return "-> " + channel + " " + value;
                case EVENT:
                    return "event " + channel + " " + value;
                case EVENT_ERROR:
                    return "event " + channel + " error " + errorCode + " " + errorMessage + " " + errorDetails;
                default:
                    return "event " + channel + " endOfStream";
            }
        }
    }

    /** A value of a Pigeon data class on the Dart side: its codec's type byte (128 on) and its fields in order. */
    public static final class TypedValue {
        public final int type;
        @NonNull
        public final List<Object> fields;

        public TypedValue(int type, @NonNull List<Object> fields) {
            this.type = type;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "$" + type + fields;
        }
    }

    /** Dart's listener on one EventChannel: records the events Java sends. */
    public static final class EventRecorder {
        @NonNull
        public final String channel;
        private final DartExecutor executor;
        private final List<Outgoing> received = new ArrayList<>();
        private volatile Reply listenReply;

        EventRecorder(DartExecutor executor, String channel) {
            this.executor = executor;
            this.channel = channel;
        }

        synchronized void add(Outgoing record) {
            received.add(record);
        }

        /** Java's answer to the "listen" call (success null, or error "error" with the reason). */
        @NonNull
        public Reply listenReply() {
            return listenReply;
        }

        /** Everything received, oldest first: events, errors and the end of the stream. */
        @NonNull
        public synchronized List<Outgoing> received() {
            return Collections.unmodifiableList(new ArrayList<>(received));
        }

        /** The values of the events (EventSink.success) received so far. */
        @NonNull
        public synchronized List<Object> events() {
            final List<Object> events = new ArrayList<>();
            for (Outgoing record : received) {
                if (record.kind == Outgoing.Kind.EVENT) {
                    events.add(record.value);
                }
            }
            return events;
        }

        /** The errors (EventSink.error) received so far. */
        @NonNull
        public synchronized List<Outgoing> errors() {
            final List<Outgoing> errors = new ArrayList<>();
            for (Outgoing record : received) {
                if (record.kind == Outgoing.Kind.EVENT_ERROR) {
                    errors.add(record);
                }
            }
            return errors;
        }

        /** Whether Java ended the stream (EventSink.endOfStream). */
        public synchronized boolean isEnded() {
            for (Outgoing record : received) {
                if (record.kind == Outgoing.Kind.END_OF_STREAM) {
                    return true;
                }
            }
            return false;
        }

        /** Dart cancels its subscription. */
        @NonNull
        public Reply cancel() {
            return cancel(null);
        }

        /** Dart cancels its subscription with arguments: stops listening, then calls "cancel". */
        @NonNull
        public Reply cancel(@Nullable Object arguments) {
            executor.dartListeners.remove(channel, this);
            return executor.invokeFromDart(channel, "cancel", arguments);
        }
    }
}
