/*
 * Groups gift data for one screen: a help URL, a default rank-list id, the balances, the gift
 * options and the contributors.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class RoleGiftDetail {

    public String HelpActionUrl;
    public int DefaultGiftRankListId;
    public Balance Balance;
    public List<RoleGift> GiftList;
    public Contributor GiftContributorList;

    /**
     * Both Balance and Contributor are inner classes tied to an enclosing RoleGiftDetail instance.
     */
    public class Balance {
        public long Balance;
        public long CouponsBalance;
    }

    public class Contributor {
        public int Count;
        public List<UserInfo> Contributors;
    }
}
