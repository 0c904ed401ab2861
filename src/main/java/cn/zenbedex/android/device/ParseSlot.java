package cn.zenbedex.android.device;

import android.content.Context;
import android.text.TextUtils;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ParseSlot implements ThrowingSupplier {
    public static ParseSlot DEFAULT = new ParseSlot();

    public Context context;
    public static String text;

    public ParseSlot() {
    }

    public ParseSlot(Context context) {
        this.context = context;
    }

    public static ParseSlot create(Context context) {
        return new ParseSlot(context);
    }

    /**
     * text is static, so setting it changes what every instance returns; the DEFAULT returned here
     * has no context.
     */
    public static ParseSlot setText(String text_) {
        text = text_;
        return DEFAULT;
    }

    @Override
    public Object get() {
        // Without a preset text the value is read through the context
        if (TextUtils.isEmpty(text)) {
            // Null and empty text both end up here; for DEFAULT the context passed on is null.
            return DeviceInfoCollector.loadSlot(context);
        } else {
            return text;
        }
    }
}
