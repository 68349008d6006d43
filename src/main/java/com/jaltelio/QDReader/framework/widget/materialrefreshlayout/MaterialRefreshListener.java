/*
 * Abstract callback pair for a refresh layout: subclasses must implement onRefresh, while onfinish
 * does nothing unless overridden.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

/**
 * Callbacks of {@link MaterialRefreshLayout}: a pull released past the header height asks for a
 * refresh, and the end of a refresh is reported once the header has gone back.
 */
public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onfinish() {
    }
}
