/*
 * Wraps one tracked value: an id, which PagerIndicatorExtractor fills with a tab title, plus
 * optional keyword, btn, col and isChecked strings.
 */
package com.jaltelio.QDReader.autotracker.bean;

public class SingleTrackerItem {

    String id; // item id，数据埋点的标识
    String keyword; // item data
    String btn;
    String col;
    /**
     * Fields are package-private; outside this package only btn can be read back, through getBtn.
     */
    String isChecked;

    public SingleTrackerItem(String id) {
        this.id = id;
    }

    public SingleTrackerItem(String id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public String getBtn() {
        return btn;
    }

    public void setBtn(String btn) {
        this.btn = btn;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
