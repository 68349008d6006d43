/*
 * Charge list entry of the ad type, carrying an ad position, a column name and a page name. All
 * three are fixed at construction and have no setters.
 */
package com.jaltelio.QDReader.component.entity.recharge;

public class AdChargeViewModel extends ChargeViewModel
{
    private String mAdPos;

    private String mColName;

    private String mPageName;

    public AdChargeViewModel(String adPos,String colName,String pageName){
        mAdPos = adPos;
        mColName = colName;
        mPageName = pageName;
    }

    @Override
    public int getType(){
        return TYPE_AD;
    }

    public String getAdPos(){
        return mAdPos;
    }

    public String getColName(){
        return mColName;
    }

    public String getPageName(){
        return mPageName;
    }
}
