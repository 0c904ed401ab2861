package com.obronix.common.core.third;

/** The implementations the common service works through: service info, long connection, atom. */
public class ThirdLibFactory {
    private static final ThirdLibFactory INSTANCE = new ThirdLibFactory();

    private final ServiceInfoInterface mServiceInfo = new ServiceInfoImpl();
    private final ConnectionInterface mConnection = new DefaultConnectionImpl();
    private final AtomInterface mAtom = new AtomImpl();

    public static ThirdLibFactory getInstance() {
        return INSTANCE;
    }

    public ServiceInfoInterface getServiceInfoInterface() {
        return mServiceInfo;
    }

    public ConnectionInterface getConnectionInterface() {
        return mConnection;
    }

    public AtomInterface getAtomInterface() {
        return mAtom;
    }
}
