/*
 * Supplies a floating video call card with hang-up and answer buttons, its fixed screen position,
 * and click handling routed to a CallListener. The view is inflated once, on the first getView,
 * and then cached. Each later getView refreshes the title, text and avatar from the current
 * VideoCallInfo. setVideoInfo must therefore be called before getView and before any click on the
 * card body, because both read mVideoCallInfo without a null check.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.videocall.R;

import image.loader.core.options.RequestOptions;
import image.loader.core.RequestBuilder;
import image.loader.core.ImageLoader;
import image.loader.core.load.resource.bitmap.RoundedCornersTransform;
import image.loader.core.load.resource.bitmap.CircleCropTransform;

public class VideoCallFloatView extends FloatView implements View.OnClickListener {
    public VideoCallInfo mVideoCallInfo;
    public final CallListener mCallListener;
    public View mFloatView;
    public ImageView mUserAvatar;
    public TextView mTitle;
    public TextView mContent;
    public final FloatPosition mFloatPosition;

    public VideoCallFloatView(Context context, CallListener bridge) {
        super(context);
        mCallListener = bridge;
        // Computed once here and returned unchanged by every getPosition call.
        mFloatPosition = calculateWindowPoint(16, 30, 32, 124);
    }

    public void createFloatView() {
        View source = LayoutInflater.from(mContext).inflate(R.layout.video_call_layout, null);
        source.findViewById(R.id.iv_hang_up_phone).setOnClickListener(this);
        source.findViewById(R.id.iv_video_answer_phone).setOnClickListener(this);
        // Clicks on the layout root, rather than on either button, reach onClick as content
        // clicks.
        source.setOnClickListener(this);
        mUserAvatar = source.findViewById(R.id.img_user_icon);
        mTitle = source.findViewById(R.id.tv_title);
        mContent = source.findViewById(R.id.tv_content);
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.addView(source);
        mFloatView = frameLayout;
    }

    public void setVideoInfo(VideoCallInfo videoInfo) {
        mVideoCallInfo = videoInfo;
    }

    private void updateCallInfo() {
        mTitle.setText(mVideoCallInfo.getTitle());
        if (!TextUtils.isEmpty(mVideoCallInfo.getContent())) {
            mContent.setText(mVideoCallInfo.getContent());
        } else {
            // Cleared explicitly because the cached view is reused; otherwise the previous call's
            // text would remain.
            mContent.setText("");
        }
        if (!TextUtils.isEmpty(mVideoCallInfo.getIcon())) {
            Bitmap bitmap = BitmapUtil.getLargeIcon(mContext, mVideoCallInfo.getIcon());
            // The launcher icon shows while loading; the circle crop makes the avatar round, and
            // the 14dp rounded-corner transform is applied after it.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircleCropTransform(), new RoundedCornersTransform(FloatPosition.dp2px(mContext, 14.0F)));
            // Needed because an earlier call without an icon may have hidden the avatar.
            mUserAvatar.setVisibility(View.VISIBLE);
            RequestBuilder loader = ImageLoader.getLoader(mUserAvatar);
            loader.setDefaultRequestOptions(options);
            loader.load(bitmap).into(mUserAvatar);
        } else {
            mUserAvatar.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        // Inflation happens only on the first request; later calls reuse the cached view.
        if (mFloatView == null) {
            createFloatView();
        }
        updateCallInfo();
        return mFloatView;
    }

    @Override
    public FloatPosition getPosition() {
        return mFloatPosition;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every click is ignored.
        if (mCallListener == null) return;
        int id = view.getId();
        if (id == R.id.iv_hang_up_phone) {
            mCallListener.onHangUp();
        } else if (id == R.id.iv_video_answer_phone) {
            mCallListener.onAnswer();
        } else {
            // Any other clicked view, in practice the card root, sends the current call's deep
            // link to the listener.
            mCallListener.onContentClick(mVideoCallInfo.getDeepLink());
        }
    }
}
