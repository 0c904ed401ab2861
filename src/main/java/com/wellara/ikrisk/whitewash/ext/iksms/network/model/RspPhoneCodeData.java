/*
 * Response model whose data field holds the send-code result entity.
 */
package com.wellara.ikrisk.whitewash.ext.iksms.network.model;

import androidx.annotation.Keep;

import com.wellara.core.network.model.BaseModel;

@Keep
public class RspPhoneCodeData extends BaseModel {
    public RspPhoneCodeEntity data;
}
