/*
 * Fields entered for SMS recheck, kept under these exact names for serialization.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.network.model;

import androidx.annotation.Keep;

/**
 * 复查UI输入的参数
 */
@Keep
public class PhoneCheckParams {
    public String phone;
    public String sms_request_id;
    public String sms_code;
}
