package com.obronix.common.newconnection.api.entity;

import java.util.Collections;
import java.util.List;

/**
 * An upstream long-connection message, in the shape the downstream ones arrive in:
 * {"b":{"ev":event},"liveid":id,"ms":[{"tp":event,"bd":body}]}.
 */
public class ConnMessageEntity {

    public Broadcast b;
    public String liveid;
    public List<Item> ms;

    public ConnMessageEntity(Broadcast b, String liveid, Object body) {
        this.b = b;
        this.liveid = liveid;
        this.ms = Collections.singletonList(new Item(b.ev, body));
    }

    public static class Broadcast {
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    public static class Item {
        public String tp;
        public Object bd;

        public Item(String tp, Object bd) {
            this.tp = tp;
            this.bd = bd;
        }
    }
}
