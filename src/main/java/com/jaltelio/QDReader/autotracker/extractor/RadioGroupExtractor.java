/*
 * Returns the RadioGroupAdapter item for the touched child of a QDRadioGroup, using the child
 * index as the item index.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.view.View;

import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.radiogroup.QDRadioGroup;
import com.jaltelio.QDReader.framework.widget.radiogroup.RadioGroupAdapter;

public class RadioGroupExtractor extends ViewDataExtractor {

    @Override
    public Object extractData(View targetView) {
        Object data = null;
        try {
            QDRadioGroup radioGroup = (QDRadioGroup)targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(radioGroup);
            // Nothing is read unless a child other than the group was touched and an adapter is
            // set; the index is computed only after both checks.
            if (touchView != null && touchView != radioGroup) {
                RadioGroupAdapter adapter = radioGroup.getAdapter();
                if (adapter != null) {
                    int index = radioGroup.indexOfChild(touchView);
                    data = adapter.getItem(index);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return data;
    }
}
