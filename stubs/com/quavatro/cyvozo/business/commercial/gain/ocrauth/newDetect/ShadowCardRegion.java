package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the vendor's native ID-card detector (libCardRegion, CardRegion's native methods):
 * a Robolectric shadow, registered in robolectric.properties. A card is the box of the pixels
 * brighter than halfway from the frame's mean to its brightest (Y plane of the NV21 frame); it is
 * framed when the box covers a fifth of the frame, and sure when bright pixels fill nine tenths of
 * the box. As the caller passes them, w and h are the screen's sizes: the landscape camera frame is
 * h wide and w high and is turned a quarter clockwise for the portrait screen (corners and picture).
 */
@Implements(CardRegion.class)
public class ShadowCardRegion {

    private static byte[] picture;

    @Implementation
    protected static int nativeInit(int w, int h, int stride, int border, int picMin) {
        picture = null;
        return 0;
    }

    @Implementation
    protected static DetectInfo nativeDetect(byte[] data, int w, int h) {
        int[] box = find(data, h, w);
        if (box == null) {
            return null;
        }
        int boxArea = (box[2] - box[0] + 1) * (box[3] - box[1] + 1);
        DetectInfo info = new DetectInfo();
        info.status = boxArea * 5 >= w * h ? 0 : 1;
        info.confidence = info.status == 0 && box[4] * 10 >= boxArea * 9;
        int[] corners = corners(box, w);
        info.points = new MyPoint[4];
        for (int i = 0; i < 4; i++) {
            info.points[i] = new MyPoint();
            info.points[i].x = corners[2 * i];
            info.points[i].y = corners[2 * i + 1];
        }
        if (info.confidence) {
            picture = bmp(data, h, w, box);
        }
        return info;
    }

    @Implementation
    protected static byte[] nativeGetPicBMP() {
        return picture;
    }

    /** The card's corners, as nativeDetect gives them, scaled from the w x h screen to dw x dh. */
    @Implementation
    protected static int[] nativeGetRect(byte[] data, int w, int h, int dw, int dh) {
        int[] box = find(data, h, w);
        if (box == null) {
            return null;
        }
        int[] corners = corners(box, w);
        for (int i = 0; i < 8; i += 2) {
            corners[i] = corners[i] * dw / w;
            corners[i + 1] = corners[i + 1] * dh / h;
        }
        return corners;
    }

    @Implementation
    protected static void nativeDestroy() {
        picture = null;
    }

    /** {left, top, right, bottom, bright pixel count} in the frame, or null when nothing stands out. */
    private static int[] find(byte[] data, int width, int height) {
        int n = width * height;
        if (data == null || n <= 0 || data.length < n) {
            return null;
        }
        long sum = 0;
        int min = 255;
        int max = 0;
        for (int i = 0; i < n; i++) {
            int y = data[i] & 0xff;
            sum += y;
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        int mean = (int) (sum / n);
        // A frame without contrast (one tone, or only noise) shows no card.
        if (max - min < 64) {
            return null;
        }
        int threshold = (mean + max) / 2;
        int[] box = {width, height, -1, -1, 0};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((data[y * width + x] & 0xff) > threshold) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                    box[4]++;
                }
            }
        }
        return box[4] == 0 ? null : box;
    }

    /** The box's corners on the portrait screen (frame height w), clockwise from top left: x0,y0 .. x3,y3. */
    private static int[] corners(int[] box, int w) {
        int left = w - 1 - box[3];
        int right = w - 1 - box[1];
        return new int[] {left, box[0], right, box[0], right, box[2], left, box[2]};
    }

    /** The box turned a quarter clockwise, in colour (NV21's V,U pairs follow the Y plane), as a 24-bit BMP. */
    private static byte[] bmp(byte[] data, int width, int height, int[] box) {
        int pw = box[3] - box[1] + 1;
        int ph = box[2] - box[0] + 1;
        int rowBytes = (pw * 3 + 3) & ~3;
        int size = 54 + rowBytes * ph;
        boolean colour = data.length >= width * height * 3 / 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        out.write('B');
        out.write('M');
        int32(out, size);
        int32(out, 0);
        int32(out, 54);
        int32(out, 40);
        int32(out, pw);
        int32(out, ph);
        int32(out, 1 | 24 << 16);
        int32(out, 0);
        int32(out, rowBytes * ph);
        int32(out, 2835);
        int32(out, 2835);
        int32(out, 0);
        int32(out, 0);
        // BMP rows run bottom-up; picture (px, py) is frame (box left + py, box bottom - px).
        for (int py = ph - 1; py >= 0; py--) {
            int fx = box[0] + py;
            for (int px = 0; px < pw; px++) {
                int fy = box[3] - px;
                int y = data[fy * width + fx] & 0xff;
                int v = 0;
                int u = 0;
                if (colour) {
                    int uv = width * height + (fy / 2) * width + (fx & ~1);
                    v = (data[uv] & 0xff) - 128;
                    u = (data[uv + 1] & 0xff) - 128;
                }
                out.write(clamp(y + 1.772f * u));
                out.write(clamp(y - 0.344f * u - 0.714f * v));
                out.write(clamp(y + 1.402f * v));
            }
            for (int pad = pw * 3; pad < rowBytes; pad++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
