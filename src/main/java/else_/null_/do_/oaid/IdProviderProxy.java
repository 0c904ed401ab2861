/*
 * Wraps a binder as a client for a remote service named by an interface descriptor and makes one
 * string-returning call on it. asInterface reuses a local object of this type when the binder
 * lives in this process, and otherwise builds a new wrapper. callForString writes the descriptor
 * token and then only the non-empty string arguments, sends the transaction, and reads back one
 * string. It returns an empty string on any failure.
 */
package else_.null_.do_.oaid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

public class IdProviderProxy implements IInterface {
    public IBinder binder;
    public String descriptor;

    public IdProviderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public static IdProviderProxy asInterface(IBinder binder, String descriptor) {
        // A null binder gives a null proxy, so callers must check before calling callForString.
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(descriptor);
        if (iInterface instanceof IdProviderProxy) {
            return (IdProviderProxy) iInterface;
        }
        return new IdProviderProxy(binder, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public String callForString(String packageName, String signHash, String actionName, int transactionCode) {

        Parcel parcel = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(descriptor);
            // Empty arguments are left out rather than written as empty strings; for example,
            // passing only a package name sends the token followed by one string.
            if (!TextUtils.isEmpty(packageName)) {
                parcel.writeString(packageName);
            }
            if (!TextUtils.isEmpty(signHash)) {
                parcel.writeString(signHash);
            }
            if (!TextUtils.isEmpty(actionName)) {
                parcel.writeString(actionName);
            }
            binder.transact(transactionCode, parcel, parcelReply, 0);
            // Rethrows an exception that the remote side wrote into the reply; the catch below
            // then turns it into "".
            parcelReply.readException();
            String result = parcelReply.readString();
            parcel.recycle();
            parcelReply.recycle();
            return result;
        } catch (Throwable e) {
            // Both parcels are recycled on the failure path too, and any error from recycling is
            // swallowed so that "" is still returned.
            try {
                parcel.recycle();
                parcelReply.recycle();
            } catch (Exception e1) {
            }
            return "";
        }
    }
}
