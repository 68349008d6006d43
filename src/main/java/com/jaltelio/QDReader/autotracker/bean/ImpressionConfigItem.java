/*
 * Holds impression configuration on top of BaseConfigItem: an activity id, a description and three
 * integer type codes. It only stores values.
 */
package com.jaltelio.QDReader.autotracker.bean;

public class ImpressionConfigItem extends BaseConfigItem {

    private String activityId;
    private String des;
    /**
     * The three type codes stay 0 until their setters run, so a stored 0 cannot be told apart from
     * a value that was never set.
     */
    private int pageDataType;
    private int spDataType;
    private int dataType;


    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

}
