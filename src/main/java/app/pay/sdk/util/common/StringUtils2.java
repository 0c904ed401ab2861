/*
 * Static string helpers for blank and null checks, stack-trace capture, printable-byte checks,
 * GZIP compression encoded as Base64, SHA-1 hex digests and Android system-property lookup. The
 * methods are independent, apart from several calling isBlank first. The compression, digest and
 * property methods catch their own exceptions and return an empty string, null or the caller's
 * default instead of throwing.
 */
package app.pay.sdk.util.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串工具类
 */
public final class StringUtils2
{

    public static boolean isNotBlank(String text)
    {
        return !isBlank(text);
    }

    /**
     * Gives the text printStackTrace would print, including causes. throwable must not be null.
     */
    public static String stackTraceToString(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }


    /**
     * 判断字符串是否只包含可打印字符。
     */
    public static boolean isPrintable(String str)
    {
        // Encodes with the platform default charset. Java bytes are signed, so bytes 0x80 and
        // above are negative and pass. Only bytes 0 to 31 and 127 make the result false. str must
        // not be null.
        for (byte b : str.getBytes())
            if (b <= 31 && b >= 0 || b >= 127)
                return false;
        return true;
    }

    /**
     * Converts null string to empty otherwise leaves as is.
     * @param str The string to be converted
     * @return "" if the given string is null; otherwise, the original given string.
     */
    public static String nullToEmpty(String str)
    {
        return str == null ? "" : str;
    }
    /**
     * Returns true if the string is null, 0-length or contains only whitespace.
     */
    public static boolean isBlank(String str)
    {
        if (str != null)
        {
            int len = str.length();
            if (len != 0)
                for (int i = 0; i < len; i++)
                    if (!Character.isWhitespace(str.charAt(i)))
                        return false;
        }
        return true;
    }

    /**
     * 字符串压缩 -> Base64，前4字节为小端序的字符串长度
     */
    public static String compressWithLength(String str)  {
        // The result before Base64 is four little-endian bytes holding str.length(), then the GZIP
        // stream. That count is in UTF-16 chars, so it matches the compressed UTF-8 byte count
        // only for ASCII text; length 5 gives 05 00 00 00. A null str throws inside the try and
        // yields "".
        try {
            // 首先把字符串长度按小端序写成4字节
            byte[] rawLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
            ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
            // 将字符串字节数组压缩处理，并存入输出流
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // Closing the GZIP stream writes its trailer, so out holds the complete compressed
            // data only after this call.
            gzip.close();
            out.close();
            // 获取压缩后的输出流的数据
            byte[] data = new byte[rawLength.length + out.toByteArray().length];
            // data is the length prefix followed by the GZIP bytes. It is then encoded with the
            // URL-safe alphabet, and without NO_WRAP Android's encoder inserts line breaks.
            System.arraycopy(rawLength, 0, data, 0, rawLength.length);
            System.arraycopy(out.toByteArray(), 0, data, rawLength.length, out.toByteArray().length);
            // 最后进行Base64编码
            return Base64.encodeToString(data, Base64.URL_SAFE);
        } catch (Exception ex){
        }
        return "";
    }

    /**
     * Returns defaultValue when map is null, when key is absent or when key maps to null.
     */
    public static String getOrDefault(Map<String, String> map, String key, String defaultValue){
        if (map == null){
            return defaultValue;
        }
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean equal(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    public static String compressToBase64(String str) {
        // Blank input, even whitespace-only, gives "" without compressing.
        if (isBlank(str)){
            return "";
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("utf-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);

            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = in.read(buffer, 0, buffer.length)) != -1) {
                gzip.write(buffer, 0, offset);
            }
            //必须调用flush和close，否则有可能数据还未写入
            gzip.flush();
            gzip.close();
            byte[] zipByte = out.toByteArray();
            out.flush();
            out.close();
            in.close();
            // Unlike compressWithLength, no length prefix is added, and the standard alphabet with
            // NO_WRAP gives one unbroken line.
            return new String(Base64.encode(zipByte, Base64.NO_WRAP));
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * 返回字符串UTF-8字节的SHA-1摘要（小写十六进制），空白字符串或出错时返回null。
     */
    public static String sha1Hex(String data)
    {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //创建一个提供信息摘要算法的对象，初始化为SHA-1算法的对象
            if (isBlank(data)) return null;
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data.getBytes("UTF-8"));
        //计算后获得字节数组,这就是那160位了
            byte[] bs = digest.digest();
        //下面的循环就是把字节数组转换成一个字符串
            for (int i = 0; i < bs.length; i++)
            {
                //每个字节转换为两位16进制
                stringBuilder.append(String.format("%02x", bs[i]));
            }
            // The 20 digest bytes give 40 hex characters. %02x prints a negative byte as its
            // unsigned value, so -1 becomes "ff".
            return stringBuilder.toString();
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    public static String getSystemProperty(String key, String defvalue)
    {
        try
        {
            // The class is looked up by name, and its static get(String, String) is invoked with a
            // null receiver. Any failure, such as the class being absent off Android, falls
            // through to return defvalue.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd_get = clz.getMethod("get", String.class, String.class);
            return (String)mtd_get.invoke(null, key, defvalue);
        }

        catch (Exception e){
        }

        return defvalue;
    }
}
