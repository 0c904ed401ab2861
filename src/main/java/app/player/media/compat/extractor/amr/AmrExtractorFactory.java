/*
 * Singleton ExtractorsFactory that returns the array from AmrExtractor.do__4 when asked with no
 * arguments. The Uri-and-headers overload is sent to ExtractorsFactoryDefaults, with this factory
 * passed along.
 */
package app.player.media.compat.extractor.amr;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

public final class AmrExtractorFactory implements ExtractorsFactory {

    /**
     * Shared stateless instance, and the private constructor keeps it the only one.
     */
    public static final AmrExtractorFactory INSTANCE = new AmrExtractorFactory();

    private AmrExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return AmrExtractor.do__4();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
