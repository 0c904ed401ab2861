package channel.reader.util.core;

import android.content.Context;

import com.quavatro.cyvozo.atom.meta.ChannelInfo;

/**
 * Reads the channel written into the installed APK's signing block (null when there is none).
 */
public class ChannelReader {

    public static String readChannel(Context context) {
        return ChannelInfo.readChannelV2(context.getApplicationInfo().sourceDir, ChannelInfo.CHANNEL_BLOCK_ID);
    }
}
