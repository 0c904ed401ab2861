// Stand-in for the RongCloud push SDK's vendor channel names.
package io.rong.push;

public enum PushType {
    HUAWEI("HW"), XIAOMI("MI"), OPPO("OPPO"), VIVO("VIVO"), HONOR("HONOR");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
