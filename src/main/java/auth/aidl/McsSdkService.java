/*
 * Binder interface with one call that sends a Bundle across processes, plus the client side.
 * asInterface returns the local object when the binder lives in this process, or else wraps it in
 * a Proxy that marshals the call into a transaction.
 */
package auth.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface McsSdkService extends IInterface {
    void sendBundle(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements McsSdkService {
        public static McsSdkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.mcs.aidl.IMcsSdkService");
            if (local != null && local instanceof McsSdkService) {
                return (McsSdkService) local;
            }
            return new Proxy(binder);
        }

        public static McsSdkService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * 通过 binder 转发调用的客户端代理
         */
        public static class Proxy implements McsSdkService {
            /**
             * Static fallback used when a transaction is not handled; it stays null unless
             * something assigns it.
             */
            public static McsSdkService sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendBundle(Bundle data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.mcs.aidl.IMcsSdkService");
                    if (data != null) {
                        // The 1 or 0 flag written first lets the receiving side tell a null Bundle
                        // from a present one before it reads any Bundle data.
                        request.writeInt(1);
                        data.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // 远端未处理时交给默认实现
                    if (!mRemote.transact(1, request, reply, 0) && McsSdkService.Stub.getDefaultImpl() != null) {
                        McsSdkService.Stub.getDefaultImpl().sendBundle(data);
                        return;
                    }
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool, so they go back to it even when the call
                    // throws.
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
