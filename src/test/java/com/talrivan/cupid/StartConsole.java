package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.talrivan.cupid.flutter.FlutterEngineManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The README's start command: starts the app under Robolectric as a launcher tap does and plays the
 * Dart side, one command a line from standard input. Not a test (surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {

    private Activity launcher;

    @Test
    public void run() throws Exception {
        // -Dcupid.server=http://127.0.0.1:PORT points the tracker upload and the time config there.
        String server = System.getProperty("cupid.server");
        if (server != null) {
            TrackerArgumentsManager.uploadUrl = server + "/log/upload";
            com.talrivan.cupid.component.TrackerComponent.sDnsConfigBaseUrl = server + "/time/getconfig";
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        idle(0);
        System.out.println("started LauncherActivity" + (ShadowDialog.getLatestDialog() != null ? ", privacy dialog shown" : ""));
        openMainIfStarted();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                handle(line);
            } catch (Exception e) {
                System.out.println("error " + line + ": " + e);
            }
            idle(0);
            printOutgoing();
        }
    }

    private void handle(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "agree":
            case "decline":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog == null || !dialog.isShowing()) {
                    System.out.println("error no privacy dialog");
                    return;
                }
                dialog.findViewById(parts[0].equals("agree") ? R.id.btn_confirm : R.id.btn_cancle).performClick();
                idle(0);
                System.out.println(parts[0].equals("agree") ? "agreed" : "declined");
                openMainIfStarted();
                return;
            case "idle":
                idle(parts.length > 1 ? Long.parseLong(parts[1]) : 0);
                System.out.println("idled");
                return;
            case "listen":
                executor().listenFromDart(parts[1], parts.length > 2 ? parse(parts[2]) : null);
                System.out.println("listening " + parts[1]);
                return;
            case "send":
                DartExecutor.Reply sent = executor().sendFromDart(parts[1], parse(parts[2]));
                idle(0);
                System.out.println("reply " + parts[1] + " " + json(sent.value()));
                return;
            default:
                if (parts.length < 2) {
                    System.out.println("error unknown command: " + line);
                    return;
                }
                DartExecutor.Reply reply = executor().invokeFromDart(parts[0], parts[1], parts.length > 2 ? parse(parts[2]) : null);
                // A reply may come from a worker thread, or be posted to the main looper: wait up to 5 s.
                for (int i = 0; i < 100 && reply.isPending(); i++) {
                    reply.await(50);
                    idle(0);
                }
                printReply(parts[0], parts[1], reply);
        }
    }

    private void openMainIfStarted() {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(MainActivity.class, next).setup();
            idle(0);
            System.out.println("started MainActivity");
        }
    }

    private static DartExecutor executor() {
        return FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
    }

    private static void idle(long millis) {
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printReply(String channel, String method, DartExecutor.Reply reply) {
        if (reply.isSuccess()) {
            System.out.println("reply " + channel + " " + method + " " + json(reply.value()));
        } else if (reply.isError()) {
            System.out.println("error " + channel + " " + method + " " + reply.errorCode() + " " + reply.errorMessage());
        } else if (reply.isNotImplemented()) {
            System.out.println("notImplemented " + channel + " " + method);
        } else {
            System.out.println("pending " + channel + " " + method);
        }
    }

    private static void printOutgoing() {
        if (FlutterEngineManager.getInstance().getFlutterEngine() == null) {
            return;
        }
        for (DartExecutor.Outgoing out : executor().drainOutgoing()) {
            switch (out.kind) {
                case METHOD_CALL:
                    System.out.println("-> " + out.channel + " " + out.method + " " + json(out.arguments));
                    break;
                case MESSAGE:
                    System.out.println("-> " + out.channel + " " + json(out.value));
                    break;
                case EVENT:
                    System.out.println("event " + out.channel + " " + json(out.value));
                    break;
                case EVENT_ERROR:
                    System.out.println("event " + out.channel + " error " + out.errorCode + " " + out.errorMessage);
                    break;
                default:
                    System.out.println("event " + out.channel + " end");
            }
        }
    }

    /** JSON text to the objects StandardMessageCodec hands over: HashMap, ArrayList, Integer, Long, Double. */
    static Object parse(String text) throws Exception {
        return fromJson(new JSONTokener(text).nextValue());
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? "null" : (wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString());
    }
}
