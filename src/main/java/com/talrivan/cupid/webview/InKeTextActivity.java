/*
 * Shows text fetched from a URL on a native screen, with no web view. It is launched like the web
 * page screen, with the same serialized parameters under "WEBKIT_PARAMS". onCreate reads the
 * parameters, styles the status bar, sets the layout, and initView starts the request. The loading
 * view moves from loading to either failure or success, where it is hidden.
 */
package com.talrivan.cupid.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.dialog.PrivacyRequestUtils;
import com.talrivan.cupid.utils.OkHttpUtils;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

/**
 * 文本 显示
 */
public class InKeTextActivity extends Activity implements View.OnClickListener {

    public boolean needShowTitleBar;
    public boolean fitSystemUI;
    public TextView txt_title;
    public TextView txtContent;
    public TextView right_txt;
    public ImageButton back;

    public InKeH5ActivityParams mParams;
    public LoadingView loadingView;


    public static void openLink(Context context, InKeH5ActivityParams h5Params) {
        Intent intent = new Intent(context, InKeTextActivity.class);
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
     * 从buddle中的获得参数
     */
    private void extractParams() {
        // On missing extras or URL this calls finish but onCreate goes on, so initView checks
        // mParams again before it uses it.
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
     * The title is set from the parameters only when a title is present. The loading state is
     * shown before the request starts, and the request is skipped, with a log line, when there is
     * no URL.
     */
    private void initView() {
        findViewById(R.id.text_title_bar).setVisibility(needShowTitleBar ? View.VISIBLE : View.GONE);
        txt_title = findViewById(R.id.text_title);
        if (mParams != null && mParams.title != null) {
            txt_title.setText(mParams.title);
        } else {
            IKLog.i("❌❌ InKeTextActivity txt_title mParams==null");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.text_title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }
        back = findViewById(R.id.text_back);
        back.setOnClickListener(this);
        right_txt = findViewById(R.id.text_right_txt);
        right_txt.setOnClickListener(this);

        txtContent = findViewById(R.id.text_textContent);
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadingView = findViewById(R.id.text_loading_view);
        showLoading();

        if (mParams != null && !StringUtils.isEmpty(mParams.url)) {
            // The response body is shown as plain text in the scrolling content view. On failure
            // the content view and the loading view both show the failure message.
            PrivacyRequestUtils.query(mParams.url, new OkHttpUtils.ResultCallback<String>() {
                @Override
                public void onFailure(Exception e) {
                    txtContent.setText("加载失败");
                    showFail();
                }

                @Override
                public void onSuccess(String response) {
                    txtContent.setText(response);
                    showSuccess();
                }
            });
        } else {
            IKLog.i("❌❌ InKeTextActivity url mParams==null");
        }

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText("正在加载");
        loadingView.showLoading();
    }

    private void showFail() {
        loadingView.setText("加载失败");
        loadingView.showFail();
    }

    /**
     * The success text and state are set and the view is then hidden right away, so the loaded
     * content stays visible.
     */
    private void showSuccess() {
        loadingView.setText("加载成功");
        loadingView.showSuccess();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close uses the slide-out animation; this screen has no code-driven close path.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == (R.id.text_back)) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as the web page screen: the window feature is requested before
        // setContentView, and the parameters are read before the window styling that depends on
        // fitSystemUI.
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

        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_text);
        overridePendingTransition(R.anim.slide_right_in, 0);

        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routed through onBackPressed, so the key and the back button close the screen the same
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
