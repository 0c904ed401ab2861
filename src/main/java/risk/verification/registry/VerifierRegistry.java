/*
 * Discovers verifier plugins with ServiceLoader and keeps one verifier per concrete class, keyed
 * by that class. Each loadVerifiers call asks every provider for a verifier. If that class is
 * already present, a warning records whether it is the same object, and the newer instance then
 * replaces the old one.
 */
package risk.verification.registry;

import android.content.Context;

import com.wellara.ikrisk.verification.abstraction.VerifierExtension;

import risk.verification.Verifier;
import risk.verification.log.VerificationLog;

import java.util.HashMap;
import java.util.ServiceLoader;

/** @noinspection rawtypes */
public class VerifierRegistry {

    /**
     * Keyed by the verifier's runtime class, so two distinct instances of one class cannot both be
     * kept.
     */
    public final HashMap<Class<?>, Verifier> verifiers = new HashMap();

    public HashMap<Class<?>, Verifier> getVerifiers() {
        return new HashMap(verifiers);
    }

    /** @noinspection unchecked */
    public void loadVerifiers(Context context) {
        // 使用 getClass() + containsKey 即可判重
        ServiceLoader<VerifierExtension> loader = ServiceLoader.load(VerifierExtension.class);
        for (VerifierExtension extension : loader) {
            // 把 META-INF/services 中所有内容都进行加载
            if (extension == null) {
                continue;
            }
            Verifier verifier = extension.getVerifierInstance(context);

            if (verifiers.containsKey(verifier.getClass())) {
                VerificationLog.warn(String.format("%s 重复加载, 对象是否相同: %s",
                        verifier.getName(),
                        verifier == verifiers.get(verifier.getClass())
                    )
                );
            }
            verifiers.put(verifier.getClass(), verifier);
            VerificationLog.info(String.format("已加载 %s 插件", verifier.getName()));
        }
    }
}
