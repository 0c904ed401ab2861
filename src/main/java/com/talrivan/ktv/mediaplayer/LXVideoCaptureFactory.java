/*
 * Gives the Zego SDK one shared LXMediaPlayerVideoCapture as its capture device. Create and
 * destroy each post work to the main looper that attaches the device as the media player
 * controller's video data callback or detaches it by passing null.
 */
package com.talrivan.ktv.mediaplayer;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoliveroomplugin.module.mediaplayer.ZegoMediaPlayerController;

public class LXVideoCaptureFactory extends ZegoVideoCaptureFactory {
    /**
     * The same instance is returned by every create call, so it persists across create and destroy
     * cycles.
     */
    public LXMediaPlayerVideoCapture mediaPlayerCapture = new LXMediaPlayerVideoCapture();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public ZegoVideoCaptureDevice create(String s) {
        String msg = "create: s = " + s;
        // Registers the video data callback on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZegoMediaPlayerController.getInstance().setVideoDataCallback(mediaPlayerCapture, 4);
            }
        });
        // The device is returned before the posted registration has run on the main thread.
        return mediaPlayerCapture;
    }

    @Override
    public void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // Clears the video data callback on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZegoMediaPlayerController.getInstance().setVideoDataCallback(null, 4);
            }
        });
    }


}
