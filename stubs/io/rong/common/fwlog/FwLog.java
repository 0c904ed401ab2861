// Stand-in for the RongCloud IM SDK's log writer io.rong.common.fwlog.FwLog. The real one queues
// each record for upload to RongCloud's log server; the stand-in keeps the records written, oldest
// first, so the process can read them back.
package io.rong.common.fwlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FwLog {

    public static final class Record {
        public final int level;
        public final int type;
        public final String tag;
        public final String title;
        public final Object[] args;

        Record(int level, int type, String tag, String title, Object[] args) {
            this.level = level;
            this.type = type;
            this.tag = tag;
            this.title = title;
            this.args = args;
        }
    }

    public static final List<Record> written = Collections.synchronizedList(new ArrayList<>());

    public static void write(int level, int type, String tag, String title, Object... args) {
        written.add(new Record(level, type, tag, title, args));
    }

    public enum LogTag {
        L_PUSH_CONFIG_REGISTER_T
    }

    /** Key/value pairs of an info record. */
    public static final class Param {
        public final Map<String, Object> values = new LinkedHashMap<>();

        public Param add(String key, Object value) {
            values.put(key, value);
            return this;
        }
    }

    public static Param param(String key, Object value) {
        return new Param().add(key, value);
    }

    /** An info record (level 3) of the tag, its params as the only arg. */
    public static void info(LogTag tag, Param param) {
        write(3, 1, tag.name(), null, param.values);
    }
}
