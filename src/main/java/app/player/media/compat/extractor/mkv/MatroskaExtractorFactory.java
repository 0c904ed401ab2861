/*
 * Singleton ExtractorsFactory that returns the array from MatroskaExtractor.do__4 when asked with
 * no arguments. The Uri-and-headers overload is sent to ExtractorsFactoryDefaults, with this
 * factory passed along.
 */
package app.player.media.compat.extractor.mkv;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

public final class MatroskaExtractorFactory implements ExtractorsFactory {

    /**
     * Shared stateless instance, and the private constructor keeps it the only one.
     */
    public static final MatroskaExtractorFactory INSTANCE = new MatroskaExtractorFactory();

    private MatroskaExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return MatroskaExtractor.do__4();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
