/*
 * Shows a privacy-consent dialog that stays open until the user presses a button. The constructor
 * inflates the layout and wires both buttons to onClick. initData then builds the content text,
 * coloring each of the four bracketed document titles and making it a link that opens a web page
 * through openWeb. The back key and outside touches are swallowed. Confirm dismisses the dialog
 * and then notifies the listener, while cancel only notifies it. setRepeat switches the cancel
 * label and the notice visibility, using views found in the constructor.
 */
package com.talrivan.cupid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.utils.SPUtil;
import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;
import com.quavatro.cyvozo.logger.IKLog;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    public TextView txt_title;
    public TextView txt_content;
    public TextView btn_confirm;
    public TextView btn_cancle;
    public TextView text_repeat;

    public OnConfirmListener mOnConfirmListener;

    /**
     * The four titles must stay exact substrings of content, because initData finds each link
     * range with indexOf on content.
     */
    public String privacy1 = "《对缘同城服务协议》";
    public String privacy2 = "《对缘同城隐私政策》";
    public String privacy3 = "《个人信息收集清单》";
    public String privacy4 = "《第三方信息共享清单》";
    /**
     * Built by concatenating the title fields, so editing a title changes the displayed text and
     * the searched text together.
     */
    public String content = "感谢您使用对缘同城，欢迎您点击查看"+privacy1+"、"+privacy2+"、"+privacy3+"、"+privacy4+"，如您同意，请点击“同意”并接受我们的服务，感谢您的信任！";

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_privacy_tip);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // The owner activity is set only when the given context is an Activity; other contexts
        // leave it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity)context);
        }
        txt_title = findViewById(R.id.tv_title);
        txt_content = findViewById(R.id.txt_content_header);
        // Without LinkMovementMethod the TextView would not forward touches to the ClickableSpans
        // set in initData.
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        btn_cancle = findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(this);
        text_repeat = findViewById(R.id.text_repeat);
        // Must run after txt_content is found above, since it sets that view's text.
        initData();
    }

    private void initData() {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // indexOf returns the first match, and end is exclusive: a title found at index 12 with
        // length 10 spans 12 to 22.
        int start = content.indexOf(privacy1);
        int end = start + privacy1.length();

        int start2 = content.indexOf(privacy2);
        int end2 = start2 + privacy2.length();

        int startServerIndex = content.indexOf(privacy3);
        int endServerIndex = startServerIndex + privacy3.length();

        int privacy4StartIndex = content.indexOf(privacy4);
        int privacy4EndIndex = privacy4StartIndex + privacy4.length();

        // All four titles get the same color, each through its own span instance.
        ForegroundColorSpan privacyService1 = new ForegroundColorSpan(Color.parseColor("#FD6791"));
        ForegroundColorSpan privacyService2 = new ForegroundColorSpan(Color.parseColor("#FD6791"));

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the colored
        // range.
        builder.setSpan(privacyService1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyService2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyService3 = new ForegroundColorSpan(Color.parseColor("#FD6791"));
        ForegroundColorSpan privacyService4 = new ForegroundColorSpan(Color.parseColor("#FD6791"));

        builder.setSpan(privacyService3, startServerIndex, endServerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyService4, privacy4StartIndex, privacy4EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.privacy-host.example/me/aboutus/detail?ver=2.0&appid=9&id=6", "对缘同城服务协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super skips ClickableSpan's default link color and
                // underline, so the ForegroundColorSpan color shows with no underline.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWeb("https://kefuapi.privacy-host.example/me/aboutus/detail?ver=2.0&appid=9&id=7", "对缘同城隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Unlike the first two links, this one swaps its host for the stored
                // DNS-optimization host when one is stored, replacing the first match only.
                String dnsConfigUrl = "https://kefuapi.privacy-host.example/me/aboutus/detail?ver=2.0&appid=9&id=4";
                String currentDnsUrl = SPUtil.getDnsOptUrl();
                String baseUrl = "privacy-host.example";
                if (!TextUtils.isEmpty(currentDnsUrl)) {
                    dnsConfigUrl = dnsConfigUrl.replaceFirst(baseUrl,currentDnsUrl);
                }
                IKLog.d("替换host", "原生 收集清单 url=" + dnsConfigUrl,new Object[0]);
                openWeb(dnsConfigUrl, "个人信息收集清单");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Follows the same host-swap rule as the collection-list link above.
                String dnsConfigUrl = "https://www.privacy-host.example/third-party.html";
                String currentDnsUrl = SPUtil.getDnsOptUrl();
                String baseUrl = "privacy-host.example";
                if (!TextUtils.isEmpty(currentDnsUrl)) {
                    dnsConfigUrl = dnsConfigUrl.replaceFirst(baseUrl,currentDnsUrl);
                }
                IKLog.d("替换host", "原生 三方清单 url=" + dnsConfigUrl,new Object[0]);
                openWeb(dnsConfigUrl, "第三方信息共享清单");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable spans use exactly the same ranges as the color spans, so the tappable area
        // matches the colored text.
        builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan3, startServerIndex, endServerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan4, privacy4StartIndex, privacy4EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        txt_content.setText(builder);
        // A fully transparent highlight hides the tint that would otherwise flash over a tapped
        // link.
        txt_content.setHighlightColor(Color.parseColor("#00000000"));
        // Blocks cancel by back key and outside touch; the key overrides below also consume back
        // explicitly.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the page with a native title bar that shows only a back action and fits the system UI.
     */
    private void openWeb(String url,String title) {
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = url;
        params.title = title;
        //是否显示原生标题栏
        params.needShowNativeTitleBar = true;
        //隐藏h5标题分享
        params.onlyShowBack = true;
        params.fitSystemUI = true;
        InKeH5Activity.openLink(getContext(), params);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (mOnConfirmListener != null) {
                // dismiss runs before onConfirm, so the listener sees the dialog already closed;
                // with no listener, confirm still dismisses.
                dismiss();
                mOnConfirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        }
        if (id == R.id.btn_cancle) {
          // Cancel never dismisses here; closing the dialog, or doing nothing, is left to
          // onCancel.
          if (mOnConfirmListener != null) {
              mOnConfirmListener.onCancel(this);
          }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both onKeyDown and onKeyUp, so Dialog's default handling never sees
        // either event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Both callbacks receive this dialog, so the caller can dismiss it or query it.
     */
    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    /**
     * Type 1 shows the notice with the softer cancel label, type 2 hides it with the exit label,
     * and any other value changes nothing.
     */
    public void setRepeat(int type) {
        if (type == 1) {
            btn_cancle.setText("再想想");
            text_repeat.setVisibility(View.VISIBLE);
        } else if(type == 2){
            btn_cancle.setText("不同意并退出");
            text_repeat.setVisibility(View.GONE);
        }
    }
}
