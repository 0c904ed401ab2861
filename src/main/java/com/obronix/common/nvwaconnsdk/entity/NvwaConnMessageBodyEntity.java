package com.obronix.common.nvwaconnsdk.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;
import java.util.Map;

/** The body of a message Dart sends: the content "c" and, for a user message, the target "uids". */
public class NvwaConnMessageBodyEntity extends BaseDataEntity {
    public List<Long> uids;
    public Map<String, Object> c;

    public NvwaConnMessageBodyEntity(Map<String, Object> body) {
        this.c = body;
    }

    public NvwaConnMessageBodyEntity(List<Long> uids, Map<String, Object> body) {
        this.uids = uids;
        this.c = body;
    }
}
