/*
 * Hosts a web page inside a native screen. openLink serializes the launch parameters into the
 * intent, onCreate reads them back, styles the status bar from them and builds the views, and
 * setData attaches the page clients and loads the URL. While the page is open, taps, the back key
 * and three EventBus events (close, load a payment result URL, run a script) act on the shared
 * webView field. The web view is torn down by clearWebView from both finish and onDestroy; it
 * nulls the field, so every later use checks for null first.
 */
package com.talrivan.cupid.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.R;
import com.talrivan.cupid.utils.SPUtil;
import com.talrivan.cupid.webview.model.EvaluateJavascriptEvent;
import com.talrivan.cupid.webview.model.FinishEvent;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;
import com.talrivan.cupid.webview.model.PayStatusEvent;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * H5  通用页面
 */
public class InKeH5Activity extends Activity implements View.OnClickListener {

    public static final String TAG = InKeH5Activity.class.getSimpleName();
    /**
     * Set only by the FinishEvent handler, so that finish can skip the slide-out animation when
     * the page is closed from code.
     */
    public boolean finishByCode;
    /**
     * Set in onPause and cleared in onResume, so the page gets its refresh notice only when it
     * comes back into view, not on the first resume.
     */
    public boolean needToFresh;
    public boolean needShowTitleBar;

    public boolean fitSystemUI;

    public InKeWebView webView;
    public FlutterWebWebChromeClient webWebChromeClient;
    public WebViewClient webViewClient; //h5  页面
    public TextView txt_title;
    public TextView right_txt;
    public ImageButton back;
    public ImageButton rightBtn;
    public View loading_nocontent;
    public InKeH5ActivityParams mParams;

    /**
     * The parameters go under the key "WEBKIT_PARAMS", which extractParams and setData read back,
     * so the key must match in all three places.
     */
    public static void openLink(Context context, InKeH5ActivityParams h5Params) {
        Intent intent = new Intent(context, InKeH5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", h5Params);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            // 非 Activity 的 context 启动页面需要 NEW_TASK 标志
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * Returns the URL from the parameters without changing it; setData has already checked that it
     * is not empty.
     */
    private String completeUrl() {
        return mParams.url;
    }

    /**
     * Calls the page stack manager's getInstance and push through reflection, so that class is not
     * needed at compile time; any failure, including the class being absent, is swallowed without
     * a log.
     */
    private void pushPageStack() {
        try {
            Class<?> pageClz = Class.forName("com.quavatro.cyvozo.mechanism.aspect.PageStackManager");
            Method inm = pageClz.getMethod("getInstance");
            // 获取到对象管理
            Object m = inm.invoke(null);
            // 传递当前对象
            Method push = pageClz.getMethod("push", Object.class);
            push.invoke(m, this);
        } catch (Throwable e) {
        }
    }

    /**
     * 从buddle中的获得参数
     */
    private void extractParams() {
        // When the extras, the parameters or the URL are missing, this calls finish but returns
        // normally, so the rest of onCreate still runs with both flags left false; setData repeats
        // the same check before it loads anything.
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        mParams = (InKeH5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (mParams == null || StringUtils.isEmpty(mParams.url)) {
            finish();
            return;
        }

        needShowTitleBar = mParams.needShowNativeTitleBar;
        fitSystemUI = mParams.fitSystemUI;
    }

    /**
     * Must run after setContentView, because every lookup here assumes the views of
     * activity_main_web exist.
     */
    private void initView() {
        findViewById(R.id.title_bar).setVisibility(needShowTitleBar ? View.VISIBLE : View.GONE);
        loading_nocontent = findViewById(R.id.loading_nocontent);
        loading_nocontent.setOnClickListener(this);
        txt_title = findViewById(R.id.title);
        txt_title.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The value is 1.5 dp converted to pixels for the current screen density.
            findViewById(R.id.title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        right_txt = findViewById(R.id.right_txt);
        right_txt.setOnClickListener(this);
        rightBtn = findViewById(R.id.rbtn);
        rightBtn.setOnClickListener(this);
        webView = findViewById(R.id.webview);

    }

    /**
     * The page client is built only once, while webViewClient is null, but the chrome client is
     * rebuilt on each call. The page is loaded before the script bridge and the file and
     * mixed-content settings are applied.
     */
    private void setData() {
        final Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        mParams = (InKeH5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (mParams == null || StringUtils.isEmpty(mParams.url)) {
            finish();
            return;
        }

        updateTitle();
        webView.clearView();
        webView.clearHistory();
        if (webViewClient == null) {
            String referer;
            // The referer is sent only on requests to the one payment host matched below. In
            // production, a host stored in preferences, if not empty, replaces the first
            // "h5host.example" in it, so the scheme and the "h5." label stay the same.
            if (CupidConfig.isTestEnv()) {
                referer = "https://testh5.h5host.example/";
            } else {
                referer = "https://h5.h5host.example/";
            }
            if (!CupidConfig.isTestEnv()) {
                String dnsReplaceHost = SPUtil.getDnsOptUrl();
                if (!TextUtils.isEmpty(dnsReplaceHost)) {
                    referer = referer.replaceFirst("h5host.example", dnsReplaceHost);
                }
            }
            IKLog.d("替换host", "原生 InkeH5Activity referer=" + referer);
            final String finalReferer = referer;
            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    updateTitle();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，
                    // 不跳到浏览器那边
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Payment-app schemes are handed to an external app. The payment host is
                        // loaded again with the Referer header. Every other URL is loaded in this
                        // same web view, and returning true stops the default handling.
                        if (shouldInterceptPayUrl(view, url)) {
                            return true;
                        }
                        if (url.contains("https://wx.tenpay.com")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", finalReferer);
                            view.loadUrl(url, extraHeaders);
                            return true;
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (shouldInterceptPayUrl(view, request.getUrl().toString())) {
                            return true;
                        } else if (request.getUrl().toString().contains("https://wx.tenpay.com")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", finalReferer);
                            view.loadUrl(request.getUrl().toString(), extraHeaders);
                            return true;
                        } else if (request.isForMainFrame()) {
                            view.loadUrl(request.getUrl().toString());
                            return true;
                        }
                    }
                    return false;
                }
            };
            webView.setWebViewClient(webViewClient);
        }
        webView.setWebViewClient(webViewClient);
        // Built after the page client is set. The same instance receives the activity and
        // permission results and is disposed in onDestroy.
        webWebChromeClient = new FlutterWebWebChromeClient(this, webView);
        webView.setWebChromeClient(webWebChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);

        //动态设置加载图显示
        loading_nocontent.setVisibility(View.GONE);
        webView.loadUrl(completeUrl());

        webView.setBackgroundColor(0);
        // Page scripts reach the bridge object through the global name "LXFlutter".
        webView.addJavascriptInterface(new YimiJSInterface(), "LXFlutter");// 提供供h5调用的jsb

        webView.getSettings().setAllowFileAccess(false);
        enableCrossDomain(webView.getSettings());
        webView.getSettings().setSavePassword(false);
    }

    private boolean shouldInterceptPayUrl(WebView view, String url) {
        try {
            if (!url.startsWith("weixin://") && !url.startsWith("alipays://")) {
                return false;
            }
            //如果是这种格式则跳转原生
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            IKLog.info("open pay app failed:" + e);
            return true;
        }
    }

    /**
     * The reflective counterpart of pushPageStack: it removes this activity from the page stack
     * manager and ignores any failure.
     */
    private void popPageStack() {
        try {
            Class<?> pageClz = Class.forName("com.quavatro.cyvozo.mechanism.aspect.PageStackManager");
            Method inm = pageClz.getMethod("getInstance");
            // 获取到对象管理
            Object m = inm.invoke(null);
            // 传递当前对象
            Method pop = pageClz.getMethod("pop", Object.class);
            pop.invoke(m, this);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        // The error placeholder reloads the web view's original URL. The back button goes through
        // onBackPressed, so it steps back in the web history first.
        if (viewId == (R.id.back)) {
            onBackPressed();
        }
        if (viewId == R.id.loading_nocontent) {
            if (webView != null) webView.loadUrl(webView.getOriginalUrl());
        }
    }

    /**
     * Does nothing until the views exist. A title given in the parameters takes priority over the
     * page's own title, and when both are empty the text is left as it was. It also runs after
     * each page finishes loading.
     */
    private void updateTitle() {
        if (txt_title == null) return;
        if (webView == null) return;

        if (mParams.onlyShowBack) {
            back.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        } else {
            String title = mParams.title;
            if (TextUtils.isEmpty(title)) {
                title = webView.getTitle();
            }
            if (!TextUtils.isEmpty(title)) {
                txt_title.setVisibility(View.VISIBLE);
                txt_title.setText(title);
            }
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * (5.0版本以上）开启混合模式，并禁止通过文件 URL 跨域访问。
     */
    public void enableCrossDomain(WebSettings settings) {
        // The settings are applied twice, once directly behind the API-level checks and once
        // through reflection. Any exception, such as a missing method, is printed, and the
        // settings that came before it stay applied.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            Class<?> clazz = settings.getClass();
            Method method = clazz.getMethod("setMixedContentMode",
                    new Class[]{int.class});
            if (null != method) {
                method.invoke(settings, new Object[]{Integer.valueOf(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)});
            }

            Method AllowUniUrl = clazz.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
            if (null != AllowUniUrl) {
                AllowUniUrl.invoke(settings, new Object[]{false});
            }

            Method AllowFileUrl = clazz.getMethod("setAllowFileAccessFromFileURLs", new Class[]{boolean.class});
            if (null != AllowFileUrl) {
                AllowFileUrl.invoke(settings, new Object[]{false});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the web view right after finishing, so the page stops before onDestroy runs.
     * onDestroy calls clearWebView again, and that second call returns at its null check.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, finishByCode ? 0 : R.anim.slide_right_out);
        clearWebView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webWebChromeClient != null) {
            webWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The web history is used up before the activity itself closes.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting the window feature has to come before setContentView. The parameters must be
        // read before the window styling, because fitSystemUI chooses between a white status bar
        // with dark icons and a transparent one drawn under by the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        extractParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (fitSystemUI) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        // Registered here and unregistered in onDestroy; the three subscriber methods below only
        // receive events between those two calls.
        EventBus.getDefault().register(this);
        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_web);
        overridePendingTransition(R.anim.slide_right_in, 0);
        initView();
        setData();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webWebChromeClient != null) {
            webWebChromeClient.dispose();}

        clearWebView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关闭H5 事件
     *
     * @param event H5关闭上传的参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(FinishEvent event) {
        // Marks the close as coming from code before finish reads the flag to pick the exit
        // animation.
        this.finishByCode = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed, so it goes back in the web history before
        // it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        needToFresh = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (webWebChromeClient != null) {
            webWebChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needToFresh) {
            // The page must define a global sendInkeJsInfo function; it is passed a JSON string
            // whose action is "pageWillAppearNeedRefresh".
            webView.loadUrl("javascript:sendInkeJsInfo('"
                    + "{\"action\":\"pageWillAppearNeedRefresh\""
                    + "}"
                    + "')");
        }
        needToFresh = false;
    }

    /**
     * The web view is paused and destroyed after its state is cleared, then the field is set to
     * null; any error along the way is ignored.
     */
    private void clearWebView() {
        if (webView == null) {
            return;
        }
        try {
            webView.clearAnimation();
            webView.clearChildFocus(webView);
            webView.clearDisappearingChildren();
            webView.clearFocus();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearView();
            webView.clearCache(true);
            webView.onPause();
            webView.destroy();
            webView = null;
        } catch (Throwable t) {
        }
    }

    /**
     * @param event 微信回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(PayStatusEvent event) {
        // The event's data is loaded as a URL, which can be a javascript: URL or a page, in the
        // current web view.
        if (webView != null) {
            webView.loadUrl(event.data);
        }
    }

    /**
     * @param event 调JS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(EvaluateJavascriptEvent event) {
        if (webView == null) {
            return;
        }
        // Runs the script in the loaded page; the value it returns is only logged.
        webView.evaluateJavascript(event.jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                IKLog.info("js call result:" + value);
            }
        });
    }
}
