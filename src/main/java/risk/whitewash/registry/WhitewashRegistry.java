/*
 * Discovers whitewash service plugins with ServiceLoader and keeps one service per concrete class.
 * Each loadServices call asks every provider for its service. When that class is already
 * registered, a warning (sent under the verification log tag) records whether it is the same
 * object, and then the new instance is stored, so the latest one wins.
 */
package risk.whitewash.registry;

import android.content.Context;

import com.wellara.ikrisk.whitewashing.abstraction.WhitewashServiceExtension;
import com.quavatro.cyvozo.logger.IKLog;

import risk.verification.log.VerificationLog;
import app.sdk.init.whitewash.api.WhitewashService;

import java.util.HashMap;
import java.util.ServiceLoader;

/** @noinspection rawtypes */
public class WhitewashRegistry {

    public final HashMap<Class<?>, WhitewashService> services = new HashMap();

    /**
     * Returns a shallow copy, so callers iterating it are not affected by later loads into the
     * map.
     */
    public HashMap<Class<?>, WhitewashService> getServices() {
        return new HashMap(services);
    }

    @SuppressWarnings("unchecked")
    public void loadServices(Context context) {
        ServiceLoader<WhitewashServiceExtension> loader = ServiceLoader.load(WhitewashServiceExtension.class);
        for (WhitewashServiceExtension extension : loader) {
            if (extension == null) {
                continue;
            }
            WhitewashService service = extension.getWhitewashService(context);

            if (services.containsKey(service.getClass())) {
                VerificationLog.warn(String.format("%s 重复加载, 对象是否相同: %s",
                        service.getName(),
                        service == services.get(service.getClass())
                    )
                );
            }
            services.put(service.getClass(), service);
            IKLog.i("WhitewashManager", String.format("已加载 %s 插件", service.getName()));
        }
    }
}
