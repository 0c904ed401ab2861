package app.player.media.compat.extractor.wav;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

/**
 * One shared instance; the private constructor keeps INSTANCE the only one.
 */
public final class WavExtractorFactory implements ExtractorsFactory {

    public static final WavExtractorFactory INSTANCE = new WavExtractorFactory();

    private WavExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return WavExtractor.do__4();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
