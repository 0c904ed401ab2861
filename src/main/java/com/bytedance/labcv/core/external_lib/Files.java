package com.bytedance.labcv.core.external_lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Files {
    /**
     * Returns the specified object.
     *
     * @param o
     * @return
     * @throws NullPointerException if the object is null
     */
    public static <T> T checkNotNull(T o) {
        if (o == null) {
            throw new NullPointerException();
        }
        return o;
    }

    /**
     * Deletes the specified file or directory with all its content.
     *
     * @param dir
     * @return <code>true</code> when the given file was deleted, <code>false</code> otherwise.
     */
    public static boolean deleteDirectory(File dir) {
        // listFiles returns null for a plain file or an I/O error, so such a path goes straight to
        // delete(). Child results are ignored; the final delete fails if anything remains.
        File[] files = dir.listFiles();
        if(files != null) {
            for(File f: files) {
                if(f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Copies content of file to other {link File}.
     * 
     * @param from The {@link File} to be copied.
     * @param to A file to save content.
     * @return The number of copied bytes
     * @throws IOException Couldn't read or write file.
     */
    public static long copy(File from, File to) throws IOException {
        FileInputStream in     = null;
        FileOutputStream out   = null;
        
        // Opened before the try, so the destination is created or truncated even when the source
        // cannot be opened.
        out = new FileOutputStream(to);
        try {
            in = new FileInputStream(from);

            byte[] buf = new byte[8192];
            long accumulated = 0;
            int readed = in.read(buf);
            // Only -1 ends the loop. 20000 bytes arrive as 8192, 8192 and 3616, returning 20000.
            while (readed >= 0) {
                out.write(buf, 0, readed);
             
                accumulated += readed;
                readed = in.read(buf);
            }
           
            return accumulated;
        } finally {
            // The nested finally closes the output even if closing the input throws.
            try {
                if(in != null) {
                    in.close();
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Create a new empty file or update the last modified time of the existing
     * file.
     *
     * @param file The {@link File} to be touched.
     * @throws IOException Couldn't write the file.
     */
    public static void touch(File file) throws IOException {
        checkNotNull(file);
        // createNewFile returns false when the file exists. Only then is the modification time
        // set, and failing that throws.
        if(!file.createNewFile() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Unable to update modification time of " + file);
        }
        
    }

}
