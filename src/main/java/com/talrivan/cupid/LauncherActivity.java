/*
 * Entry screen that goes full-screen, clears the badge count, and then either forwards straight to
 * MainActivity or first asks for consent to the privacy policy. Each decline increments
 * repeatCount and shows the dialog again with that count, and the third decline ends the process.
 * Accepting records consent, runs CupidLauncher.onAppCreate and forwards. Forwarding copies the
 * launching intent onto one aimed at MainActivity and then finishes this activity without
 * animation.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.cupid.dialog.PrivacyPolicyDialog;
import com.talrivan.cupid.push.HuaweiBadgeUtils;
import com.talrivan.cupid.utils.PrivacyUtils;

public class LauncherActivity extends Activity {
    public int repeatCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before any content is set, which holds because no
        // setContentView precedes it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cutout mode field exists only from API 28. Short-edges lets the full-screen window
        // extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        HuaweiBadgeUtils.clearBadgeNumber(this);
        if (PrivacyUtils.isAgreed()) {
            startMainActivity();
        } else {
            showPrivateRecommendDialog();
        }
    }

    private void showPrivateRecommendDialog() {
        PrivacyPolicyDialog tipDialog = new PrivacyPolicyDialog(this);
        tipDialog.setOnConfirmListener(new PrivacyPolicyDialog.OnConfirmListener() {
            @Override
            public void onCancel(Dialog dialog) {
                repeatCount++;
                // Worked example: the first and second cancels bring the count to 1 and 2 and
                // reshow the dialog; the third makes it 3, which is above 2, so the process exits.
                if (repeatCount > 2) {
                    System.exit(0);
                } else {
                    tipDialog.dismiss();
                    tipDialog.setRepeat(repeatCount);
                    tipDialog.show();
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                PrivacyUtils.setAgreed();
                // onAppCreate is called from this activity only on the accept path. On later
                // launches, once consent is stored, onCreate goes straight to startMainActivity
                // without calling it.
                CupidLauncher.onAppCreate();
                startMainActivity();
            }
        });

        // If show throws, the error is printed and the activity stays open with no dialog and no
        // forward.
        try {
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startMainActivity() {
        Intent intent = getIntent();
        Intent intent2;
        if (intent != null) {
            // cloneFilter copies only filter-matching parts such as action, data, type and
            // categories, so extras are copied separately. setClass then replaces any copied
            // component with MainActivity.
            intent2 = intent.cloneFilter();
            if (intent.getExtras() != null) {
                intent2.putExtras(intent.getExtras());
            }
            intent2.setData(intent.getData());
            intent2.setClass(LauncherActivity.this, MainActivity.class);
        } else {
            intent2 = new Intent(LauncherActivity.this, MainActivity.class);
        }
        startActivity(intent2);
        // Zero resources suppress the transition animation between this screen and MainActivity.
        overridePendingTransition(0, 0);
        finish();
    }
}
