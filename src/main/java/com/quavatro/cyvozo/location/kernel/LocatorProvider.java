/*
 * Supplies a Locator kernel; ThirdPartyLocatorLoader finds implementations through ServiceLoader.
 */
package com.quavatro.cyvozo.location.kernel;

import androidx.annotation.Keep;

@Keep
public interface LocatorProvider {

    Locator getLocator();

}
