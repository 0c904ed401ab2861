/*
 * Extends WebChromeClient for a WebView inside an Activity, adding two features: picking an image
 * for file inputs, and showing fullscreen custom views. The openFileChooser overloads and
 * onShowFileChooser store the WebView's callback, check storage permission and launch an image
 * picker. The host Activity must forward onRequestPermissionsResult and onActivityResult here, so
 * the chosen file's Uri goes back through the stored callback. Fullscreen swaps the WebView for
 * the custom view on the window's decor view and restores the saved system UI flags on exit. After
 * dispose, the forwarded result methods skip their work.
 */
package com.talrivan.cupid.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.talrivan.cupid.webview.utils.FileUtils;

import java.io.File;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

/**
 * 负责 Flutter Web 容器内所需能力的补充或获取
 * 包括 全屏、选择文件等
 */
public class FlutterWebWebChromeClient extends WebChromeClient {
    public static final String TAG = "FlutterChromeClient";

    /**
     * Matched in onRequestPermissionsResult, while REQUEST_CODE_FILE_CHOOSER is matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 1;
    public static final int REQUEST_CODE_FILE_CHOOSER = 12312424;

    public Activity mActivity;

    /**
     * Non-null only while a fullscreen view is attached to the decor view, so it also serves as
     * the in-fullscreen flag.
     */
    public View mCustomView;
    public CustomViewCallback mCustomViewCallback;
    // Set the original systemUiVisibility of the window that is displaying your app.
    public int normalSystemUiVisibility;

    /**
     * The openFileChooser overloads fill the single-Uri callback and onShowFileChooser fills the
     * array one. Each is set to null once it has been answered.
     */
    public ValueCallback<Uri> mUploadCallBack = null;
    public ValueCallback<Uri[]> mUploadCallBackAboveL = null;
    /**
     * Photo path used in onActivityResult when the picker returns no Uri; it is public, and no
     * method here assigns it.
     */
    public String mCameraFilePath = null;

    public WebView mWebView;

    public FlutterWebWebChromeClient(Activity activity, WebView webView) {
        super();
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Only the Activity reference is released; the WebView and any pending callbacks are kept.
     */
    public void dispose() {
        mActivity = null;
    }

    /**
     * Stores the single-file callback and starts choosing an image.
     */
    @Keep
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // A new request replaces any stored callback without answering the old one.
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);
    }

    /**
     * Stores the single-file callback and starts choosing an image.
     *
     * @param uploadMsg
     */
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);

    }

    /**
     * Stores the single-file callback and starts choosing an image.
     *
     * @param uploadMsg
     * @param acceptType
     */
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
            capture) {
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);
    }

    /**
     * Stores the multi-file callback and starts choosing an image.
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return always {@code true}, the chooser is handled here
     */
    @Override
    @Keep
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this client will deliver a value to
        // filePathCallback.
        mUploadCallBackAboveL = filePathCallback;
        checkPermission(mActivity);
        return true;
    }

    private void checkPermission(Activity activity) {
        // Before Android 6.0 permissions are granted at install time, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showFileChooser();
            return;
        }

        int permission = PermissionChecker.checkSelfPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the Activity, which must pass it to this client's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_REQUEST_PERMISSION);
        } else {
            showFileChooser();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivity == null) {
            return;
        }

        if (REQUEST_CODE_REQUEST_PERMISSION == requestCode) {
            // Only the first result is checked, since only one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager
                    .PERMISSION_GRANTED) {
                showFileChooser();
            } else {
                Toast.makeText(mActivity, "请到系统设置开启存储卡读写权限", Toast.LENGTH_LONG).show();
                mUploadCallBackAboveL.onReceiveValue(new Uri[0]);
                mUploadCallBackAboveL = null;
            }
        }
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picking from the external images collection limits the choice to images, whatever accept
        // type the page asked for.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri results = null;
            // 选择结果
            if (data != null && resultCode == Activity.RESULT_OK) {
                // A cancelled pick or missing data leaves results null, which falls through to the
                // camera-file fallback.
                results = data.getData();
            }

            //没有选择结果时使用拍摄的照片，并通知系统扫描该文件
            if (results == null && !TextUtils.isEmpty(mCameraFilePath)) {
                File file = new File(mCameraFilePath);
                if (file.exists()) {
                    results = Uri.fromFile(file);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, results);
                    mActivity.sendBroadcast(scanIntent);
                }
            }

            if (results != null) {
                // The picker's content Uri is resolved to a filesystem path and replaced by a file
                // Uri. If no existing regular file is found, the request ends in
                // clearUploadMessage.
                String path = FileUtils.getPath(mActivity, results);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        results = Uri.fromFile(file);

                        // From Lollipop on, only the array callback is answered here. A single-Uri
                        // callback stored on such a device falls through and gets null from
                        // clearUploadMessage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadCallBackAboveL != null && results != null) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{results});
                                mUploadCallBackAboveL = null;
                                return;
                            }
                        } else {
                            if (null != mUploadCallBack && results != null) {
                                mUploadCallBack.onReceiveValue(results);
                                mUploadCallBack = null;
                                return;
                            }
                        }
                    }
                }
            }

            // Reached on cancel, on an unresolved path or when no matching callback exists.
            // Answering with null leaves no request open.
            clearUploadMessage();
        }
    }

    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }

        if (null != mUploadCallBack) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }

    @Override
    public void onHideCustomView() {
        // Shown first, so the WebView reappears even when no custom view is up or the client has
        // been disposed.
        mWebView.setVisibility(View.VISIBLE);

        if (mCustomView == null) {
            // Not in fullscreen mode
            return;
        }

        if (mActivity == null) {
            return;
        }

        mCustomView.setVisibility(View.GONE);

        // onShowCustomView added the custom view to this decor view, so it is removed from the
        // same place.
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mCustomView);

        // Tells the WebView the fullscreen view is gone. Clearing mCustomView afterwards lets a
        // later onShowCustomView be accepted.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        super.onHideCustomView();

        // Return the system ui to normal
        decor.setSystemUiVisibility(normalSystemUiVisibility);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        String message = String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight());

        message = String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight());

        if (mCustomView != null || mActivity == null) {
            // Already showing a custom view or disposed: leave fullscreen
            onHideCustomView();
            // The incoming view and callback are not stored, so this request is not displayed.
            return;
        }

        mCustomView = view;
        mCustomView.setBackgroundColor(Color.BLACK);

        mCustomViewCallback = callback;
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

        // Save the current system ui visibility flags
        normalSystemUiVisibility = decor.getWindowSystemUiVisibility();

        // MATCH_PARENT makes the view cover the whole window. The WebView is then hidden, so only
        // the custom view shows.
        decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.GONE);

        // Set the system ui flags to hide the system navigation bars and the action bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and keeps these flags set.
        // onHideCustomView restores the value saved above.
        decor.setSystemUiVisibility(uiOptions);

        super.onShowCustomView(view, callback);
    }
}
