// Stand-in for the RongCloud push SDK's processor table: nothing here reads the processors, so none is kept.
package io.rong.push.pushconfig;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;

public class PushFactory {
    public static void setPushProcessor(PushType type, IPush processor) {
    }
}
