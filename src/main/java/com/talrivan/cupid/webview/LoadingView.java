/*
 * Inflates a progress bar, a message and a status icon into itself and switches between states:
 * the loading state shows the bar, and the fail and success states replace the bar with the
 * matching icon. The message is set separately through setText, so callers set the text and the
 * state in two calls.
 */
package com.talrivan.cupid.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivan.cupid.R;

public class LoadingView extends LinearLayout {

    public Context context;
    public ProgressBar progressBar;
    public TextView tv;
    public ImageView iv;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this view, and
        // findViewById on this view finds them.
        View view = inflater.inflate(R.layout.loading_view, this, true);
        progressBar = view.findViewById(R.id.progressBar);
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
    }

    public void setText(String str) {
        tv.setText(str);
    }

    public void showFail() {
        iv.setImageResource(R.mipmap.loading_fail);
        iv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showLoading() {
        iv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        iv.setImageResource(R.mipmap.loading_success);
        iv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
