/*
 * A Serializable column record, so it can travel as an Intent extra; HomeColumnNewsListActivity
 * reads it under "column". Only columnId has a getter, and that screen puts it into the article
 * request's query.
 */
package com.galnevex.product.bean;

import java.io.Serializable;

/**
 * A news column, handed to the screen that lists it.
 */
public class Column implements Serializable {
    /**
     * Stays 0 if never set, which would request columnID=0.
     */
    private int columnId;
    private String columnName;
    private String columnType;
    private int columnStyle;
    private boolean showcolumn;
    private int columnVersion;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setColumnStyle(int columnStyle) {
        this.columnStyle = columnStyle;
    }

    public void setShowcolumn(boolean showcolumn) {
        this.showcolumn = showcolumn;
    }

    public void setColumnVersion(int columnVersion) {
        this.columnVersion = columnVersion;
    }
}
