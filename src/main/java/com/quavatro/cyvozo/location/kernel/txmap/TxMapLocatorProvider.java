/*
 * Exposes one shared TxMapLocator through the LocatorProvider interface, and AutoService registers
 * it as a service implementation so service loading can find it.
 */
package com.quavatro.cyvozo.location.kernel.txmap;

import androidx.annotation.Keep;

import com.google.auto.service.AutoService;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.kernel.LocatorProvider;
import com.quavatro.cyvozo.location.kernel.txmap.locator.TxMapLocator;

@Keep
@AutoService(LocatorProvider.class)
public class TxMapLocatorProvider implements LocatorProvider {

    /**
     * This is created once when the class loads, and every getLocator call returns this same
     * instance.
     */
    public static final Locator mLocator = new TxMapLocator();

    @Override
    public Locator getLocator() {
        return mLocator;
    }

}
