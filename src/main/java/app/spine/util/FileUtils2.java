/*
 * Reads text files and extracts zip archives. unzip rejects any entry whose canonical path leaves
 * the target directory, creates directory entries, and writes file entries through one reused
 * output stream. Any extracted file ending in ".zip" is unpacked recursively into a sibling
 * directory, and each archive is deleted once fully extracted. Exceptions during extraction are
 * logged and reported as false; only closing the streams can throw.
 */
package app.spine.util;

import com.quavatro.cyvozo.base.utils.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2 {

    @Deprecated
    public static String readText(String filePath) {
        // Any Throwable while reading yields the empty default instead of an exception.
        String content = "";
        try {
            content = Files.toString(new File(filePath));
        } catch (Throwable th) {

        }
        return content;
    }

    private static boolean isInsideDir(File file, String dir) throws IOException {
        // Canonical paths resolve ".." and symlinks. The separator is appended so that "/a/bc" is
        // not counted as inside "/a/b".
        String basePath = new File(dir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    public static boolean unzip(String zipFile, String targetDir) throws IOException {
        boolean fail = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            ZipEntry zipEntry;
            String szName;
            int len;
            byte[] buffer = new byte[2048];
            while ((zipEntry = zis.getNextEntry()) != null) {
                File file = new File(targetDir + "//" + zipEntry.getName());
                if (!isInsideDir(file, targetDir)) {
                    throw new IOException("Zip entry outside of target dir: " + zipEntry.getName());
                }
                File parentFile = new File(file.getParentFile().getPath());
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zis.closeEntry();
                    continue;
                }

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Closes the previous entry's file before opening the next.
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                fos = new FileOutputStream(file);

                szName = file.getAbsolutePath();
                //写入读出
                while ((len = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                zis.closeEntry();
                // A nested archive such as "/t/x/b.zip" is extracted into "/t/x/b" and then
                // deleted by the inner call.
                if (szName.endsWith(".zip")) {
                    if (!unzip(szName, szName.substring(0, szName.lastIndexOf(".zip")))) {
                        throw new IOException("Nested zip extraction failed: " + szName);
                    }
                }
            }
            new File(zipFile).delete();
        } catch (Exception ee) {
            ee.printStackTrace();
            fail = true;
        } finally {
            //校验
            if (fail) {
                // On failure, closes whatever streams were opened and returns false.
                if (fos != null) {
                    fos.close();
                }
                if (zis != null) {
                    zis.close();
                }
                if (fis != null) {
                    fis.close();
                }
                return false;
            }
            //关闭所有的流
            if (fos != null) {
                fos.close();
            }
            if (zis != null) {
                zis.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return true;
    }
}
