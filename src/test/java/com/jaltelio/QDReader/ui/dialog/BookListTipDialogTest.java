/*
 * Shows the book list's flower panel for book 7, with a balance of 50 and two gears. It then
 * checks the chosen gear and the action label before and after picking the other gear.
 */
package com.jaltelio.QDReader.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The book list's flower panel: the gear flagged Selected is the default, and a gear whose price is
 * above the balance turns the action into a recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListTipDialogTest {

    @Test
    public void defaultGearAndRechargeWhenTheBalanceIsShort() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gear 0 has text 10 at price 100; gear 1 has text 1 at price 10 and is flagged Selected.
        // With a balance of 50, only gear 1 is affordable.
        JSONObject data = new JSONObject("{\"Balance\":50,\"FlowerUserCount\":-1,\"GearList\":["
                + "{\"Text\":\"10\",\"Price\":100},{\"Text\":\"1\",\"Price\":10,\"Selected\":\"1\"}]}");

        BookListTipDialog panel = new BookListTipDialog(activity, 7L, data);
        panel.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView action = (TextView) dialog.findViewById(R.id.tvAction);
        // The Selected gear is chosen first, and since its price of 10 is within 50, the action
        // reads send.
        assertEquals(1, panel.getGearText());
        assertEquals(activity.getString(R.string.booklist_tip_send), action.getText().toString());

        ((LinearLayout) dialog.findViewById(R.id.layoutGears)).getChildAt(0).performClick();
        // Gear 0 costs 100, above the balance of 50, so the action turns to recharge.
        assertEquals(10, panel.getGearText());
        assertEquals(activity.getString(R.string.chongzhi), action.getText().toString());
    }
}
