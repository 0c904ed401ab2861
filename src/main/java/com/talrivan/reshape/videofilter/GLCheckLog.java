package com.talrivan.reshape.videofilter;

import android.opengl.GLES20;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Logs the GL errors pending on the current thread's context, tagged with where the check ran.
 */
public class GLCheckLog {

    public static void checkGLES2WithBuglyLog(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            IKLog.e("美颜_Beauty", op + ": glError 0x" + Integer.toHexString(error), new Object[0]);
        }
    }
}
