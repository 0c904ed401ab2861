// Stand-in for the RongCloud IM SDK's log writer io.rong.common.fwlog.FwLog. The real one queues
// each record for upload to RongCloud's log server; the stand-in keeps the records written, oldest
// first, so the process can read them back.
package io.rong.common.fwlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
}
