/*
 * Immutable pair of the start and end dates chosen for filtering by time.
 */
package com.norribex.util.event;

import java.util.Date;

/**
 * 时间筛选: the start and end picked in TimeFragment.
 */
public class TimeBean {

    private Date start;
    private Date end;

    public TimeBean(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
