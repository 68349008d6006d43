/*
 * Carries four names that together locate a view: the activity, the fragment, the layout and the
 * view id. It only holds them; values are set through the four-argument constructor or the
 * setters, and nothing checks them.
 */
package com.jaltelio.QDReader.autotracker.bean;

public class GlobalNameItem {

    private String activityName;

    private String fragmentName;

    private String layoutName;

    private String idName;

    /**
     * The empty constructor leaves all four names null until setters are called.
     */
    public GlobalNameItem() {

    }

    public GlobalNameItem(String activityName, String fragmentName, String layoutName, String idName) {
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.layoutName = layoutName;
        this.idName = idName;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }
}
