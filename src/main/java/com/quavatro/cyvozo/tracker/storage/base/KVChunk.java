package com.quavatro.cyvozo.tracker.storage.base;

import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.utils.SnowFlakeID;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件存储块 Keys的生成依赖于 bizPrefix
 *
 */
public abstract class KVChunk {

    /**
     * 事件块业务前缀
     */
    public final String mChunkID;

    /**
     * 根父节点
     */
    public final KVChunk mRootParent;

    /**
     * One ID generator per chunk ID, registered at construction. Keys are later matched to a chunk
     * by parsing their business prefix against the chunk ID.
     */
    public final SnowFlakeID.SnowFlakeIDGenerator mSnowFlakeIDGenerator;

    /**
     * rootParent is null for a top-level chunk. Sub chunks built by the subclasses always point at
     * the top-level chunk, never at an intermediate one.
     */
    public KVChunk(String chunkID, KVChunk rootParent) {
        mChunkID = chunkID;
        mRootParent = rootParent;
        mSnowFlakeIDGenerator = SnowFlakeID.SnowFlakeIDGenerator.register(chunkID);
    }

    /**
     * 数据块ID
     */
    public String getChunkID() {
        return mChunkID;
    }

    /**
     * 数据块父本节点
     */
    public KVChunk getRootParent() {
        return mRootParent;
    }

    /**
     * 添加一个可直接序列化的事件，使用 JSON 序列化
     *
     * @param data 事件结构体
     * @return 是否添加成功
     */
    public abstract boolean add(TrackerData data);

    /**
     * 添加一个已序列化的事件
     *
     * @param jsonString json串
     * @return 是否添加成功
     */
    public abstract boolean add(String jsonString);

    /**
     * 添加一组可直接序列化的事件
     *
     * @param source 原始数据
     */
    public abstract void add(TrackerData[] source);

    /**
     * 移除所有数据
     */
    public abstract void clearAll();

    /**
     * 返回块数据条数
     */
    public abstract int count();

    /**
     * 获取所有的key
     */
    public abstract List<String> getAllKeys();

    /**
     * 获取所有的数据
     */
    public abstract ArrayList<String> getAllValues();

    /**
     * 获取json串
     *
     * @return 数据 json串
     */
    public abstract String getJsonValue(String key);

    /**
     * 获取数据
     */
    public abstract TrackerData getValue(String key);

    /**
     * 与另外一个块合并数据，合并之后之前的项会被清除
     */
    public abstract void mergeChuck(KVChunk otherChunk);

    /**
     * 生成一个空的 chunk 用于合并
     */
    public abstract KVChunk subEmptyChunk();

    /**
     * 创建分离的数据块，[fromIndex..toIndex]
     * 需要保证线程安全
     * 该方法会把所有符合条件的数据一次性读取后，全部删除，然后拼接为一组
     */
    public abstract KVChunk subIsolatedChunk(int fromIndex, int toIndex);

    /**
     * The monitor is the chunk itself, the same one its synchronized methods use, so holding it
     * blocks every synchronized operation on this chunk.
     */
    public Object getLock() {
        return this;
    }
}
