// Stand-in for the RongCloud push SDK's config: the OPPO credentials the tree reads.
package io.rong.push.pushconfig;

public class PushConfig {
    private final String oppoAppKey;
    private final String oppoAppSecret;

    public PushConfig(String oppoAppKey, String oppoAppSecret) {
        this.oppoAppKey = oppoAppKey;
        this.oppoAppSecret = oppoAppSecret;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }
}
