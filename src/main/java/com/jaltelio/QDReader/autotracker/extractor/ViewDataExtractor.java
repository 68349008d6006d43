/*
 * Base for extractors that map a touched container view to its data item.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.view.View;

public abstract class ViewDataExtractor {
    public abstract Object extractData(View targetView);
}
