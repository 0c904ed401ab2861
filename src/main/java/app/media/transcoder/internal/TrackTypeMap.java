/*
 * Keeps one value per TrackType in a HashMap. The setters all go through put, and the has methods
 * test only whether a key exists.
 */
package app.media.transcoder.internal;

import com.otaliastudios.transcoder.engine.TrackType;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple map for two track types.
 * @param <T> type of value.
 */
public class TrackTypeMap<T> {

    public Map<TrackType, T> values = new HashMap<>();

    public TrackTypeMap() {}

    /**
     * Both keys are always stored, even for null arguments, so hasAudio and hasVideo return true
     * after this constructor.
     */
    public TrackTypeMap(T video, T audio) {
        put(TrackType.AUDIO, audio);
        put(TrackType.VIDEO, video);
    }

    public void put(TrackType type, T value) {
        values.put(type, value);
    }

    public void setVideo(T video) {
        put(TrackType.VIDEO, video);
    }

    public void setAudio(T audio) {
        put(TrackType.AUDIO, audio);
    }

    public boolean hasAudio() {
        return hasTrack(TrackType.AUDIO);
    }

    public boolean hasVideo() {
        return hasTrack(TrackType.VIDEO);
    }

    public boolean hasTrack(TrackType type) {
        return values.containsKey(type);
    }

    /**
     * Returns null both for an absent key and for a stored null. getOrNull behaves the same way.
     */
    public T get(TrackType type) {
        return values.get(type);
    }

    public T getOrNull(TrackType type) {
        return values.get(type);
    }

    public T getAudio() {
        return get(TrackType.AUDIO);
    }

    public T getVideo() {
        return get(TrackType.VIDEO);
    }
}
