package com.quavatro.cyvozo.log.upload.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;

import org.json.JSONObject;

import app.codec.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * The log uploader. The files under the added paths are zipped and uploaded: the token URL answers
 * {"dm_error":0,"upload_url":..,"token":..}, the zip is POSTed to upload_url (header
 * Upload-Token) with progress, and its answer {"dm_error":0,"url":..} names the uploaded file. The
 * status URL tells whether the server asks for the logs ({"need_upload":true}); the result URL
 * hears the effect of a fetch. A shake of the device uploads too, once registered.
 */
public class IKLogUploadManager {
    public static final String TAG = "IKLogUploadManager";
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_NO_FILES = -2;
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_SERVER = -4;
    /** Acceleration, beyond gravity, that counts as a shake (m/s²). */
    public static final float SHAKE_THRESHOLD = 15f;
    public static final long SHAKE_INTERVAL_MS = 3000;
    private static final MediaType ZIP = MediaType.parse("application/zip");
    private static final IKLogUploadManager sInstance = new IKLogUploadManager();

    private final Set<String> mPaths = new LinkedHashSet<>();
    private volatile LogUploadConfig mConfig;
    private SensorEventListener mShakeListener;
    private long mLastShake;

    public static IKLogUploadManager getInstance() {
        return sInstance;
    }

    public void init(LogUploadConfig config) {
        mConfig = config;
    }

    public void addPath(String path) {
        synchronized (mPaths) {
            mPaths.add(path);
        }
    }

    /**
     * Asks the status URL whether the server wants the logs, and uploads them if so.
     */
    public void queryFetchTask() {
        LogUploadConfig config = mConfig;
        if (config == null) {
            return;
        }
        new Thread(() -> {
            try {
                JSONObject status = call(new Request.Builder().url(withUser(config.getStatusQueryUrl(), config)).build());
                if (status.optBoolean("need_upload")) {
                    upload(null);
                }
            } catch (Exception e) {
                IKLog.w(TAG, "query fetch task failed: " + e);
            }
        }, TAG).start();
    }

    /**
     * Tells the result URL what the fetched logs showed (effectUrl).
     */
    public void confirmFetchResult(String effectUrl) {
        LogUploadConfig config = mConfig;
        if (config == null) {
            return;
        }
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject().put("biz", config.getBizName()).put("uid", config.getUid()).put("effect_url", effectUrl);
                call(new Request.Builder().url(config.getResultUpdateUrl())
                        .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build());
            } catch (Exception e) {
                IKLog.w(TAG, "confirm fetch result failed: " + e);
            }
        }, TAG).start();
    }

    /**
     * Uploads on a thread of its own; listener may be null.
     */
    public void upload(LogUploadListener listener) {
        LogUploadListener l = listener != null ? listener : new LogUploadListener() {
            @Override public void onFailure(int code, String message) { IKLog.w(TAG, "upload failed: " + message); }
            @Override public void onProgress(long total, long done) { }
            @Override public void onStart() { }
            @Override public void onSuccess(String url) { IKLog.i(TAG, "uploaded: " + url); }
        };
        LogUploadConfig config = mConfig;
        if (config == null) {
            l.onFailure(ERROR_NOT_INIT, "IKLogUploadManager is not initialized");
            return;
        }
        new Thread(() -> doUpload(config, l), TAG).start();
    }

    private void doUpload(LogUploadConfig config, LogUploadListener listener) {
        listener.onStart();
        File zip = null;
        try {
            zip = new File(config.getContext().getCacheDir(), "logs_" + System.currentTimeMillis() + ".zip");
            if (!zipPaths(zip)) {
                listener.onFailure(ERROR_NO_FILES, "no log files to upload");
                return;
            }
            JSONObject token = call(new Request.Builder().url(withUser(config.getTokenUrl(), config)).build());
            File file = zip;
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return ZIP;
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    byte[] buffer = new byte[8192];
                    long total = file.length();
                    long done = 0;
                    try (InputStream in = new FileInputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            sink.write(buffer, 0, n);
                            done += n;
                            listener.onProgress(total, done);
                        }
                    }
                }
            };
            JSONObject result = call(new Request.Builder().url(token.getString("upload_url"))
                    .header("Upload-Token", token.optString("token")).post(body).build());
            listener.onSuccess(result.optString("url"));
        } catch (ServerException e) {
            listener.onFailure(ERROR_SERVER, e.getMessage());
        } catch (Exception e) {
            listener.onFailure(ERROR_NETWORK, String.valueOf(e));
        } finally {
            if (zip != null) {
                zip.delete();
            }
        }
    }

    /** Zips every file under the added paths; false when there is none. */
    private boolean zipPaths(File zip) throws IOException {
        Set<String> paths;
        synchronized (mPaths) {
            paths = new LinkedHashSet<>(mPaths);
        }
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String path : paths) {
                File root = new File(path);
                count += addToZip(out, root, root.getName());
            }
        }
        return count > 0;
    }

    private static int addToZip(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            int count = 0;
            for (File child : children) {
                count += addToZip(out, child, name + "/" + child.getName());
            }
            return count;
        }
        if (!file.isFile()) {
            return 0;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            StreamUtil.copy(in, out);
        }
        out.closeEntry();
        return 1;
    }

    private static String withUser(String url, LogUploadConfig config) {
        return HttpUrl.get(url).newBuilder().addQueryParameter("biz", config.getBizName())
                .addQueryParameter("uid", config.getUid()).build().toString();
    }

    /** The JSON answer of a call; a non-zero dm_error is a ServerException. */
    private static JSONObject call(Request request) throws IOException {
        try (Response response = OkHttpClientManager.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerException("http " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("dm_error", -1) != 0) {
                throw new ServerException("dm_error " + json.opt("dm_error") + " " + json.optString("error_msg"));
            }
            return json;
        } catch (org.json.JSONException e) {
            throw new ServerException("bad answer: " + e.getMessage());
        }
    }

    private static final class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }

    /**
     * Uploads, reporting to listener, each time the device is shaken (at most once in
     * SHAKE_INTERVAL_MS).
     */
    public synchronized void registerShake(LogUploadListener listener) {
        unRegisterShake();
        LogUploadConfig config = mConfig;
        if (config == null) {
            listener.onFailure(ERROR_NOT_INIT, "IKLogUploadManager is not initialized");
            return;
        }
        SensorManager sensors = (SensorManager) config.getContext().getSystemService(Context.SENSOR_SERVICE);
        mShakeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                long now = System.currentTimeMillis();
                if (force > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL_MS) {
                    mLastShake = now;
                    upload(listener);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensors.registerListener(mShakeListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void unRegisterShake() {
        LogUploadConfig config = mConfig;
        if (mShakeListener != null && config != null) {
            ((SensorManager) config.getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mShakeListener);
        }
        mShakeListener = null;
    }
}
