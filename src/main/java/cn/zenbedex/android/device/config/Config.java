package cn.zenbedex.android.device.config;

public class Config {

    public static int timeout = 3000;

    public static String setting1 = Constants.ENC_17;

    public static String setting2 = Constants.ENC_18;

    public static String setting3 = Constants.ENC_16;

    public static String setting4 = Constants.ENC_15;

    public static boolean flag1 = false;

    public static boolean flag2 = false;

    public static boolean flag3 = false;

    public static int limit = Integer.MAX_VALUE;

    public static String setting5 = Constants.ENC_19;

    public static String setting6 = Constants.ENC_22;

    public static boolean flag4 = false;

    public static boolean flag5 = true;

    public static boolean flag6 = false;

    public static boolean flag7 = false;

    public static boolean flag8 = true;

    public static String setting7 = null;

    public static String setting8 = Constants.ENC_21;

    public static boolean flag9 = false;

}
