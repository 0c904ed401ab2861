/*
 * Ranks tracker data into three levels: Core is 1, Important is 2 and Normal is 3. A lower number
 * marks the more important class.
 */
package com.quavatro.cyvozo.tracker.model;

/**
 * 处理数据的优先等级
 */
public enum TrackerPriority {
    //-1- 核心数据
    Core(1),
    //-2- 重要数据
    Important(2),
    //-3- 普通数据
    Normal(3);

    public final int level;

    TrackerPriority(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelString() {
        return String.valueOf(level);
    }
}
