package cn.zenbedex.android.device;

import android.text.TextUtils;

import cn.zenbedex.android.common.MapCallback;
import cn.zenbedex.android.security.config.SettingsStore;

import java.util.List;
import java.util.Map;

/**
 * 设置参数处理回调
 */
public final class ConfigParser implements MapCallback {
    @Override
    public void handle(Map store) {
        if (store != null) {

            try {
                // A value of another type, or a null entry, throws and is silently ignored, which
                // stops all later entries.
                List<String> config = (List<String>) store.get(ReadResult.decode("341142482c642c602e6c", 81));
                if (config != null && config.size() > 0) {
                    int len = config.size();
                    for (int i = 0; i < len; i++) {
                        String cfg = config.get(i);
                        if (cfg.contains(ReadResult.decode("3f6b496630", 29))) {

                            String[] parts = cfg.split(ReadResult.decode("5c", 16));
                            for (String s : parts) {
                                if (s.startsWith(ReadResult.decode("3f16491b", 96))) {
                                    // Drops the first five characters of the matched part.
                                    String jsonString = s.substring(5, s.length());
                                    if (!TextUtils.isEmpty(jsonString)) {
                                        SettingsStore.getInstance().update(jsonString);
                                        // Only leaves the inner loop, so later config entries may
                                        // update the settings again.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }


}
