/*
 * Contract for OAID sources: init probes availability, isSupported confirms it, getOaid returns
 * the identifier.
 */
package else_.null_.do_.oaid;

import android.content.Context;

/**
 * OAID 接口
 */
public interface IdSupplier {

    String getOaid(Context context);

    boolean isSupported(Context context);

    boolean init(Context context);

}
