/*
 * Data holder for a tracker config entry: a list of key-and-field pairs plus one boolean flag,
 * with the pair class nested inside.
 */
package com.jaltelio.QDReader.autotracker.bean;

import java.util.List;

/**
 * Fields shared by the tracker's config entries: the params to read from a tracked object, and
 * whether the entry came from a patch.
 */
public class BaseConfigItem {

    private List<ParamsBean> params;
    private boolean fix;

    public List<ParamsBean> getParams() {
        return params;
    }

    public void setParams(List<ParamsBean> params) {
        this.params = params;
    }

    public boolean isFix() {
        return fix;
    }

    public void setFix(boolean fix) {
        this.fix = fix;
    }

    /**
     * One param: the event key it is reported under and the "_"-separated field path read from
     * the tracked object.
     */
    public static class ParamsBean {
        /**
         * This class has no setters, so these stay null unless something writes the fields
         * directly.
         */
        private String key;
        private String field;

        public String getKey() {
            return key;
        }

        public String getField() {
            return field;
        }
    }
}
