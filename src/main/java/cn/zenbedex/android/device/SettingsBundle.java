package cn.zenbedex.android.device;

import java.io.Serializable;

public class SettingsBundle implements Serializable {
    public Object value = null;
    public String text = "";
    public boolean flag = false;
    public int code;

    /**
     * Leaves value null; a null bundle throws.
     */
    public static SettingsBundle copyWithoutValue(SettingsBundle bundle) {
        SettingsBundle accumulator = new SettingsBundle();
        accumulator.text = bundle.text;
        accumulator.flag = bundle.flag;
        accumulator.code = bundle.code;
        return accumulator;
    }

    public static SettingsBundle copy(SettingsBundle from) {
        SettingsBundle bundle = SettingsBundle.copyWithoutValue(from);
        // Shares the same value object rather than copying it.
        bundle.value = from.value;
        return bundle;
    }
}
