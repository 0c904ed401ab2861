/*
 * Wraps a payload with a deadline so it can sit in a java.util.concurrent delay queue: the
 * deadline is startTime plus delayTime, getDelay reports the time left and compareTo orders
 * entries by deadline.
 */
package com.obronix.common.baselibcomponent.entity;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayEntity<T> implements Delayed {
    public long delayTime;
    public String name;
    public long startTime;
    public T entity;

    public DelayEntity(T entity){
        this.entity = entity;
    }

    @Override
    public int compareTo(Delayed o) {
        // The cast assumes the other Delayed is also a DelayEntity; any other type throws
        // ClassCastException.
        DelayEntity entity = (DelayEntity) o;

        if ( getTargetTime() < entity.getTargetTime()){
            return -1;
        } else if (getTargetTime() > entity.getTargetTime()){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Example: startTime 1000, delayTime 500 and now 1200 leave 300 ms; converted to SECONDS
        // this truncates to 0, and a passed deadline gives a negative value.
        return unit.convert(getDurTime(), TimeUnit.MILLISECONDS);
    }

    private long getTargetTime() {
        return startTime + delayTime;
    }

    public long getDurTime() {
        return getTargetTime() - System.currentTimeMillis();
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        // startTime is stamped only here, so if this is never called startTime stays 0 and the
        // entry counts as already expired.
        startTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getRealData() {
        String attr = "name = " + this.name;
        return entity;
    }

}
