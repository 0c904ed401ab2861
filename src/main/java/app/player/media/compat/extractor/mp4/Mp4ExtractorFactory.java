/*
 * Singleton ExtractorsFactory that returns the array from Mp4Extractor.if__3 when asked with no
 * arguments. The Uri-and-headers overload is sent to ExtractorsFactoryDefaults, with this factory
 * passed along.
 */
package app.player.media.compat.extractor.mp4;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

public final class Mp4ExtractorFactory implements ExtractorsFactory {

    public static final Mp4ExtractorFactory INSTANCE = new Mp4ExtractorFactory();

    private Mp4ExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // This factory calls if__3, whereas the other extractor factories here call do__4.
        return Mp4Extractor.if__3();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
