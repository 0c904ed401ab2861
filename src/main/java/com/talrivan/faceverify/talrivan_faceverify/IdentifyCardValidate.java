package com.talrivan.faceverify.talrivan_faceverify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-digit resident ID number (GB 11643): 17 digits, a real birth date not in the
 * future, and the ISO 7064 MOD 11-2 check character. A valid number comes back unchanged;
 * otherwise the reason is returned.
 */
public class IdentifyCardValidate {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public String validate_effective(String id) {
        if (id == null || id.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String body = id.substring(0, 17);
        if (!body.matches("\\d{17}")) {
            return "身份证号码前17位应该都为数字";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return id;
    }
}
