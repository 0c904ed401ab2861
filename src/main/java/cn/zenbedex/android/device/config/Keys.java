package cn.zenbedex.android.device.config;

public class Keys {

    public final static String KEY_1 = Constants.decode("64", 24);

    public final static String KEY_2 = Constants.decode("7d04", 6);

    public final static String KEY_3 = Constants.decode("66", 96);

    public final static String KEY_4 = Constants.decode("76", 102);

    public final static String KEY_5 = Constants.decode("711f", 22);

}
