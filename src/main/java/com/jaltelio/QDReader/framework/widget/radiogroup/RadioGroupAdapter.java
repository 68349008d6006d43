/*
 * Maps an index to an item object; each subclass decides what it returns.
 */
package com.jaltelio.QDReader.framework.widget.radiogroup;

public abstract class RadioGroupAdapter {

    public abstract Object getItem(int index);

}
