/*
 * Helpers for GL texture setup. createTexture allocates a zeroed buffer of four bytes per pixel,
 * creates one texture with fixed filter and wrap parameters, uploads the buffer and then unbinds.
 * The float-buffer helpers build direct, native-order buffers for coordinate data.
 */
package app.graphics.gl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureUtils {
    /**
     * Four (u,v) pairs shared by every caller; since the array is public and mutable, changes
     * reach later createDefaultTexCoordBuffer calls but not buffers already built, because put
     * copies the values.
     */
    public static float[] texCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    public static int createTexture(int width, int height) {
        // Four bytes per pixel, so 256x256 gives 262144 bytes, and a direct buffer starts
        // zero-filled. Very large sizes overflow int and give a wrong or negative capacity.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height * 4);
        FloatBuffer buffer = byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(0.0f);
        ((Buffer) buffer).position(0);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(3553, textures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, buffer);
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }

    // The arguments are not used; the returned buffer is always empty.
    public static FloatBuffer createEmptyFloatBuffer(float left, float top, float right, float bottom) {
        return createFloatBuffer(new float[0]);
    }

    public static FloatBuffer createDefaultTexCoordBuffer() {
        return createFloatBuffer(texCoords);
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position goes back to 0 so a reader starts at the first value, not past the end.
        buffer.put(values).position(0);
        return buffer;
    }
}
