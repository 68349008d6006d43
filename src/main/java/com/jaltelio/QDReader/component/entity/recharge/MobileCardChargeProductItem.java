/*
 * Groups a list of charge products under an id and a pay type string.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.List;

public class MobileCardChargeProductItem {
    public String id;
    public String payType;
    public List<ChargeProductItem> goods;
}
