/*
 * Checks that resource ids fixed as constants in holder classes of the pay and widget modules
 * reach the resource of the same name in the merged table. A plain Application is configured so
 * that only resources load, not the app's start-up code.
 */
package com.jaltelio.QDReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.core.ResIds;
import com.jaltelio.QDReader.framework.widget.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The holder classes carry fixed resource numbers; the resource table must give each number to
 * the resource of the same name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsReachTheirLayoutViewsAndStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflating with a null root is enough, since only the view tree's ids are checked.
        View toast = LayoutInflater.from(context).inflate(ResourceIds.Layout2.yw_pay_toast_layout, null);
        // The pinned view id must find a TextView inside the pinned layout.
        assertTrue(toast.findViewById(ResourceIds.Id.qdtoast_text) instanceof TextView);

        assertEquals("支付成功", context.getString(ResIds.StringRes.ywpay_pay_success));
        assertEquals("@qq.com", context.getString(R2.String.email_qq));
        // The first item of the string array reached through R2.Raw.email must equal the email_qq
        // string.
        assertEquals(context.getString(R2.String.email_qq),
                context.getResources().getStringArray(R2.Raw.email)[0]);
    }
}
