// Stand-in for the RongCloud push SDK's processor table: the processor set for each vendor.
package io.rong.push.pushconfig;

import java.util.EnumMap;
import java.util.Map;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;

public class PushFactory {
    public static final Map<PushType, IPush> sProcessors = new EnumMap<>(PushType.class);

    public static void setPushProcessor(PushType type, IPush processor) {
        sProcessors.put(type, processor);
    }
}
