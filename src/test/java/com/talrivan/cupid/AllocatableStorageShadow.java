package com.talrivan.cupid;

import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.UUID;

/** Robolectric's StorageManager knows no volume for a path; this one answers with the disk's free space. */
@Implements(StorageManager.class)
public class AllocatableStorageShadow extends ShadowStorageManager {

    @Implementation
    protected UUID getUuidForPath(File path) {
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID uuid) {
        return new File("/").getUsableSpace();
    }
}
