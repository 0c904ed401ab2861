package com.talrivan.cupid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.utils.SPUtil;
import com.talrivan.cupid.webview.FlutterWebWebChromeClient;
import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.InKeTextActivity;
import com.talrivan.cupid.webview.YimiJSInterface;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The in-app web pages: opened by Dart or by the privacy dialog, the JS bridge both ways, the text page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String WEBVIEW = "plugins.yitaorelian.com/webview";

    private static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static ShadowWebView web(InKeH5Activity page) {
        return shadowOf(page.webView);
    }

    private static InKeH5Activity openPage() {
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = "http://127.0.0.1/page";
        params.title = "标题";
        params.needShowNativeTitleBar = true;
        params.onlyShowBack = true;
        InKeH5Activity.openLink(RuntimeEnvironment.getApplication(), params);
        return startNext(InKeH5Activity.class).get();
    }

    /** A tap on a link in the page, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void dartOpensThePageAndBothSidesTalk() {
        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        assertEquals(true, dart.invokeFromDart(WEBVIEW, "canLaunch", Collections.singletonMap("url", "https://h5.example/a")).value());
        assertEquals(false, dart.invokeFromDart(WEBVIEW, "canLaunch", Collections.singletonMap("url", "weixin://a")).value());

        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1/activity");
        args.put("title", "活动");
        args.put("needAtom", false);
        args.put("needShowNativeTitleBar", true);
        args.put("fitSystemUI", false);
        assertEquals(true, dart.invokeFromDart(WEBVIEW, "launch", args).value());
        InKeH5Activity page = startNext(InKeH5Activity.class).get();
        assertEquals("http://127.0.0.1/activity", web(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar).getVisibility());
        assertEquals("活动", page.txt_title.getText().toString());

        ((YimiJSInterface) web(page).getJavascriptInterface("LXFlutter")).postMessage("{\"action\":\"share\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<DartExecutor.Outgoing> out = dart.outgoing(WEBVIEW);
        assertEquals("javascriptChannelMessage", out.get(out.size() - 1).method);
        assertEquals(Collections.singletonMap("message", "{\"action\":\"share\"}"), out.get(out.size() - 1).arguments);

        dart.invokeFromDart(WEBVIEW, "evaluateJavascript", Collections.singletonMap("jscode", "onShare(1)"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onShare(1)", web(page).getLastEvaluatedJavascript());

        assertEquals("", dart.invokeFromDart(WEBVIEW, "closeWebView", null).value());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void titleBarBackPayLinksAndFileChooser() throws Exception {
        InKeH5Activity page = openPage();
        assertEquals(View.VISIBLE, page.back.getVisibility());
        assertEquals(View.GONE, page.txt_title.getVisibility());
        assertEquals(View.GONE, page.rightBtn.getVisibility());

        // Pay schemes go to the other app; any other link stays in the page.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(page.webView, request("weixin://wap/pay?id=1")));
        assertEquals(Uri.parse("weixin://wap/pay?id=1"), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(page.webView, request("alipays://platformapi/startapp")));
        assertEquals("alipays", shadowOf(page).getNextStartedActivity().getData().getScheme());
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(page.webView, request("http://127.0.0.1/next")));
        assertEquals("http://127.0.0.1/next", web(page).getLastLoadedUrl());

        // Back steps back in the page while it can, then closes the screen.
        web(page).setCanGoBack(true);
        page.back.performClick();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // The chooser asks for storage first and opens the picker once granted.
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        page.webWebChromeClient.onShowFileChooser(page.webView, chosen::set, null);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // The system's permission screen, not yet the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        page.onRequestPermissionsResult(FlutterWebWebChromeClient.REQUEST_CODE_REQUEST_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        File picked = File.createTempFile("pick", ".png");
        page.onActivityResult(FlutterWebWebChromeClient.REQUEST_CODE_FILE_CHOOSER, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, chosen.get());

        web(page).setCanGoBack(false);
        page.back.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void textPageShowsTheFetchedTextOrTheError() throws Exception {
        MockWebServer server = LocalServer.start();
        server.enqueue(new MockResponse().setBody("第一条 服务内容"));
        server.enqueue(new MockResponse().setResponseCode(404));
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = LocalServer.host(server) + "/terms.txt";
        params.title = "服务协议";

        InKeTextActivity.openLink(RuntimeEnvironment.getApplication(), params);
        InKeTextActivity shown = startNext(InKeTextActivity.class).get();
        assertEquals("服务协议", shown.txt_title.getText().toString());
        assertTrue(LocalServer.await(() -> shown.loadingView.getVisibility() == View.GONE));
        assertEquals("第一条 服务内容", shown.txtContent.getText().toString());
        assertEquals("/terms.txt", server.takeRequest().getPath());

        InKeTextActivity.openLink(RuntimeEnvironment.getApplication(), params);
        InKeTextActivity failed = startNext(InKeTextActivity.class).get();
        assertTrue(LocalServer.await(() -> failed.loadingView.iv.getVisibility() == View.VISIBLE));
        assertEquals("加载失败", failed.txtContent.getText().toString());
        assertEquals(View.VISIBLE, failed.loadingView.getVisibility());
        server.shutdown();
    }

    @Test
    public void privacyLinksOpenAgreementPagesWithTheStoredHost() {
        SPUtil.setDnsOptUrl("backup-host.example");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.txt_content_header);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);

        links[0].onClick(content);
        InKeH5Activity terms = startNext(InKeH5Activity.class).get();
        assertEquals("https://kefuapi.privacy-host.example/me/aboutus/detail?ver=2.0&appid=9&id=6", web(terms).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.title_bar).getVisibility());

        links[2].onClick(content);
        assertEquals("https://kefuapi.backup-host.example/me/aboutus/detail?ver=2.0&appid=9&id=4",
                web(startNext(InKeH5Activity.class).get()).getLastLoadedUrl());
        links[3].onClick(content);
        assertEquals("https://www.backup-host.example/third-party.html",
                web(startNext(InKeH5Activity.class).get()).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
    }
}
