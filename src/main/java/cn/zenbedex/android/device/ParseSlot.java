package cn.zenbedex.android.device;

import android.content.Context;
import android.text.TextUtils;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;
import cn.zenbedex.android.common.util.StorageUtil;

public final class ParseSlot implements ThrowingSupplier {
    public static ParseSlot DEFAULT = new ParseSlot();

    public Context context;
    public static String text;

    public ParseSlot() {
    }

    public ParseSlot(Context context) {
        this.context = context;
    }

    public static ParseSlot create(Context context) {
        return new ParseSlot(context);
    }

    /**
     * text is static, so setting it changes what every instance returns; the DEFAULT returned here
     * has no context.
     */
    public static ParseSlot setText(String text_) {
        text = text_;
        return DEFAULT;
    }

    @Override
    public Object get() {
        // Without a preset text the value is read through the context
        if (TextUtils.isEmpty(text)) {
            // Null and empty text both end up here; for DEFAULT the context passed on is null.
            return DeviceInfoCollector.loadSlot(context);
        } else {
            return text;
        }
    }


  public static final String STORE_KEY = decode("53034f1f431f471d4b1146",62);
  public static final String SECONDARY_KEY = decode("53464f5c524d5f",123);
  public static final String TERTIARY_KEY = decode("29313e3636",70);
  public static final ParseSlot INSTANCE = new ParseSlot();

  public String cachedValue = null;

  public static ParseSlot getInstance() {
    return INSTANCE;
  }

  /**
   * A null or empty value is ignored, so setValue can never clear an already cached value.
   */
  public void setValue(String value) {
    if (TextUtils.isEmpty(value)) {
      //值为空不进行更新
      return;
    }
    cachedValue = value;
  }

  /**
   * Reads storage only while the cache is empty; a stored empty string comes back as null.
   */
  public String getValue(Context context) {
    if (context == null) {
      return null;
    }
    if (TextUtils.isEmpty(cachedValue)) {
      cachedValue = readStoredValue(context);
    }
    return cachedValue;
  }

  public void persistAsync(final Context context) {
    if (TextUtils.isEmpty(cachedValue)) {
      return;
    }
    // The thread reads cachedValue when it runs, so a setValue after this call can change what
    // gets written.
    Thread persistThread = new Thread(new Runnable() {

      @Override
      public void run() {
        persistValue(context, cachedValue);
      }
    });
    persistThread.setName(decode("7367756e767f6d23",81));
    persistThread.start();
  }

  /**
   * Writes on the calling thread and leaves cachedValue unchanged.
   */
  public static void save(Context context, String fid) {
    persistValue(context, fid);
  }

  public static String readStoredValue(Context context) {
    String storedValue = (String) StorageUtil.getValue(context, STORE_KEY, "");
    if (TextUtils.isEmpty(storedValue)) {
      return null;
    }
    return storedValue;
  }

  public static void persistValue(Context context, String value) {
    StorageUtil.putValue(context, STORE_KEY, value);
  }

  // Hex-decodes the input, then undoes the chained XOR with the derived key
  public static String decode(String input, int wrapped) {
    try {
      int key = wrapped ^ 0x2d;
      int inputLen = input.length();
      int sourceLen = inputLen / 2;
      // Expects pairs of lowercase hex digits; an odd trailing digit is ignored.
      char[] charArr = input.toCharArray();

      byte[] decodeValue = new byte[sourceLen];

      int index;

      for (index = 0; index < sourceLen; index++) {
        int position = index * 2;
        int upper1 = "0123456789abcdef".indexOf(charArr[position]) << 4;
        int lower1 = "0123456789abcdef".indexOf(charArr[position + 1]);

        decodeValue[index] = (byte) (upper1 | lower1);
      }

      byte mask = (byte)key;

      byte[] byteData = decodeValue;
      // Empty input fails here with an index error, which is caught, so decode returns "".
      byteData[0] = (byte) (byteData[0] ^ 0x07);

      byte carry = byteData[0];
      for (index = 1; index < sourceLen; index++) {

        byte current = byteData[index];

        byteData[index] = (byte) (byteData[index] ^ carry ^ mask);
        // Carry keeps the still-encoded byte, so each byte chains on its encoded predecessor, not
        // the decoded one.
        carry = current;
      }

      return new String(byteData, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

    public static ParseSlot of(Context context) {
        return new ParseSlot(context);
    }
}
