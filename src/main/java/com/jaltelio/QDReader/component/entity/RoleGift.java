/*
 * Holds one gift option: its id, name, three image strings, a price and a list of named feedback
 * values.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class RoleGift {
    public long GiftId;
    public String GiftName;
    public String ImageUnselected;
    public String ImageSelected;
    public String ImageShown;
    public int GiftPrice;
    public List<FeedBackInfo> Feedback;

    /**
     * FeedBackInfo is an inner class, so creating one directly needs an enclosing RoleGift
     * instance.
     */
    public class FeedBackInfo {
        public String Name;
        public long Value;
    }
}
