/*
 * Defers a location reading until called, exposing it through two paths: a typed Integer from
 * parse and an untyped Object from get.
 */
package cn.zenbedex.android.device.info;

import android.content.Context;
import android.location.LocationManager;

import cn.zenbedex.android.device.info.supplier.ThrowingSupplier;

public final class ParseSlot implements ThrowingSupplier {

    public final LocationManager locationManager;
    public Context context;

    public ParseSlot(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public static ParseSlot create(Context context, LocationManager locationManager) {
        return new ParseSlot(context, locationManager);
    }

    /**
     * Each call reads afresh through InfoReader.readLocation, and the context field is mutable.
     */
    public Integer parse() {
        return InfoReader.readLocation(context, locationManager);
    }

    @Override
    public Object get() throws Throwable {
        return parse();
    }
}
