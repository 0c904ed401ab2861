/*
 * Runs each camera frame, delivered as a GL texture, through the native EffectsNative beauty
 * engine and hands the resulting texture to the client set in allocateAndStart. The constructor
 * checks the license once per process and copies model assets to external storage, recording the
 * outcome in static flags shared by all instances. The first frame after start or stop creates the
 * framebuffer, pixel buffers, effect handle and FrameRenderer. Every frame is then read back to
 * RGBA, converted to NV21 for face detection, and processed into the output texture.
 * stopAndDeAllocate frees these objects and sets needsSetup, so the next frame rebuilds them.
 */
package com.talrivan.beauty.filter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import beauty.effects.render.core.EffectsNativeSetupListener;
import beauty.effects.render.core.FrameRenderer;

import com.YUVTools.YUVTools;
import com.quavatro.inke.effects.EffectsNative;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 视频滤镜实现类
 *
 */
public class VideoFilterGLTex2D extends ZegoVideoFilter {

    /**
     * Created on the first processed frame and released in stopAndDeAllocate; while null, frames
     * go to the client without the final render pass.
     */
    public FrameRenderer frameRenderer = null;
    public Client client = null;
    public Context context = null;

    public boolean needsSetup = true;
    /**
     * 0 means no framebuffer exists yet; setupForSize creates one and stopAndDeAllocate deletes
     * it.
     */
    public int framebuffer;
    /**
     * Static, so one successful asset copy serves every later instance; onProcessCallback leaves
     * frames unprocessed while this is false.
     */
    public static boolean modelsLoaded = false;
    public ByteBuffer pixelBuffer;
    /**
     * -1 means the native effect is not initialized; initEffect and applyParams test for it.
     */
    public int effectHandle = -1;
    public static boolean licenseChecked = false;
    public EffectsNativeSetupListener effectsSetupListener;
    /**
     * Stays the identity matrix and is passed to EffectsNative.process for every frame.
     */
    public float[] transformMatrix = new float[16];

    public byte[] nv21Buffer = null;
    public byte[] argbBytes = null;


    public VideoFilterGLTex2D(Context context) {
        super();

        this.framebuffer = 0;
        Point _viewport = new Point();

        this.context = context;
        if (!licenseChecked) {
            String licenseKey = "YOUR_EFFECTS_LICENSE_KEY";
            // A non-zero code leaves licenseChecked false, so the next instance checks again and
            // no assets are copied.
            int retcode = EffectsNative.checkLicense(licenseKey);
            if (0 != retcode) {
                String error_msg = "Error: Check Effects License, code is " + retcode;
                licenseChecked = false;
            } else {
                if (!modelsLoaded) {
                    // The compound &= still calls every later copy after one fails, but
                    // modelsLoaded ends true only if all four copies succeed.
                    modelsLoaded = copyAssetToFilesDir(this.context, "face_reshape_eagle.model");
                    modelsLoaded &= copyAssetToFilesDir(this.context, "face_white.png");
                    modelsLoaded &= copyAssetToFilesDir(this.context, "libgbdfbmjnfou_32.so");
                    modelsLoaded &= copyAssetToFilesDir(this.context, "libgbdfefufdu98.so");
                }
                licenseChecked = true;
            }
        }

        Matrix.setIdentityM(this.transformMatrix, 0);
    }

    /**
     * Returns true when glGetError reports a pending error, which that call also clears; it does
     * not throw or stop the caller.
     */
    public static boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            return true;
        }
        return false;
    }

    @Override
    public int supportBufferType() {
        // Frames reach this filter only as texture IDs in onProcessCallback, so the buffer methods
        // below return 0 or null and queueInputBuffer does nothing.
        return 32;
    }

    @Override
    public void allocateAndStart(Client client) {
        this.client = client;
    }

    @Override
    public void stopAndDeAllocate() {

        // Resources are freed and their sentinels reset, so a later frame rebuilds them through
        // setupForSize and initEffect.
        if (-1 != effectHandle) {
            EffectsNative.uninit(effectHandle);
            effectHandle = -1;
        }
        if (0 != this.framebuffer) {
            GLES20.glDeleteFramebuffers(1, new int[]{this.framebuffer}, 0);
            this.framebuffer = 0;
        }

        if (null != frameRenderer) {
            frameRenderer.release();
            frameRenderer = null;
        }
        checkGlError("stopAndDeAllocate");
        // Needs a client from allocateAndStart; after this, frames need a new allocateAndStart
        // before arriving.
        client.destroy();
        client = null;
        needsSetup = true;
    }

    @Override
    public int dequeueInputBuffer(int width, int height, int stride) {
        return 0;
    }

    @Override
    public void queueInputBuffer(int index, int width, int height, int stride, long timestamp) {
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return null;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public static String getEffectsDir(Context context) {
        // A null context yields null, and copyAssets then fails inside its try and returns false.
        return (null != context) ? context.getExternalFilesDir(null).getAbsolutePath() : null;
    }


    public static boolean copyAssets(Context context, String assetRelativePath, String destinationPath) {
        try {
            if (assetRelativePath == null || destinationPath == null ||
                    assetRelativePath.isEmpty() || destinationPath.isEmpty()) {
                return false;
            }

            // Gets the relative asset path.
            String[] assetsList = context.getAssets().list(assetRelativePath);

            // Initializes an output file.
            File outFile = new File(destinationPath);
            if (assetsList.length > 0) { // Requests to copy a directory.
                // Creates the destination directory.
                outFile.mkdirs();
                for (String asset : assetsList) {
                    // Assembles the absolute path for the relative path of the asset.
                    copyAssets(context, assetRelativePath + File.separator + asset,
                            destinationPath + File.separator + asset);
                }
            } else {  // Requests to copy a file.
                // Checks whether the destination file exists.
                boolean exists = outFile.exists();
                // An existing destination file is left unchanged and still counts as success.
                if (!exists) {
                    // Opens an input stream for the input file (assets/<AssetRelativePath>).
                    InputStream inStream = context.getAssets().open(assetRelativePath);
                    // Opens an output stream for the output file (destinationPath).
                    FileOutputStream outStream = new FileOutputStream(outFile);
                    // Specifies a file buffer byte[1024].
                    byte[] buffer = new byte[1024];

                    int len;
                    // Copies file data from the input stream to the output stream.
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    // Refreshes the output stream and closes the input and output streams to release resources.
                    outStream.flush();
                    inStream.close();
                    outStream.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean copyAssetToFilesDir(Context context, String relativePath) {
        boolean result;

        String destinationDir = getEffectsDir(context);
        // For example, "face_white.png" is copied to "<external files dir>/face_white.png", the
        // directory initDetector later receives.
        result = copyAssets(context, relativePath, destinationDir + File.separator + relativePath);

        return result;
    }

    public final void initEffect(int width, int height, Context context) {

        String tmpStr = String.format("initEffect: _effectHandle = %d, width = %d, height = %d", effectHandle, width, height);
        // Only initializes when no handle exists, so repeated setup calls reuse the current native
        // effect.
        if (-1 == effectHandle) {
            String path = getEffectsDir(context);
            effectHandle = EffectsNative.init(this, "loadImage", width, height, context.getAssets());
            EffectsNative.setOutput(effectHandle, width, height, -1);
            EffectsNative.initDetector(effectHandle, path, EffectsNative.IKCV_INFER_MASK_FACEALIMENT, null);
            if (null != effectsSetupListener) {
                // Fires only after init, setOutput and initDetector have run, so the listener sees
                // a usable handle.
                effectsSetupListener.onEffectsNativeSetup();
            }
        }
    }

    public final void readTextureToBuffer(int texture, ByteBuffer buffer, int width, int height) {
        // glReadPixels writes from the buffer's position, so it is reset to 0 first; the buffer
        // must hold width*height*4 bytes.
        buffer.clear();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // The texture is detached and the default framebuffer rebound, leaving GL state as it was
        // before the read.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Resets the position again so the caller's get reads from the first pixel.
        buffer.clear();
    }

    public final void setupForSize(int width, int height) {

        String tmpStr = String.format("onFirstRender: width = %d, height = %d", width, height);

        if (0 == this.framebuffer) {
            int[] _buf_id = {0};
            GLES20.glGenFramebuffers(1, _buf_id, 0);
            this.framebuffer = _buf_id[0];
        }
        int numPixels = width * height;
        // Sized for RGBA at 4 bytes per pixel; for 1280x720, numPixels is 921600, this buffer is
        // 3686400 bytes and nv21Buffer is 921600*3/2 = 1382400 bytes.
        pixelBuffer = ByteBuffer.allocate(numPixels * 4);
        argbBytes = new byte[pixelBuffer.capacity()];
        nv21Buffer = new byte[(numPixels * 3) / 2];
        initEffect(width, height, context);
        checkGlError("VideoFilterGLTex2D::onFirstRender");
    }

    @Override
    public void onProcessCallback(int textureID, int width, int height, long presentationTimeStamp) {

        int effTexture = 0;
        // Holds the lock so setup, teardown-sensitive state and the client call are not
        // interleaved for one instance.
        synchronized (this) {
            if (null != this.context && modelsLoaded) {
                if (needsSetup) {
                    setupForSize(width, height);
                    if (null == frameRenderer) {
                        frameRenderer = new FrameRenderer();
                    }
                    // The renderer is re-initialized on each setup even when an existing one is
                    // reused.
                    frameRenderer.init(width, height, false, true, false);
                    needsSetup = false;
                }

                // Buffers keep the size of the frame that triggered setup, so later frames must
                // match that width and height.
                readTextureToBuffer(textureID, pixelBuffer, width, height);
                pixelBuffer.get(argbBytes, 0, argbBytes.length);
                YUVTools.ARGBToNV21(argbBytes, nv21Buffer, width, height);
                // Detection works on the NV21 copy, while process then works on the original
                // texture.
                EffectsNative.detect(effectHandle, nv21Buffer, width, height, 0, 0, 0, false, System.currentTimeMillis());
                effTexture = EffectsNative.process(effectHandle, textureID, transformMatrix, System.currentTimeMillis());
                checkGlError("VideoFilterGLTex2D::onProcessCallback");
            }
            // A non-positive result from process, or skipped processing, falls back to the input
            // texture.
            if(effTexture <= 0)
                effTexture = textureID;
            int frame = (null != frameRenderer) ? frameRenderer.renderTexture(effTexture, 0) : effTexture;
            client.onProcessCallback(frame, width, height, presentationTimeStamp);
        }
    }

    public void setOnEffectsNativeSetupListener(EffectsNativeSetupListener listener) {
        this.effectsSetupListener = listener;
    }

    public void applyParams(int key, boolean state, String value) {
        String tmpStr = String.format("applyParams: _effectHandle = %d, type = %d, enable = %b, params = %s", effectHandle, key, state, value);
        // Parameters sent before the first processed frame creates the handle are not passed to
        // the native effect.
        if (-1 != effectHandle) {
            EffectsNative.applyEffectParam(effectHandle, key, state, value, 0);
        } else {
            value = "Error: Effect handle is not created! Passed value: " + value;
        }
    }
}
