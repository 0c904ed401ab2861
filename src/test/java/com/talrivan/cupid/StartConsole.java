package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.InKeTextActivity;
import com.talrivan.cupid.webview.YimiJSInterface;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;
import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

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
    /** The web or text page shown last, and what was printed of it. */
    private Activity page;
    private String pageState = "";

    @Test
    public void run() throws Exception {
        // -Dcupid.server=http://127.0.0.1:PORT points the tracker upload and the time config there.
        String server = System.getProperty("cupid.server");
        if (server != null) {
            TrackerArgumentsManager.uploadUrl = server + "/log/upload";
            com.talrivan.cupid.component.TrackerComponent.sDnsConfigBaseUrl = server + "/time/getconfig";
        }
        // A phone has a home launcher: push starts its loaders for it (PushFacade).
        com.talrivan.cupid.push.PushTest.homeIs("com.android.launcher3");
        // -Dcupid.connKey=BASE64 (X.509 DER of an RSA public key): the long connection's server key, stored as RsaKeyStore reads it.
        String connKey = System.getProperty("cupid.connKey");
        if (connKey != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit()
                    .putString("PUBLIC_KEY", app.net.conn.core.rsa.RsaUtil.rotate(connKey, true)).commit();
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
            openMainIfStarted();
            printPage();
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
            case "link":
                Dialog shown = ShadowDialog.getLatestDialog();
                TextView content = shown == null ? null : shown.findViewById(R.id.txt_content_header);
                if (content == null || !shown.isShowing()) {
                    System.out.println("error no privacy dialog");
                    return;
                }
                Spanned text = (Spanned) content.getText();
                text.getSpans(0, text.length(), ClickableSpan.class)[Integer.parseInt(parts[1]) - 1].onClick(content);
                return;
            case "page":
                pageCommand(parts[1], parts.length > 2 ? parts[2] : null);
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
                System.out.println(sent.isPending() ? "pending " + parts[1] : "reply " + parts[1] + " " + json(sent.value()));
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
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = next.getComponent() != null ? next.getComponent().getClassName() : "";
            if (MainActivity.class.getName().equals(name)) {
                Robolectric.buildActivity(MainActivity.class, next).setup();
                System.out.println("started MainActivity");
            } else if (InKeH5Activity.class.getName().equals(name) || InKeTextActivity.class.getName().equals(name)) {
                Class<? extends Activity> type = InKeH5Activity.class.getName().equals(name) ? InKeH5Activity.class : InKeTextActivity.class;
                page = Robolectric.buildActivity(type, next).setup().get();
                pageState = "";
                System.out.println("started " + type.getSimpleName() + " " + ((InKeH5ActivityParams) next.getSerializableExtra("WEBKIT_PARAMS")).url);
            } else if (NewDetectActivity.class.getName().equals(name)) {
                Robolectric.buildActivity(NewDetectActivity.class, next).setup();
                System.out.println("started " + name);
            } else {
                System.out.println("intent " + next.getAction() + " " + next.getData());
            }
            idle(0);
        }
    }

    /** The page as a user or its script acts on it: "js JSON" (LXFlutter.postMessage), "go URL" (a tapped link), "back", "choose" (a file input). */
    private void pageCommand(String command, String arg) {
        if (page == null || page.isFinishing()) {
            System.out.println("error no page shown");
            return;
        }
        WebView web = page instanceof InKeH5Activity ? ((InKeH5Activity) page).webView : null;
        switch (command) {
            case "js":
                ((YimiJSInterface) shadowOf(web).getJavascriptInterface("LXFlutter")).postMessage(arg);
                break;
            case "go":
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebPagesTest.request(arg))) {
                    System.out.println("page stays on " + shadowOf(web).getLastLoadedUrl());
                }
                break;
            case "back":
                page.onBackPressed();
                break;
            case "choose":
                shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> System.out.println("page chose " + java.util.Arrays.toString(uris)), null);
                break;
            default:
                System.out.println("error unknown page command: " + command);
        }
    }

    /** What changed on the shown page: closed, the URL it loads, the script it ran, the text it shows. */
    private void printPage() {
        if (page == null) {
            return;
        }
        String state;
        if (page.isFinishing()) {
            state = "page closed";
            page = null;
        } else if (page instanceof InKeH5Activity) {
            ShadowWebView web = shadowOf(((InKeH5Activity) page).webView);
            state = "page url " + web.getLastLoadedUrl() + (web.getLastEvaluatedJavascript() != null ? "\npage js " + web.getLastEvaluatedJavascript() : "");
        } else {
            state = "page text " + ((InKeTextActivity) page).txtContent.getText();
        }
        if (!state.equals(pageState)) {
            System.out.println(state);
            pageState = state;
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

    /**
     * JSON text to the objects StandardMessageCodec hands over: HashMap, ArrayList, Integer, Long, Double, byte[];
     * {"$type":N,"fields":[...]} is a Pigeon data class's value (N its type byte) as the Dart side writes it.
     */
    static Object parse(String text) throws Exception {
        return fromJson(new JSONTokener(text).nextValue());
    }

    @SuppressWarnings("unchecked")
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.has("$bytes")) {
                return java.util.Base64.getDecoder().decode(object.getString("$bytes"));
            }
            if (object.length() == 2 && object.has("$type") && object.has("fields")) {
                return new DartExecutor.TypedValue(object.getInt("$type"), (List<Object>) fromJson(object.get("fields")));
            }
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
        Object wrapped = JSONObject.wrap(plain(value));
        return wrapped == null ? "null" : (wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString());
    }

    /** A Pigeon data class's value as {"$type":N,"fields":[...]}; other Java objects (not Dart values) with their fields. */
    private static Object plain(Object value) {
        if (value instanceof DartExecutor.TypedValue) {
            Map<String, Object> typed = new java.util.LinkedHashMap<>();
            typed.put("$type", ((DartExecutor.TypedValue) value).type);
            typed.put("fields", plain(((DartExecutor.TypedValue) value).fields));
            return typed;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        if (value == null || value.getClass().getName().startsWith("java.") || value instanceof JSONObject
                || value instanceof JSONArray || value instanceof Map || value.getClass().isArray()) {
            return value;
        }
        try {
            return new JSONObject(new com.google.gson.Gson().toJson(value));
        } catch (Exception e) {
            return value;
        }
    }
}
