/*
 * Turns an integer charge type into a new legacy payment process: 1 gives Alipay, 2 Tenpay, 3
 * Weixin.
 */
package com.jaltelio.QDReader.component.recharge;

import com.jaltelio.QDReader.component.recharge.process.IChargeProcessLegacy;
import com.jaltelio.QDReader.component.recharge.process.legacy.AlipayChargeProcess;
import com.jaltelio.QDReader.component.recharge.process.legacy.TenpayChargeProcess;
import com.jaltelio.QDReader.component.recharge.process.legacy.WeixinChargeProcess;

public class ChargeProcessFactory {
    public static IChargeProcessLegacy createLegacyProcess(int type) {
        IChargeProcessLegacy chargeProcess;
        switch (type) {
            case 1:
                chargeProcess = new AlipayChargeProcess();
                break;
            case 2:
                chargeProcess = new TenpayChargeProcess();
                break;
            case 3:
                chargeProcess = new WeixinChargeProcess();
                break;

            default:
                // Any other type fails fast with an unchecked exception rather than returning
                // null, so callers must pass one of the three values.
                throw new RuntimeException("Illegal ChargeType");
        }

        return chargeProcess;
    }


}
