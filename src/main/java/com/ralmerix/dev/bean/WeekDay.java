/*
 * Day entry, extending BaseBean, whose four public fields are set by the only constructor; there
 * are no getters, so callers read or overwrite them directly.
 */
package com.ralmerix.dev.bean;

public class WeekDay extends BaseBean {
    public String pushBack;
    public String day;
    public String week;
    public boolean isToday;

    public WeekDay(String pushBack, String day, String week, boolean isToday) {
        this.pushBack = pushBack;
        this.day = day;
        this.week = week;
        this.isToday = isToday;
    }
}
