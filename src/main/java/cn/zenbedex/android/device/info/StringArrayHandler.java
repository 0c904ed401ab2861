package cn.zenbedex.android.device.info;

import cn.zenbedex.android.device.util.CollectionUtil;
import cn.zenbedex.android.shell.inter.InvokeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class StringArrayHandler implements InvokeHandler {

    public final String[] values;

    public StringArrayHandler(String[] values) {
        this.values = values;
    }

    @Override
    public Object invoke() {
        return toMap();
    }

    /**
     * @return A map built from the values.
     */
    public Map toMap() {
        // Copies values in their original order. A null array makes Collections.addAll throw
        // NullPointerException.
        ArrayList dataList = new ArrayList<>();
        Collections.addAll(dataList,values);
        // Both labels are decoded on every call, and the list is passed to CollectionUtil.toMap as
        // built.
        return CollectionUtil.toMap(StringDecoder.decode("6c1d2d00214c6d5f68436f4b66", 126), dataList,
                StringDecoder.decode("79", 9));
    }
}
