/*
 * Discovers Locator kernels through ServiceLoader and keeps one instance per kernel class in a
 * static map shared by every caller.
 */
package com.quavatro.cyvozo.location.kernel.thirdparty;

import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.kernel.LocatorProvider;
import com.quavatro.cyvozo.location.kernel.system.SystemLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ServiceLoader;

public class ThirdPartyLocatorLoader {

    // Loaded locators keyed by their class, so each kernel is kept once
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    public final static HashMap<Object, Locator> mLocator = new HashMap<>(1);

    /**
     * Skips any kernel named as the system locator, and a class already stored keeps its first
     * instance. The returned list holds every stored kernel, including those found by earlier
     * calls, in HashMap order rather than discovery order.
     */
    public static ArrayList<Locator> loadLocators() {
        ServiceLoader<LocatorProvider> providers = ServiceLoader.load(LocatorProvider.class);
        for (LocatorProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            Locator locator = provider.getLocator();
            if (SystemLocator.NAME.equals(locator.getName())) {
                continue;
            }
            Class<? extends Locator> clazz = locator.getClass();
            if (mLocator.get(clazz) == null) {
                mLocator.put(clazz, locator);
            }
        }
        return new ArrayList<>(mLocator.values());
    }

}
