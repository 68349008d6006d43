/*
 * Checks where the payment handlers route a server answer: to the OrderCallback, to a PAY_RESULT
 * broadcast, or to a PayHandler registered in PayManager.handler. Callback results land in this
 * test's fields, and broadcasts are read back through the Robolectric shadow of the application.
 * The static handler table is reset after each test, so a handler registered in one test cannot
 * reach another. ChannelPayConfig keeps placed orders per channel, which the last test relies on
 * when a result intent arrives.
 */
package com.ixlefen.pay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.ixlefen.pay.core.handler.PayHandler;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.core.network.HttpResult;
import com.ixlefen.pay.core.utils.AppState;
import com.ixlefen.pay.core.utils.ChannelPayConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PayResultRoutingTest {

    private Application app;
    private int resultCode;
    private PayResultItem result;
    private String error;

    /**
     * Both paths write resultCode, so after a call it holds the code of whichever path ran last,
     * while result or error keeps its value from earlier calls.
     */
    private final OrderCallback callback = new OrderCallback() {
        @Override
        public void onResult(int errCode, PayResultItem item) {
            resultCode = errCode;
            result = item;
        }

        @Override
        public void onError(int errCode, String errMsg) {
            resultCode = errCode;
            error = errMsg;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs the test application in AppState before any handler runs.
        AppState.setApplication(app);
    }

    @After
    public void tearDown() {
        // PayManager.handler is static, so clearing it keeps a handler registered in one test out
        // of the next.
        PayManager.handler = null;
    }

    private static HttpResult ok(String body) {
        // A response with status 200 and the given JSON body.
        return new HttpResult(true, 200, 2, body, 0L);
    }

    private PayResultItem lastBroadcast() {
        // Takes the newest broadcast intent, checks its action and returns its PayResult extra; it
        // throws if nothing has been broadcast yet.
        List<Intent> intents = Shadows.shadowOf(app).getBroadcastIntents();
        Intent last = intents.get(intents.size() - 1);
        assertEquals("com.ixlefen.pay.action.PAY_RESULT", last.getAction());
        return last.getParcelableExtra("PayResult");
    }

    @Test
    public void confirmAnswerGoesToResultOrError() {
        // Code 0 goes to onResult: amount 6.5 arrives as ratio and ywAmount 650 as timestamp,
        // under the handler's order id.
        new ConfirmPayHandler(callback, "o1").onSuccess(
                ok("{\"code\":0,\"msg\":\"ok\",\"data\":{\"amount\":6.5,\"ywAmount\":650}}"));
        assertEquals(0, resultCode);
        assertEquals("o1", result.orderId);
        assertEquals(6.5f, result.ratio, 0.001f);
        assertEquals(650L, result.timestamp);

        // A nonzero code goes to onError with the code and msg unchanged.
        new ConfirmPayHandler(callback, "o1").onSuccess(ok("{\"code\":1002,\"msg\":\"bad code\"}"));
        assertEquals(1002, resultCode);
        assertEquals("bad code", error);

        // For an order query, the status comes from the handler's constructor (11 here), not from
        // the empty data.
        new QueryOrderHandler("o2", 11, callback).onSuccess(ok("{\"code\":0,\"data\":{}}"));
        assertEquals(11, result.status);
        assertEquals("o2", result.orderId);
    }

    @Test
    public void placedOrderIsKeptForItsChannelAndHandedToTheChannelsHandler() {
        OrderInfo order = new OrderInfo("key", "guid", 20, 2, 600L, 6f);
        // With no PayHandler set yet in this test, the placed order is broadcast with
        // CODE_ORDER_PLACED and kept by ChannelPayConfig under 20, with the returned orderId as
        // its app key and the order itself as listener.
        new PlaceOrderHandler(app, order).onSuccess(ok("{\"code\":0,\"data\":{\"orderId\":\"A7\",\"appId\":\"wx1\"}}"));

        PayResultItem broadcast = lastBroadcast();
        assertEquals(PlaceOrderHandler.CODE_ORDER_PLACED, broadcast.code);
        assertEquals("A7", broadcast.orderId);
        assertEquals("A7", ChannelPayConfig.getInstance(20).getAppKey());
        assertSame(order, ChannelPayConfig.getInstance(20).getListener());

        final JSONObject[] handed = new JSONObject[1];
        // Registers a PayHandler under 2. The next order's data is handed to it instead of
        // broadcast, so the broadcast count stays the same.
        PayManager.handler = new SparseArray<>();
        PayManager.handler.put(2, new PayHandler() {
            @Override
            public void pay(Context context, OrderInfo o, JSONObject data) {
                handed[0] = data;
            }
        });
        int before = Shadows.shadowOf(app).getBroadcastIntents().size();
        new PlaceOrderHandler(app, new OrderInfo("key", "guid", 2, 2, 600L, 6f))
                .onSuccess(ok("{\"code\":0,\"data\":{\"orderId\":\"B8\"}}"));
        assertEquals("B8", handed[0].optString("orderId"));
        assertEquals(before, Shadows.shadowOf(app).getBroadcastIntents().size());

        // A nonzero code is broadcast as -1, with msg carried in info.
        new PlaceOrderHandler(app, order).onSuccess(ok("{\"code\":5,\"msg\":\"sold out\"}"));
        assertEquals(-1, lastBroadcast().code);
        assertEquals("sold out", lastBroadcast().info);
    }

    @Test
    public void unionPayResultIsBroadcastWithTheKeptOrder() {
        // Keeps an order for 11 with U5 as its key, which the result intent is matched with later.
        ChannelPayConfig.getInstance(11).setConfig("u", "U5", new OrderInfo("k", "g", 11, 2, 300L, 3f));

        // An intent without a pay_result extra is not handled and returns false.
        assertEquals(false, PayManager.handlePayResult(0, 0, new Intent()));
        Intent data = new Intent().putExtra("pay_result", "success");
        // With pay_result success, the kept order is broadcast with code 0, orderId U5 from the
        // config, and status 11 and timestamp 300 from the kept OrderInfo.
        assertEquals(true, PayManager.handlePayResult(0, 0, data));

        PayResultItem broadcast = lastBroadcast();
        assertEquals(0, broadcast.code);
        assertEquals("U5", broadcast.orderId);
        assertEquals(11, broadcast.status);
        assertEquals(300L, broadcast.timestamp);
        // This path never calls the callback, so error stays null.
        assertNull(error);
    }
}
