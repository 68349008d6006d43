package com.jaltelio.QDReader.framework.widget.richtext.c;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

/**
 * Holds a set of toggle flags and reports their changes to a listener.
 */
public class ToggleStateTarget {
    /* package */ RichEditText.OnFlagChangeListener listener;
    private int flags = 0;


    /**
     * Set or unset flag state
     */
    private void applyFlag(boolean set, int flag){
        // Only a real change updates the flags and notifies the listener, so setting a flag that
        // is already set does nothing.
        if(set != testFlag(flag)){
            if(set) flags |= flag; // Set
            else flags &= 0x7fffffff ^ flag; // Unset
            if(listener != null) listener.onFlagChanged(flag, set);
        }
    }

    /**
     * Set flag.
     */
    public void setFlag(int flag, boolean set){
        applyFlag(set, flag);
    }

    /**
     * @return if the flag is set
     */
    public boolean isFlagSet(int flag){
        return testFlag(flag);
    }

    public boolean isFlagOne(){
        return isFlagSet(1);
    }

    public boolean isFlagSixteen(){
        return isFlagSet(16);
    }

    public boolean isFlagSixtyFour(){
        return isFlagSet(64);
    }

    /**
     * Test flag state.
     *
     * @return flag state
     */
    private boolean testFlag(int flag){
        return (flags & flag) != 0;
    }

    /**
     * Clears flags state and notifies the listener of every flag that was set
     */
    public void clearFlags(){
        if(listener != null){
            // Powers of two up to the current value cover every set bit. For example, flags
            // 0b10010 reports 2 and then 16. The listener sees false for each flag before the
            // state is zeroed.
            for (int i = 1; i <= flags; i = i<<1){
                // test for flag, then send off to listener
                if(testFlag(i)) listener.onFlagChanged(i, false);
            }
        }
        // clear the state
        flags = 0;
    }

    /**
     * Set listener
     */
    public void setListener(RichEditText.OnFlagChangeListener listen){
        listener = listen;
    }
}
