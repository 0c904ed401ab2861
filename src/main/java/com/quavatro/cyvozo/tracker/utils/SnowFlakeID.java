/*
 * Generates and parses string IDs of the form prefix:workerId:timeMillis:serial. Generators are
 * kept one per prefix in a static pool; register creates them under a lock with a double check.
 * Each generator keeps a serial counter and a worker id taken from a fresh object's hash code.
 * generateSnowFlakeID is synchronized per instance, so IDs from one generator never share a serial
 * until it wraps. The parser splits on ':' and accepts only four segments whose last three parse
 * as int, long and long.
 */
package com.quavatro.cyvozo.tracker.utils;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.HashMap;

/**
 * 终端本地支持的, 雪花ID生成器
 */
public class SnowFlakeID {
    /**
     * 雪花ID生成器, 发现时钟回拨时仅打印警告, 通过 workId + 自增序列号 防范重复ID生成
     */
    public static class SnowFlakeIDGenerator {

        /**
         * Maps each business prefix to its one live generator; every access in this file locks on
         * the map itself.
         */
        public static final HashMap<String, SnowFlakeIDGenerator> sPool = new HashMap<>();
        /**
         * 业务前缀
         */
        public final String mBizPrefix;
        /**
         * 用于隔离不同数据源生成出的ID
         */
        public int mWorkerId;
        /**
         * 流水号
         */
        public long mSerialNumber = 0L;
        /**
         * Time of the previous ID, used only to detect and log a clock that moved backwards.
         */
        public long lastTimeStamp = 0L;

        /**
         * Constructing directly with a prefix already in the pool throws, so register is the way
         * to share a generator for a prefix. A ':' is refused because it would break the
         * four-segment split.
         */
        public SnowFlakeIDGenerator(String bizPrefix) {
            if (bizPrefix.isEmpty()) {
                throw new IllegalArgumentException("不支持在id前缀为空");
            }
            if (bizPrefix.contains(":")) {
                throw new IllegalArgumentException("不支持在id前缀中使用冒号, 当前前缀:" + bizPrefix);
            }
            if (sPool.containsKey(bizPrefix)) {
                throw new IllegalStateException("不支持多个相同bizPrefix的雪花id生成器同时工作");
            }
            this.mBizPrefix = bizPrefix;
            // The worker id is an identity-style hash of a new object, so it can be negative,
            // which Integer.parseInt still accepts when parsing.
            this.mWorkerId = new Object().hashCode();
        }

        /**
         * 依靠注册流程保证对于一样的前缀, 使用相同的生成器, 从而防止发生ID重复的问题
         */
        public static SnowFlakeIDGenerator register(String idPrefix) {
            // The unlocked lookup returns fast for known prefixes; the second lookup inside the
            // lock stops two threads from both constructing a generator, which would make the
            // constructor throw on the duplicate.
            SnowFlakeIDGenerator generator;
            synchronized (sPool) {
                generator = sPool.get(idPrefix);
            }
            if (generator != null) {
                return generator;
            }
            synchronized (sPool) {
                if ((generator = sPool.get(idPrefix)) != null) {
                    return generator;
                }
                generator = new SnowFlakeIDGenerator(idPrefix);
                sPool.put(idPrefix, generator);
            }
            return generator;
        }

        @Override
        public void finalize() {
            unregisterSelf();
        }

        /**
         * Example: prefix "log", worker 12345, clock 1000 and serial 0 give "log:12345:1000:1". A
         * backwards clock is only logged, and uniqueness then relies on the serial.
         */
        public synchronized String generateSnowFlakeID() {
            final long time = System.currentTimeMillis();
            //检测时钟回拨
            if (time - this.lastTimeStamp < 0) {
                IKLog.w("SnowFlakeIDGenerator", "发现时钟回拨现象");
            }
            // On overflow the serial restarts at 0 and the worker id is replaced, so repeated
            // serials come with a different worker id.
            if (mSerialNumber == Long.MAX_VALUE) {
                //至生成流水号到溢出时, 重置
                mSerialNumber = 0L;
                final int newWorkId = new Object().hashCode();
                {
                    final int oldWorkId = mWorkerId;
                    // If the new hash happens to equal the old one, adding 1 still forces a
                    // change.
                    mWorkerId = (oldWorkId != newWorkId) ? newWorkId : (newWorkId + 1);
                }
            }
            mSerialNumber += 1L;
            this.lastTimeStamp = time;
            /**
             * 使用 workId + 自增序列号 来确保相同时间戳下生成的ID不会重复
             */
            return mBizPrefix + ":" + mWorkerId + ":" + time + ":" + mSerialNumber;
        }

        /**
         * 注销当前生成器, 将其前缀从池中移除
         */
        public void unregisterSelf() {
            synchronized (sPool) {
                sPool.remove(mBizPrefix);
            }
        }
    }

    /**
     * 外部ID解析类
     */
    public static class SnowFlakeIDParser {

        public static void throwWrongSnowFlakeIDException(String id, Throwable previousThrowable) {
            throw new IllegalArgumentException(
                    String.format("无法解析无效的id: %s, 必须要使用 %s 生成的特定格式的雪花id",
                            id,
                            SnowFlakeIDGenerator.class.getName()
                    ),
                    previousThrowable
            );
        }

        /**
         * @param id 期望必须是结构化的雪花id
         * @return 错误的, 则返回null
         */
        public static String[] split(String id) {
            // String.split drops trailing empty strings, so "a:1:2:" yields three segments and is
            // rejected. An empty prefix such as ":1:2:3" still yields four segments.
            final String[] segments = id.split(":");
            if (segments.length != 4) {
                return null;
            }
            for (String segment : segments) {
                if (segment == null) {
                    return null;
                }
            }
            try {
                // Values are parsed only for validation; any NumberFormatException makes the id
                // invalid.
                Integer.parseInt(segments[1]);
                Long.parseLong(segments[2]);
                Long.parseLong(segments[3]);
                return segments;
            } catch (Throwable throwable) {
                return null;
            }
        }

        public static boolean isValidID(String id) {
            return split(id) != null;
        }

        public static String parseBizPrefix(String id) {
            final String[] segments = split(id);
            if (segments == null) {
                throwWrongSnowFlakeIDException(id, null);
            }
            return segments[0] == null ? "" : segments[0];
        }

        public static long parseTimeMillis(String id) {
            final String[] segments = split(id);
            if (segments == null) {
                throwWrongSnowFlakeIDException(id, null);
            }
            // Returns the third segment, the milliseconds captured when the ID was generated.
            return Long.parseLong(segments[2]);
        }
    }
}
