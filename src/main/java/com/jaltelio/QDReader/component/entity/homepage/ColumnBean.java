/*
 * Holds the column count and list that Gson parses for the block. setColumnList can replace the
 * list, leaving count as the server sent it.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the column block.
 */
public class ColumnBean {
    @SerializedName("Count")
    private int count;
    @SerializedName("ColumnList")
    private List<ColumnListBean> columnList;

    public int getCount() {
        return count;
    }

    public List<ColumnListBean> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<ColumnListBean> columnList) {
        this.columnList = columnList;
    }
}
