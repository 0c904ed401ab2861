package cn.zenbedex.android.device.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.zenbedex.android.device.constant.AppConstants;
import cn.zenbedex.android.device.util.NetUtil;
import cn.zenbedex.android.device.util.PermissionUtil;
import cn.zenbedex.android.shell.common.HelperJNI;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static collectors of device, process and network values; each turns failures into a neutral
 * result (0, "", null or an empty map) instead of throwing.
 */
public class DeviceInfoCollector
{
    public static String getEmptyValue(Context context)
    {
        return "";
    }



    /**
     * Yields 0 when the native call returns null.
     */
    public static int getNativeFlag() {
        Integer ret = (Integer) HelperJNI.exprot(31, new Object[]{2333});
        if (ret != null) {
            return ret.intValue();
        }
        return 0;
    }
    /**
     * Joins the package name and versionName with a decoded separator; unlike most collectors here
     * it returns null on failure, not "".
     */
    public static String getAppVersionTag(Context context) {
        try {
            String packageName = context.getPackageName();
            String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return packageName + decodeString("0d5c", 96) + version;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both branches look at lines 0 to 1000, so at most 1001 map lines, then take the part after
     * the last decoded separator of lines with either decoded suffix; bit 8 and bit 2048 are set
     * from those names.
     */
    public static int scanMapsFlags() {
        int flags = 0;
        Set<String> names = new HashSet();
        Object maps = HelperJNI.exprot(37, null);
        try {
            if (maps == null) {
                // Fall back to reading the process maps file directly
                String mapsPath = decodeString("08512d4c2100", 62) + android.os.Process.myPid() + decodeString("0836232720", 68);
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mapsPath), AppConstants.CHARSET_NAME));
                int lineCount = 0;
                while (true) {
                    String line2 = reader.readLine();
                    if (line2 == null) {
                        break;
                    }
                    // lineCount2 is the count before this line, so the loop stops on the 1002nd
                    // line, the same limit as i <= 1000 below.
                    int lineCount2 = lineCount;
                    lineCount++;
                    if (lineCount2 > 1000) {
                        break;
                    } else if (line2.endsWith(decodeString("095432", 57)) || line2.endsWith(decodeString("0958254b", 44))) {
                        // lastIndexOf gives -1 when the separator is absent, so +1 keeps the whole
                        // line.
                        names.add(line2.substring(line2.lastIndexOf(decodeString("07", 55)) + 1));
                    }
                }
                reader.close();
            } else {
                ArrayList<String> lines = (ArrayList) maps;
                for (int i = 0; i < lines.size() && i <= 1000; i++) {
                    String line = lines.get(i);
                    if (line == null) {
                        continue;
                    }
                    if (line.endsWith(decodeString("096132", 12)) || line.endsWith(decodeString("09342527", 64))) {
                        names.add(line.substring(line.lastIndexOf(decodeString("07", 53)) + 1));
                    }
                }
            }
        } catch (Exception ex) {
        }

        // An exception above keeps the names gathered so far, and this scan still runs.
        for (String name : names) {
            // The first test is case-insensitive; the second uses the name as read.
            String n = name.toLowerCase();
            if (n.contains(decodeString("5f696775717477646c696f6b", 81)) || n.contains(decodeString("4b55674f6f507346727d4c6e4a341728", 96))) {
                flags |= 8;
            }
            if (name.contains(decodeString("4458611b3c09280e330c76517046614167527243", 100))) {
                flags |= 2048;
            }
        }
        return flags;
    }

    /**
     * Bit 1 and bit 256 each mean that package is installed; an absent package leaves its bit
     * clear. Only NameNotFoundException is caught.
     */
    public static int checkPackageFlags(Context ctx) {
        String pkg0 = decodeString("43302f6c32612639693663207e26736c25643a782c79663e612366366b366221", 1);
        String pkg1 = decodeString("441061533c41284633447619700e6109671a720b", 44);
        int flags = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            String pkgName = pm.getPackageInfo(pkg0, 0).packageName;
            if (pkg0.equals(pkgName)) {
                flags = 0 | 1;
            } else {
                flags = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            if (pkg1.equals(pm.getPackageInfo(pkg1, 0).packageName)) {
                return flags | 256;
            }
            return flags;
        } catch (PackageManager.NameNotFoundException e2) {
            return flags;
        }
    }

    /**
     * Returns the native result for the matching names joined by a decoded separator, or ""
     * without a native call when the directory cannot be listed.
     */
    public static String collectFileNames() {
        StringBuilder fileNamesSb = new StringBuilder();
        File appPath = new File(decodeString("0875257f226e2a2c6325623f6563", 25));
        String ext = decodeString("092e2e3c", 68);
        String[] fileList = appPath.list();
        if (fileList == null) {
            return fileNamesSb.toString();
        }
        for (String listFile : fileList) {
            if (listFile != null) {
                if (listFile.endsWith(ext)) {
                    String fileName = new String(listFile);
                    if (fileNamesSb.length() > 0) {
                        fileNamesSb.append(decodeString("0b", 40));
                    }
                    // Drops the last four characters of each match before joining.
                    fileNamesSb.append(fileName.substring(0, fileName.length() - 4));
                }
            }
        }
        // getBytes uses the platform default charset.
        return (String) HelperJNI.exprot(20, new Object[]{fileNamesSb.toString().getBytes()});
    }

    /**
     * Returns 1 only when the first path element of the loader's dex list contains targetPath; a
     * null or non-dex loader, an empty list or any reflection failure gives 0.
     */
    public static int checkLoaderPath(ClassLoader classLoader, String targetPath) {
        if (classLoader == null) {
            return 0;
        }
        if (!(classLoader instanceof BaseDexClassLoader)) {
            return 0;
        }
        try {
            Class<?> dexPathListCls = Class.forName(decodeString("430b69117613334e39443e5536165c37411f700a6c2e49344e", 62));
            Class<?> dexFileCls = Class.forName(decodeString("433b69217623337e39743e6536265c07412f703a6c1e49044e542f7d26752e7e34", 14));
            Method getPath = dexFileCls.getMethod(decodeString("530448234e384931", 47), new Class[0]);
            Field dexElements = dexPathListCls.getDeclaredField(decodeString("432c791150185810530a54", 29));
            dexElements.setAccessible(true);
            Field pathList = BaseDexClassLoader.class.getDeclaredField(decodeString("5757654b416e5b69", 118));
            pathList.setAccessible(true);
            Object elements = dexElements.get(pathList.get(classLoader));
            if (Array.getLength(elements) <= 0) {
                return 0;
            }
            String first = (String) getPath.invoke(Array.get(elements, 0), new Object[0]);
            if (first == null || !first.contains(targetPath)) {
                return 0;
            }
            return 1;
        } catch (Throwable th) {
            return 0;
        }
    }

    public static int checkClassLoaderHook() {
        int ret = 0;
        String targetPath = decodeString("7f1b4707510677366c3b6f39247d2f6e", 3);
        ClassLoader currentLoader = ClassLoader.getSystemClassLoader();
        if (checkLoaderPath(currentLoader, targetPath) == 1) {
            ret = 1;
            return ret;
        }
        // getParent may be null; checkLoaderPath returns 0 for it.
        if (checkLoaderPath(currentLoader.getParent(), targetPath) == 1) {
            ret = 1;
            return ret;
        }
        return ret;
    }

    /**
     * The thrown and caught exception supplies the current call stack. Bits 2, 4 and 1024 need a
     * class and method match; bit 512 needs a given class at least twice.
     */
    public static int checkStackTrace() {
        int findFlags = 0;
        try {
            throw new Exception(decodeString("434175507347270f200f24", 112));
        } catch (Exception e) {
            StackTraceElement[] stackTraces = e.getStackTrace();
            int count = 0;
            int length = stackTraces.length;
            for (int i = 0; i < length; i++) {
                StackTraceElement stackTraceElement = stackTraces[i];
                if (decodeString("43412f1d32102648694763517e57731d25153a092c08667e4e6152775351634a6e496c", 112).equals(stackTraceElement.getClassName()) && decodeString("4a59655e", 101).equals(stackTraceElement.getMethodName())) {
                    findFlags |= 2;
                }
                if (decodeString("431d2f41324c2614691b630d7e0b734125493a552c5466224e3d522b530d63166e156c", 44).equals(stackTraceElement.getClassName()) && decodeString("4f4867426f4b426c42684c696541745d7356", 113).equals(stackTraceElement.getMethodName())) {
                    findFlags |= 4;
                }
                if (decodeString("4429616a2e6524733975343f733869297e35713833792f245b07450f5e1e72397524", 21).equals(stackTraceElement.getClassName())) {
                    count++;
                    // Only the second occurrence sets the bit; later ones change nothing.
                    if (count == 2) {
                        findFlags |= 512;
                    }
                }
                if (decodeString("443161723c60286733657638702f6128673b722a3949273e31", 13).equals(stackTraceElement.getClassName()) && decodeString("4e22713b753574", 21).equals(stackTraceElement.getMethodName())) {
                    findFlags |= 1024;
                }
            }
            return findFlags;
        }
    }

    /**
     * keys[0] chooses the mode; with no keys the index fails inside the try and the map comes back
     * empty, as it does without INTERNET permission.
     */
    public static Map getNetworkInfo(Context context, String... keys) {
        Map<String, String> retMap = new HashMap();
        if (!PermissionUtil.hasPermission(context, "android.permission.INTERNET")) {
            return retMap;
        }
        List<String> ifaceNames = new ArrayList();
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) {
                return retMap;
            }
            List<NetworkInterface> interfaces = Collections.list(ifaces);
            String name;
            if (NetworkKeys.IFACE_NAMES.equals(keys[0])) {
                for (NetworkInterface intf : interfaces) {
                    ifaceNames.add(intf.getName());
                }
                String tmpValue = ifaceNames.toString();
                // Strips the brackets of List.toString, e.g. "[a, b]" becomes "a, b".
                retMap.put(NetworkKeys.IFACE_NAMES, tmpValue.substring(1, tmpValue.length() - 1));
            } else {
                String addrs = "";
                String anyIP = "";
                for (NetworkInterface intf2 : interfaces) {
                    name = intf2.getName();
                    for (InterfaceAddress ean : intf2.getInterfaceAddresses()) {
                        InetAddress host = ean.getAddress();
                        String hostAddress = ean.getAddress().getHostAddress();
                        // anyIP is not reset per interface, so it holds the last non-loopback
                        // address seen so far, even one isValidIp rejects.
                        if (!host.isLoopbackAddress()) {
                            if (NetUtil.isValidIp(hostAddress)) {
                                addrs = addrs + hostAddress + decodeString("0b", 113);
                            }
                            anyIP = hostAddress;
                        }
                    }
                    if (NetworkKeys.WLAN_NAME.equals(name)) {
                        retMap.put(NetworkKeys.WLAN_MAC, formatAddresses(intf2));
                        retMap.put(NetworkKeys.WLAN_NAME, anyIP);
                    } else if (NetworkKeys.ALT_NAME.equals(name)) {
                        retMap.put(NetworkKeys.ALT_MAC, formatAddresses(intf2));
                        retMap.put(NetworkKeys.ALT_NAME, anyIP);
                    }
                }
                if (NetworkKeys.ADDR_LIST.equals(keys[0])) {
                    String addrList;
                    if (!NetUtil.hasSeparatorSuffix(addrs)) {
                        addrList = addrs.substring(0, addrs.length() - 1);
                    } else {
                        addrList = "";
                    }
                    retMap.put(NetworkKeys.ADDR_LIST, addrList);
                }
            }
        } catch (Exception e) {
        }
        return retMap;
    }

    // Hashes the last 256 bytes (or fewer) of the installed package file
    public static String readApkTail(Context context) {
        System.currentTimeMillis();
        String sourceDir = context.getPackageResourcePath();
        int tailLen = 256;
        FileInputStream fIn = null;
        try {
            byte[] tail = new byte[tailLen];
            File file = new File(sourceDir);
            fIn = new FileInputStream(file);
            // available() stands in for the file length. For a 100-byte file tailLen becomes 100
            // and nothing is skipped, but all 256 bytes of tail go to native, bytes 100 to 255
            // being zero.
            int fileLen = fIn.available();
            if (fileLen < tailLen) {
                tailLen = fileLen;
            }
            fIn.skip((long) (fileLen - tailLen));
            // A short read returns "" instead of hashing a partial tail.
            if (tailLen != fIn.read(tail, 0, tailLen)) {
                fIn.close();
                return "";
            }
            String tailInfo = (String) HelperJNI.exprot(20, new Object[]{tail});
            fIn.close();
            return tailInfo;
        } catch (Throwable e3) {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (Exception e4) {
                }
            }
            return "";
        }
    }

    @TargetApi(9)
    public static String formatAddresses(NetworkInterface intf) {
        String addrs = "";
        for (InterfaceAddress ean : intf.getInterfaceAddresses()) {
            String anyIP = ean.getAddress().getHostAddress();
            if (NetUtil.isValidIp(anyIP)) {
                addrs = addrs + NetUtil.prefixLengthToString(ean.getNetworkPrefixLength()) + decodeString("0b", 73);
            }
        }
        if (addrs.length() > 1) {
            return addrs.substring(0, addrs.length() - 1);
        }
        return addrs;
    }

    public static String readCombinedValue() {
        try {
            // split treats the separator as a regular expression and drops trailing empty parts; a
            // null native result fails here and yields "".
            String[] vals = ((String) HelperJNI.exprot(22, null)).split(decodeString("0b", 27));
            if (vals.length == 1) {
                return vals[0];
            }
            // Only a zero-length array reaches here, e.g. when the string holds nothing but
            // separators.
            if (vals.length < 2) {
                return "";
            }
            String val = vals[0];
            // Equal first two parts collapse to one; parts after the second are ignored.
            if (val.equals(vals[1])) {
                return val;
            }
            return val + decodeString("0b", 20) + vals[1];
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSignatureHex(Context ctx) {
        String pkgName = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        try {
            // 64 is GET_SIGNATURES; only the first signature goes to native, and any failure gives
            // "".
            return (String) HelperJNI.exprot(20, new Object[]{pm.getPackageInfo(pkgName, 64).signatures[0].toByteArray()});
        } catch (Throwable e) {
            return "";
        }
    }

    // Decodes a hex string: each byte is XORed with the previous raw byte and the derived key
    public static String decodeString(String envKey,int key){
        // Expects lowercase hex; an odd trailing digit is ignored, and an empty input fails at
        // results[0] and returns "".
        try {
            int len = envKey.length()/2;
            char chs[]= envKey.toCharArray();
            byte results[]=new byte[len];
            for (int i= 0;i < len;i++){
                int pos=i*2;
                results[i] =  (byte)("0123456789abcdef".indexOf(chs[pos])<<4|"0123456789abcdef".indexOf(chs[pos+1]));
            }
            // Only the low eight bits of key count: 0x130 and 0x30 both give last = 0.
            byte last = (byte) (key^0x30);
            results[0]^=0x27;
            byte k;
            byte b = results[0];
            for( int i = 1 ; i < results.length ;i ++){
                // For the second byte the chain value is the first byte after its 0x27 XOR; from
                // then on it is the raw input byte saved in k.
                k = results[i];
                results[i]^=b;
                results[i]^=last;
                b = k;
            }
            return new String(results,"utf-8");
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

    }

}
