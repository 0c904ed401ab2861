/*
 * Static fallbacks for Metadata.Entry operations. populateMediaMetadata leaves the builder
 * untouched, and both wrapped-metadata getters return null for every entry, so callers must handle
 * a null result.
 */
package app.player.media.compat.metadata;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataEntryDefaults {
    public static void populateMediaMetadata(Metadata.Entry metadataEntry, MediaMetadata.Builder builder) {
    }

    public static byte[] getWrappedMetadataBytes(Metadata.Entry metadataEntry) {
        return null;
    }

    public static Format getWrappedMetadataFormat(Metadata.Entry metadataEntry) {
        return null;
    }
}
