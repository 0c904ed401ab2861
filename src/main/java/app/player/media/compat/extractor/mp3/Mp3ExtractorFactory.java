/*
 * Singleton ExtractorsFactory that returns the array from Mp3Extractor.do__4 when asked with no
 * arguments. The Uri-and-headers overload is sent to ExtractorsFactoryDefaults, with this factory
 * passed along.
 */
package app.player.media.compat.extractor.mp3;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

public final class Mp3ExtractorFactory implements ExtractorsFactory {

    /**
     * Shared stateless instance, and the private constructor keeps it the only one.
     */
    public static final Mp3ExtractorFactory INSTANCE = new Mp3ExtractorFactory();

    private Mp3ExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return Mp3Extractor.do__4();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
