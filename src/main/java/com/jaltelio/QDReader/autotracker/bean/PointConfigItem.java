/*
 * Holds point configuration on top of BaseConfigItem: a layout id and a button id, the activity
 * id, a description and integer type codes. It has the same activity, description and type-code
 * fields as ImpressionConfigItem, plus the layout and button ids.
 */
package com.jaltelio.QDReader.autotracker.bean;

public class PointConfigItem extends BaseConfigItem {


    private String layoutId;
    private String buttonId;
    /**
     * The int fields stay 0 and the String fields stay null until set.
     */
    private int clickType;
    private int pageDataType;
    private int spDataType;
    private String activityId;
    private String des;
    private int dataType;

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public int getPageDataType() {
        return pageDataType;
    }

    public void setPageDataType(int pageDataType) {
        this.pageDataType = pageDataType;
    }

    public int getSpDataType() {
        return spDataType;
    }

    public void setSpDataType(int spDataType) {
        this.spDataType = spDataType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }


}
