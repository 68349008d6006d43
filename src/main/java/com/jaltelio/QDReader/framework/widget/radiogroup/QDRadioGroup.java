/*
 * RadioGroup that only stores a RadioGroupAdapter for callers to set and read back; the group
 * itself never calls it.
 */
package com.jaltelio.QDReader.framework.widget.radiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class QDRadioGroup extends RadioGroup {

    /**
     * Null until setAdapter is called.
     */
    private RadioGroupAdapter adapter;

    public QDRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioGroupAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RadioGroupAdapter adapter) {
        this.adapter = adapter;
    }

}
