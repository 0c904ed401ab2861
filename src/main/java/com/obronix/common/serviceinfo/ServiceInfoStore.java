/*
 * Keeps a service-info model, an md5 plus a list of keyed server URLs, in a memory field backed by
 * a string preference store written as JSON. Reads go through getCachedModel, which fills memory
 * from the disk string only when memory is empty. getMd5 and getUrl read that model and return ""
 * when nothing matches. update skips work when the md5 is unchanged; otherwise it merges the
 * incoming model over the cached one and writes memory and disk together.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.inke.base.track.utils.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoData;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import rx.functions.Func1;

public class ServiceInfoStore {

    public final PreferenceStore.StringStore mDiskCache;

    public ServiceInfoModel memCache = null;

    public ServiceInfoStore(PreferenceStore.StringStore store) {
        mDiskCache = store;
    }

    /**
     * Returns the first element the predicate accepts, in iteration order, or null when none does
     * or the collection is empty.
     */
    public static <T> T find(Collection<T> collection, Func1<T, Boolean> predicate) {
        for (T element : collection) {
            if (predicate.call(element)) {
                return element;
            }
        }
        return null;
    }

    private boolean isValid(ServiceInfoModel model) {
        if (model == null) {
            return false;
        }
        return model.data != null && !CollectionUtils.isEmpty(model.data.servers);
    }

    /**
     * When either side has no data the other is returned as is, which may be null. Otherwise
     * remote's md5 is kept and servers are joined by key: remote [a,b] with local [b,c] gives
     * [a,b,c], and remote's b wins.
     */
    private ServiceInfoModel merge(ServiceInfoModel local, ServiceInfoModel remote) {
        if (local == null || local.data == null) {
            return remote;
        }
        if (remote == null || remote.data == null) {
            return local;
        }
        ServiceInfoModel result;
        result = new ServiceInfoModel();
        result.data = new ServiceInfoData();
        result.data.md5 = remote.data.md5;
        // remote servers first, then local servers whose key is not already present
        result.data.servers = new ArrayList<>(remote.data.servers);
        if (!CollectionUtils.isEmpty(local.data.servers)) {
            for (ServerUrlModel model : local.data.servers) {
                if (find(result.data.servers,
                        element -> Objects.equals(element.key, model.key)) == null) {
                    result.data.servers.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Sets memory and disk together under the object's lock, so later getCachedModel calls return
     * this model without reading the disk string.
     */
    private synchronized void updateCache(ServiceInfoModel model) {
        memCache = model;
        mDiskCache.set(Parser.toJson(model));
    }

    public synchronized void clear() {
        memCache = null;
        mDiskCache.clear();
    }

    /**
     * Disk is read only while memCache is null, so after clear() the next call reloads from the
     * store.
     */
    public synchronized ServiceInfoModel getCachedModel() {
        if (memCache == null) {
            memCache = Parser.parse(mDiskCache.get());
        }
        return memCache;
    }

    public String getMd5() {
        ServiceInfoModel model;
        model = getCachedModel();
        return model != null && model.data != null ? model.data.md5 : "";
    }

    /**
     * Linear search by key, where the first match wins if keys repeat. A missing key triggers the
     * warning and yields "".
     */
    public String getUrl(final String key) {
        ServerUrlModel found;
        ServiceInfoModel model;
        model = getCachedModel();
        found = null;
        if (model != null && model.data != null) {
            found = find(model.data.servers, serverUrlModel ->
                    Objects.equals(serverUrlModel.key, key));
            Contract.warnIf(found == null,
                    "没有发现和key: %s 相关的ServiceInfo url配置", key);
        }

        return found != null ? found.url : "";
    }

    /**
     * Holding the lock across read, merge and write keeps two concurrent updates from both merging
     * against the same old model.
     */
    public synchronized void update(ServiceInfoModel model) {
        ServiceInfoModel oldModel;
        ServiceInfoModel newModel;
        oldModel = getCachedModel();
        if (oldModel != null && oldModel.data != null
                && Objects.equals(oldModel.data.md5, model.data.md5)) {
            // memory model is newest, do nothing.
        } else {
            newModel = this.merge(oldModel, model);
            updateCache(newModel);
        }
    }
}
