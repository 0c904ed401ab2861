/*
 * Singleton ExtractorsFactory that returns the array from FragmentedMp4Extractor.do__4 when asked
 * with no arguments. The Uri-and-headers overload is sent to ExtractorsFactoryDefaults, with this
 * factory passed along.
 */
package app.player.media.compat.extractor.mp4;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;

import app.player.media.compat.extractor.ExtractorsFactoryDefaults;

import java.util.List;
import java.util.Map;

public final class FragmentedMp4ExtractorFactory implements ExtractorsFactory {

    /**
     * Shared stateless instance, and the private constructor keeps it the only one in this class.
     */
    public static final FragmentedMp4ExtractorFactory INSTANCE = new FragmentedMp4ExtractorFactory();

    private FragmentedMp4ExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return FragmentedMp4Extractor.do__4();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
