/*
 * Guava Function singleton that casts its input to Track, passes it to Mp4Extractor.do__4, and
 * returns the same Track instance it received.
 */
package app.player.media.compat.extractor.mp4;

import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

public final class Mp4TrackFunction implements Function {

    public static final Mp4TrackFunction INSTANCE = new Mp4TrackFunction();

    private Mp4TrackFunction() {
    }

    @Override
    public final Object apply(Object obj) {
        // An input that is not a Track fails here with ClassCastException.
        Track track = (Track) obj;
        Mp4Extractor.do__4(track);
        return track;
    }
}
