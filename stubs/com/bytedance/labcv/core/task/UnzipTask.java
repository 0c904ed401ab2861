// Stand-in for the BytePlus effect SDK demo core's resource unpacking task (vendor SDK): copies
// the named asset folders to the resource path on a worker thread and reports on the main looper.
package com.bytedance.labcv.core.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.labcv.core.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipTask {
    public interface IUnzipViewCallback {
        Context getContext();

        void onStartTask();

        void onEndTask(boolean result);
    }

    private final IUnzipViewCallback callback;

    public UnzipTask(IUnzipViewCallback callback) {
        this.callback = callback;
    }

    public void execute(String... folders) {
        callback.onStartTask();
        Context context = callback.getContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = true;
            for (String folder : folders) {
                ok &= copy(context, folder, new File(Config.getResourcePath(context)).getParentFile());
            }
            boolean result = ok;
            main.post(() -> callback.onEndTask(result));
        }).start();
    }

    private static boolean copy(Context context, String asset, File dir) {
        try {
            String[] children = context.getAssets().list(asset);
            if (children == null || children.length == 0) {
                try (InputStream in = context.getAssets().open(asset);
                     OutputStream out = new FileOutputStream(new File(dir, asset))) {
                    in.transferTo(out);
                }
                return true;
            }
            new File(dir, asset).mkdirs();
            boolean ok = true;
            for (String child : children) {
                ok &= copy(context, asset + "/" + child, dir);
            }
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}
