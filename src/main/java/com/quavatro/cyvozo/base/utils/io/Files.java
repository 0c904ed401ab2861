package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers shared by the SDKs.
 */
public class Files {

    /** The whole file as UTF-8 text. */
    public static String toString(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
