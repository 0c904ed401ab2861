/*
 * Reads the first byte of a buffer and turns it into a readable profile name for logging or
 * display.
 */
package app.media.transcoder.internal;

import java.nio.ByteBuffer;

public class AvcProfiles {

    private static final int PROFILE_BASELINE = (byte) 0x42;
    private static final int PROFILE_HIGH = (byte) 0x64;
    private static final int PROFILE_EXTENDED = (byte) 0x58;
    private static final int PROFILE_MAIN = (byte) 0x4D;

    public static byte readProfileByte(ByteBuffer buffer) {
        // Absolute get at index 0, so the buffer's position is left unchanged.
        return buffer.get(0);
    }

    public static String profileName(byte profile) {
        switch (profile) {
            case PROFILE_BASELINE:
                return "Baseline Profile";
            case PROFILE_HIGH:
                return "High Profile";
            case PROFILE_EXTENDED:
                return "Extended Profile";
            case PROFILE_MAIN:
                return "Main Profile";
            default:
                // Falls back to the signed byte value, so byte 0x80 prints as -128.
                return "Unknown Profile (" + ((int) profile) + ")";
        }
    }
}
