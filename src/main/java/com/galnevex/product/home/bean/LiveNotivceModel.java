/*
 * An immutable, Serializable pair of title and start time, so lists of them can ride in an Intent
 * extra, as LiveNoticeActivity reads them; the time stays as text, and DateFormatUtil.formatDate
 * can reformat it.
 */
package com.galnevex.product.home.bean;

import java.io.Serializable;

/**
 * A live notice: its title and start time, "yyyy-MM-dd HH:mm:ss".
 */
public class LiveNotivceModel implements Serializable {
    private String title;
    private String startTime;

    public LiveNotivceModel(String title, String startTime) {
        this.title = title;
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }
}
