/*
 * Wraps native AI voice changer instances, each identified by an integer index from the JNI layer,
 * and keeps a static map from each wrapper made by createAIVoiceChanger to its index and event
 * handler. Creation registers the wrapper in that map. Destruction clears the handler, releases
 * the native instance and removes the entry. Instance methods pass their own index with each call
 * to the JNI layer.
 */
package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.ZegoAIVoiceChanger;
import im.zego.zegoexpress.callback.IZegoAIVoiceChangerEventHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZegoAIVoiceChangerInternalImpl extends ZegoAIVoiceChanger {
    public int index;
    /**
     * Bound to the main thread's looper and created once when the class loads.
     */
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());
    public static class IndexAndHandler {
        public int index;
        public IZegoAIVoiceChangerEventHandler eventHandler;
        public IndexAndHandler(int index) {
            this.index = index;
        }
    }
    /**
     * The key is the wrapper object itself, so any lookup needs the same wrapper that
     * createAIVoiceChanger returned.
     */
    public static ConcurrentHashMap<ZegoAIVoiceChanger, IndexAndHandler> aiVoiceChangerToIndexAndHandler = new ConcurrentHashMap<>();

    public ZegoAIVoiceChangerInternalImpl(int index) {
        this.index = index;
    }

    public static ZegoAIVoiceChanger createAIVoiceChanger() {
        int index = ZegoAIVoiceChangerJniAPI.createAIVoiceChangerJni();
        // A negative index means native creation failed, so nothing is registered and null is
        // returned.
        if (index >= 0) {
            ZegoAIVoiceChangerInternalImpl aiVoiceChanger = new ZegoAIVoiceChangerInternalImpl(index);
            IndexAndHandler indexAndHandler = new IndexAndHandler(index);
            aiVoiceChangerToIndexAndHandler.put(aiVoiceChanger, indexAndHandler);
            return aiVoiceChanger;
        } else {
            return null;
        }
    }

    public static void destroyAIVoiceChanger(ZegoAIVoiceChanger aivoiceChanger) {
        Iterator<Map.Entry<ZegoAIVoiceChanger, IndexAndHandler>> iter = aiVoiceChangerToIndexAndHandler.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ZegoAIVoiceChanger, IndexAndHandler> entry = iter.next();
            // Uses reference equality, so only the exact registered instance matches; a null or
            // unknown argument leaves the map and native side untouched.
            if (entry.getKey() == aivoiceChanger) {
                // The handler is dropped before the native instance is released.
                entry.getValue().eventHandler = null;
                ZegoAIVoiceChangerJniAPI.destroyAIVoiceChangerJni(entry.getValue().index);
                iter.remove();
                break;
            }
        }
    }


    public static void destroyAllAIVoiceChangerInstance() {
        Iterator<Map.Entry<ZegoAIVoiceChanger, IndexAndHandler>> iter = aiVoiceChangerToIndexAndHandler.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ZegoAIVoiceChanger, IndexAndHandler> entry = iter.next();
            entry.getValue().eventHandler = null;
            ZegoAIVoiceChangerJniAPI.destroyAIVoiceChangerJni(entry.getValue().index);
            // Each entry is removed through the iterator, so the map is empty once the loop ends.
            iter.remove();
        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void initEngine() {
        ZegoAIVoiceChangerJniAPI.initEngineJni(index);
    }

    @Override
    public void update() {
        ZegoAIVoiceChangerJniAPI.updateJni(index);
    }

    @Override
    public void getSpeakerList() {
        ZegoAIVoiceChangerJniAPI.getSpeakerListJni(index);
    }

    @Override
    public void setSpeaker(int speakerId) {
        ZegoAIVoiceChangerJniAPI.setSpeakerJni(index, speakerId);
    }


    @Override
    public void setEventHandler(IZegoAIVoiceChangerEventHandler eventHandler) {
        IndexAndHandler indexAndHandler = aiVoiceChangerToIndexAndHandler.get(this);
        // No entry exists once the wrapper is destroyed, so a handler set afterwards is ignored.
        if (indexAndHandler != null) {
            indexAndHandler.eventHandler = eventHandler;
        }
    }
}
