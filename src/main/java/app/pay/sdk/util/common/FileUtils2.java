/*
 * Reads a UTF-8 text file under a directory into one string, joining lines with no separator; a
 * missing file or read error yields null.
 */
package app.pay.sdk.util.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils2
{
    public static String readFileLines(String path, String fileName)
    {
        StringBuilder mStringBuffer = new StringBuilder();
        BufferedReader mBufferedReader = null;
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                return null;
            }
            mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while((line = mBufferedReader.readLine()) != null) {
                // readLine strips line terminators, so a file holding "a\nb" comes back as "ab".
                mStringBuffer.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // This also runs after the early returns, and a failed close is ignored so it cannot
            // change the result.
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (Throwable th) {
                }
            }
        }
        return mStringBuffer.toString();
    }
}
