/*
 * Provider around one AtomServiceImpl. getImpl hands the stored instance to
 * AtomComponent.asAtomService, then returns the stored instance itself rather than anything from
 * that call.
 */
package app.service.atom;

import com.obronix.common.atom.AtomComponent;
import com.obronix.common.atom.impl.AtomServiceImpl;

import app.sdk.lifecycle.provider.Provider;

public final class AtomServiceHolder implements Provider {
    public final AtomServiceImpl service;

    public AtomServiceHolder(AtomServiceImpl atomServiceImpl) {
        this.service = atomServiceImpl;
    }

    @Override
    public final Object getImpl() {
        AtomServiceImpl atomServiceImpl = this.service;
        AtomComponent.asAtomService(atomServiceImpl);
        return atomServiceImpl;
    }
}
