package cn.zenbedex.android.device.probe;

import cn.zenbedex.android.common.util.StreamUtils;
import cn.zenbedex.android.device.core.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoProvider {

    /**
     * Never returns null. If the file cannot be opened the result is an empty array; if a read
     * fails partway, the result holds the bytes read up to that point.
     */
    public static byte[] readFileBytes(String path){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096] ;
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            int len;
            while ( (len = is.read(buffer)) != -1){
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
            // afterwards.
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
        }
        return os.toByteArray();
    }


    /**
     * @param filePath file path
     * @param keyList  key
     * @param sep      separator
     * @return Map
     */
    public static Map readMatchingLines(String filePath, List keyList, String sep) {
        // An empty map comes back when the path or key list is null or the file does not exist.
        Map valueMap = new HashMap();
        if (filePath == null || keyList == null || !new File(filePath).exists()) {
            return valueMap;
        }

        BufferedReader reader = null;
        try {
            //Read file content line by line
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), Constants.DEFAULT_CHARSET));
            String line;
            while ((line = reader.readLine()) != null) {
                // With no separator, any line containing a key is stored whole. One line can fill
                // several keys, and a later match overwrites an earlier one.
                if (StringUtils.isEmpty(sep)) {
                    for (String key : (List<String>) keyList) {
                        if (line.contains(key)) {
                            valueMap.put(key, line);
                        }
                    }
                } else {
                    // Only the trimmed first field is compared with the keys. The trimmed second
                    // field becomes the value and any further fields are dropped.
                    List<String> list = StringUtils.split(line, sep);
                    if (!list.isEmpty()) {
                        String id = list.get(0).trim();
                        if (id.length() == 0) {
                            continue;
                        }
                        //To accept parameters in keyList
                        if (keyList.contains(id)) {
                            // A matching line with no value leaves any earlier value for that key
                            // in place.
                            if (list.size() > 1) {
                                //Corresponding value
                                String value = list.get(1).trim();
                                valueMap.put(id, value);
                            }
                        }
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return valueMap;
    }


    /**
     * Returns null when the file is missing, unreadable or fails to read, and "" when it is empty.
     */
    public static String readFileText(String path) {
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(file);
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            byte[] data = baos.toByteArray();
            if (data == null || data.length == 0){
                return "";
            }

            // replaceAll treats both decoded strings as regular expressions and removes every
            // match.
            return new String(data, Constants.DEFAULT_CHARSET).replaceAll(decode("0b51", 17), "")
                    .replaceAll(decode("77", 13), "");
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * This uses the same scheme as PackageChecker.decode but with the constants 0x72 and 0x57. A
     * string encoded for one class does not decode correctly in the other.
     */
    public static String decode(String text, int key) {
        try {
            int bytesLength = text.length() / 2;
            char[] charArray = text.toCharArray();
            byte[] bytes = new byte[bytesLength];
            for (int i = 0; i < bytesLength; i++) {
                int k = i * 2;
                int l = "0123456789abcdef".indexOf(charArray[k]) << 4;
                int r = "0123456789abcdef".indexOf(charArray[k + 1]);
                bytes[i] = (byte) (l | r);
            }
            byte lastKey = (byte) (0x72 ^ key);
            bytes[0] = (byte) (0x57 ^ bytes[0]);
            byte lastOne = bytes[0];
            for (int i = 1; i < bytesLength; i++) {
                byte current = (byte) bytes[i];
                bytes[i] = (byte) (lastOne ^ bytes[i] ^ lastKey);
                lastOne = current;
            }
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
