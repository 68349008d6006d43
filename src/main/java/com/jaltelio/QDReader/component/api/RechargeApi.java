/*
 * Sends the asynchronous HTTP requests behind the recharge screens, with one static entry point
 * per request. Each method builds a fresh QDHttpClient, gets an endpoint from Urls, packs any form
 * fields into ContentValues, and enqueues a POST or GET tagged with context.toString(). On success
 * the raw QDHttpResp goes to a response parser or handler, which reports to the caller's
 * ChargeCallback. On failure the response code becomes a message through
 * ErrorCode.getResultMessage and is passed to callback.onError. The class keeps no state, and the
 * last two methods hand the raw response to a listener the caller supplies instead.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChargeOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.Products;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.recharge.response.ChargeWayResponseParser;
import com.jaltelio.QDReader.component.recharge.response.MobileCardResponseParser;
import com.jaltelio.QDReader.component.recharge.response.OrderResponseParser;
import com.jaltelio.QDReader.component.recharge.response.ProductListHandler;
import com.jaltelio.QDReader.component.recharge.response.ProductTypeOneHandler;
import com.jaltelio.QDReader.component.recharge.response.RechargeResponseHandler;
import com.jaltelio.QDReader.component.recharge.response.TypedProductHandler;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * It declares no fields, and every method builds its own client, so builder flags set for one
 * request never carry over to another.
 */
public class RechargeApi {

    /**
     * Loads the available charge ways and passes the context along to
     * ChargeWayResponseParser.parseChargeWays. setFlagB is fixed to true here, while the caller
     * picks the setFlagC value through z. This is the only method where a caller chooses a builder
     * flag per call.
     */
    public static void getChargeInfo(boolean z, final ChargeCallback callback, final Context context, int fromType) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true)
                .setFlagC(z).build();

        String url = Urls.getChargeMainUrl();
        ContentValues values = new ContentValues();
        // ContentValues holds strings here, so the int is converted first: fromType 3 is sent as
        // "3".
        values.put("fromType",String.valueOf(fromType));
        // The string form of the context is used as the request tag. The context object itself is
        // captured by the listener below, so the listener keeps a reference to it for as long as
        // the listener lives.
        qDHttpClient.enqueuePost(context.toString(), url, values,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        ChargeWayResponseParser.parseChargeWays(callback, context, qDHttpResp);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        // Every listener this class creates handles failure in this same way. Only
                        // the numeric code is used, mapped to a display message by ErrorCode, and
                        // any response body is ignored.
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Fetches the price list for one charge type. A successful response is parsed by
     * OrderResponseParser rather than by the charge-way parser used in getChargeInfo.
     */
    public static void loadChargeList(Context context, final ChargeCallback callback, int chargeType) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getRechargePriceListUrl();
        ContentValues values = new ContentValues();
        // chargeType is converted to its decimal string, so 2 is sent as "2".
        values.put("chargeType", String.valueOf(chargeType));
        qDHttpClient.enqueuePost(context.toString(), url, values,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        OrderResponseParser.parseAlipayResponse(callback, qDHttpResp);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Creates a payment order from a Products item and reports the parsed order through
     * OrderResponseParser.parseChargeOrder.
     */
    public static void createOrder(Context context, final ChargeCallback callback, Products products) {
        // The three fields default to empty strings. When products is null, the request still goes
        // out with subject, total_fee and body all present but empty.
        String subject = "";
        String body = "";
        String fee = "";
        if (products != null) {
            subject = products.getSubject();
            body = products.getBody();
            fee = products.getPrice();
        }

        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        String url = Urls.getAlipayRechargeOrderUrl();
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        // The price is sent as total_fee exactly as Products.getPrice returns it, with no
        // formatting or validation here.
        values.put("total_fee", fee);
        values.put("body", body);
        qDHttpClient.enqueuePost(context.toString(), url, values, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                OrderResponseParser.parseChargeOrder(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Loads the list of payment channels. Null is passed as the form instead of an empty
     * ContentValues, so what the body holds depends on how QDHttpClient treats a null form.
     */
    public static void loadPayChannels(Context context, final ChargeCallback callback) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getMobileMsgChargeChannelUrl();
        qDHttpClient.enqueuePost(context.toString(), url, null,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        RechargeResponseHandler.handleChargeWays(callback, qDHttpResp);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Looks up an order or a product list with a GET request. type, appType and serviceId are
     * built into the URL by Urls and are not sent as a body.
     */
    public static void queryByParams(Context context, final ChargeCallback callback, final String type, String appType, String serviceId) {

        // type must be non-null, because equals is called on it. setFlagB is true only when type
        // is exactly "g", so "G" or "g " give false.
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(type.equals("g")).build();

        String url = Urls.getChinaMobileChargeOrderUrl(type, appType, serviceId);
        qDHttpClient.enqueueGet(context.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                // type is passed on to handleOrderOrProducts, and the callback is captured, so
                // that handler can branch on the same value that picked the builder flag.
                RechargeResponseHandler.handleOrderOrProducts(callback, qDHttpResp, type);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Only goodsId is posted. orderInfo and orderExtra are never sent but are captured for the
     * success handler, which also receives the context and goodsId, so those values must still be
     * the intended ones when the response arrives.
     */
    public static void submitGoodsOrder(Context context, final ChargeCallback callback, final String goodsId, String orderInfo, String orderExtra) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        ContentValues values = new ContentValues();
        values.put("goodsId", goodsId);
        String url = Urls.getChinaMobileRdoOrderUrl();
        qDHttpClient.enqueuePost(context.toString(), url, values,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        RechargeResponseHandler.handleVerifyResult(context, callback, qDHttpResp, goodsId, orderInfo, orderExtra);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Requests the charge step for an existing order item. The item's Data field is used as the
     * full request URL, so data must be non-null and Data must hold a usable URL.
     */
    public static void submitChargeOrder(Context context, final ChargeCallback callback, ChargeOrderItem data, String payText) {
        final ChargeOrderItem orderItem = data;
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(false).build();
        String url = data.Data;
        qDHttpClient.enqueueGet(context.toString(), url,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        // The same order item and payText are forwarded to startCharge, so that
                        // handler sees exactly the item the request was built from.
                        RechargeResponseHandler.startCharge(context, callback, qDHttpResp, payText, orderItem);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Sends a GET to the given URL as-is. The response, payText and the unchanged order item go to
     * showSmsVerification.
     */
    public static void requestPayment(Context context, final ChargeCallback callback, String url, String payText, final ChargeOrderItem orderItem) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(false).build();
        qDHttpClient.enqueueGet(context.toString(), url,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        RechargeResponseHandler.showSmsVerification(callback, qDHttpResp, payText, orderItem);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }


    /**
     * No builder setters are called here, so this client uses whatever defaults
     * QDHttpClient.Builder has, unlike the other methods, which set setFlagB explicitly.
     */
    public static void submitVerifyCode(Context context, final ChargeCallback callback, String url, String verifyCode, final ChargeOrderItem orderItem) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().build();

        ContentValues values = new ContentValues();
        // verifyCode is added only when FormatUtils.isBlank rejects it as blank. Otherwise the
        // POST is still sent, with an empty ContentValues, and the result still reaches
        // handleChargeResult.
        if (!FormatUtils.isBlank(verifyCode)) {
            values.put("verifyCode", verifyCode);
        }
        qDHttpClient.enqueuePost(context.toString(), url, values,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        RechargeResponseHandler.handleChargeResult(callback, qDHttpResp, orderItem);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Places an order for a payment user. With a null or empty paymentUser nothing is sent and the
     * callback is never invoked, so callers must not wait for an answer in that case. goodsId is
     * not checked and is sent as given.
     */
    public static void payByUser(Context context, final ChargeCallback callback, String paymentUser, String goodsId) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(false).build();

        ContentValues values = new ContentValues();
        if (paymentUser != null && !paymentUser.equals("")) {
            values.put("paymentUser",paymentUser);
            values.put("goodsId", goodsId);
            String url = Urls.getWoPlusOrderUrl();
            qDHttpClient.enqueuePost(context.toString(), url, values, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qDHttpResp) {
                    // The response is read directly here instead of through a handler. Result,
                    // Message and Data are copied into a new ReChargeRespItem, and toJson is
                    // called once for each field. The item goes to onSuccess whatever Result
                    // holds, so the caller must check Result itself.
                    ReChargeRespItem reChargeRespItem = new ReChargeRespItem();
                    reChargeRespItem.Result = qDHttpResp.toJson().optInt("Result");
                    reChargeRespItem.Message = qDHttpResp.toJson().optString("Message");
                    reChargeRespItem.Data = qDHttpResp.toJson().optString("Data");
                    callback.onSuccess(reChargeRespItem);
                }
                @Override
                public void onFailure(QDHttpResp qDHttpResp) {
                    int code = qDHttpResp.getCode();
                    String msg = ErrorCode.getResultMessage(code);
                    callback.onError(code, msg);
                }
            });
        }
    }

    /**
     * Confirms a payment with a validation code. The request goes out only when both validateCode
     * and tradeNo are non-null and non-empty, and otherwise the callback is never invoked.
     */
    public static void validatePayment(Context context, final ChargeCallback callback, String validateCode,String tradeNo) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(false).build();

        ContentValues values = new ContentValues();
        if (validateCode != null && !validateCode.equals("") && tradeNo != null && !tradeNo.equals("")) {
            values.put("validateCode", validateCode);
            values.put("tradeNo", tradeNo);
            String url = Urls.getWoPlusResultUrl();
            qDHttpClient.enqueuePost(context.toString(), url, values, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qDHttpResp) {
                    // Only Result and Message are copied. Data is left at its default in
                    // ReChargeRespItem, unlike in payByUser.
                    ReChargeRespItem reChargeRespItem = new ReChargeRespItem();
                    reChargeRespItem.Result = qDHttpResp.toJson().optInt("Result");
                    reChargeRespItem.Message = qDHttpResp.toJson().optString("Message");
                    callback.onSuccess(reChargeRespItem);
                }

                @Override
                public void onFailure(QDHttpResp qDHttpResp) {
                    int code = qDHttpResp.getCode();
                    String msg = ErrorCode.getResultMessage(code);
                    callback.onError(code, msg);
                }
            });
        }
    }



    /**
     * Posts a service-status query and passes type on to handleSmsMessage. type must be non-null,
     * and setFlagB follows the same exact-"g" rule as queryByParams.
     */
    public static void queryServiceStatus(Context context, final ChargeCallback callback, String appType, String serviceId, final String type) {

        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(type.equals("g")).build();

        String url = Urls.getChinaTelecomOrderUrl();
        ContentValues values = new ContentValues();
        // type travels in the form under the key "a". For example, type "g" gives setFlagB(true)
        // and a=g, along with appType and serviceId as given.
        values.put("a", type);
        values.put("appType", appType);
        values.put("serviceId", serviceId);
        qDHttpClient.enqueuePost(context.toString(), url, values,
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qDHttpResp) {
                        RechargeResponseHandler.handleSmsMessage(callback, qDHttpResp, type);
                    }

                    @Override
                    public void onFailure(QDHttpResp qDHttpResp) {
                        int code = qDHttpResp.getCode();
                        String msg = ErrorCode.getResultMessage(code);
                        callback.onError(code, msg);
                    }
                });
    }


    /**
     * Loads a product list with no form fields. ProductListHandler.parseProductsAndTips reads both
     * the products and the accompanying tips from the response.
     */
    public static void loadSubscriptionList(Context context, final ChargeCallback callback) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getPayPalProductsUrl();
        qDHttpClient.enqueuePost(context.toString(), url, null, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                ProductListHandler.parseProductsAndTips(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Requests order details for one product.
     */
    public static void loadGoodsDetail(Context context, final ChargeCallback callback, String paypalId) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        String url = Urls.getPayPalOrderUrl();
        ContentValues values = new ContentValues();
        // The caller's paypalId is sent under the key gid, and the result is parsed by
        // ProductListHandler.parseOrderPayResult.
        values.put("gid", paypalId);
        qDHttpClient.enqueuePost(context.toString(), url, values, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                ProductListHandler.parseOrderPayResult(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Loads the card product list, parsed by MobileCardResponseParser.parseMobileCardProducts.
     */
    public static void loadWalletInfo(Context context, final ChargeCallback callback) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getMobileCardGoodsUrl();
        ContentValues values = new ContentValues();
        // The action key "a" is always "g" here. activateCard uses the same key but takes its
        // value from the caller.
        values.put("a", "g");
        qDHttpClient.enqueuePost(context.toString(), url, values,new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                MobileCardResponseParser.parseMobileCardProducts(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }


    /**
     * Submits a card order. All five values are posted unchanged under the keys a, gid,
     * radiomtype, sn and psd, with no null or empty checks before sending.
     */
    public static void activateCard(Context context, final ChargeCallback callback, String action, String gid, String radiomtype, String sn, String psd) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        String url = Urls.getMobileCardOrderUrl();
        ContentValues values = new ContentValues();
        values.put("a", action);
        values.put("gid", gid);
        values.put("radiomtype", radiomtype);
        values.put("sn", sn);
        values.put("psd", psd);
        qDHttpClient.enqueuePost(context.toString(), url, values,new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                MobileCardResponseParser.parseMobileCardOrder(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }


    /**
     * Loads a goods list with no form fields and parses it with
     * ProductTypeOneHandler.parseType1Products.
     */
    public static void loadCoinInfo(Context context, final ChargeCallback callback) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getWeChatGoodsListUrl();
        qDHttpClient.enqueuePost(context.toString(), url, null, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                ProductTypeOneHandler.parseType1Products(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Creates an order for the given amount and parses the reply with
     * ProductTypeOneHandler.parseDataObject.
     */
    public static void createCoinOrder(Context context, final ChargeCallback callback, double fee) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        ContentValues values = new ContentValues();
        // With a fee of exactly zero nothing is sent and the callback is never invoked. Because
        // the comparison is numeric, -0.0 is skipped too, while negative amounts and NaN are sent.
        if (fee != 0) {
            // The amount is formatted with String.valueOf(double), which always shows a fractional
            // part: 30 becomes "30.0", and 0.01 stays "0.01".
            values.put("total_fee", String.valueOf(fee));
            String url = Urls.getWeChatOrderUrl();
            qDHttpClient.enqueuePost(context.toString(), url, values,new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qDHttpResp) {
                    ProductTypeOneHandler.parseDataObject(callback, qDHttpResp);
                }

                @Override
                public void onFailure(QDHttpResp qDHttpResp) {
                    int code = qDHttpResp.getCode();
                    String msg = ErrorCode.getResultMessage(code);
                    callback.onError(code, msg);
                }
            });
        }
    }


    /**
     * Loads a goods list with no form fields and parses it with
     * TypedProductHandler.parseType3Products.
     */
    public static void loadMonthlyInfo(Context context, final ChargeCallback callback) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder().setFlagB(true).build();

        String url = Urls.getTenPayGoodsListUrl();
        qDHttpClient.enqueuePost(context.toString(), url, null, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                TypedProductHandler.parseType3Products(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Creates an order for the given amount and parses the reply with
     * TypedProductHandler.parseDataObject, not ProductTypeOneHandler.
     */
    public static void createMonthlyOrder(Context context, final ChargeCallback callback, double fee) {
        QDHttpClient client = new QDHttpClient.Builder()
                .setFlagB(false).build();

        ContentValues values = new ContentValues();
        // Same zero-fee rule and String.valueOf formatting as createCoinOrder: a fee of 0 sends
        // nothing, and 12 is sent as "12.0".
        if (fee != 0) {
            values.put("total_fee", String.valueOf(fee));
            String url = Urls.getTenPayWapOrderUrl();
            client.enqueuePost(context.toString(), url, values,new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qDHttpResp) {
                    TypedProductHandler.parseDataObject(callback, qDHttpResp);
                }

                @Override
                public void onFailure(QDHttpResp qDHttpResp) {
                    int code = qDHttpResp.getCode();
                    String msg = ErrorCode.getResultMessage(code);
                    callback.onError(code, msg);
                }
            });
        }
    }

    /**
     * Loads a list with no form fields and parses it with TypedProductHandler.parseType2Products.
     */
    public static void loadVipInfo(Context context, final ChargeCallback callback) {

        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(true).build();

        String url = Urls.getWalletPayListUrl();
        qDHttpClient.enqueuePost(context.toString(), url, null, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qDHttpResp) {
                TypedProductHandler.parseType2Products(callback, qDHttpResp);
            }

            @Override
            public void onFailure(QDHttpResp qDHttpResp) {
                int code = qDHttpResp.getCode();
                String msg = ErrorCode.getResultMessage(code);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Creates an order for the given amount and parses the reply with
     * TypedProductHandler.parsePromotionData.
     */
    public static void createVipOrder(Context context, final ChargeCallback callback, double fee) {

        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false).build();

        ContentValues values = new ContentValues();
        // A zero fee sends nothing and leaves the callback uncalled. A nonzero fee is sent as
        // total_fee in String.valueOf form.
        if (fee != 0) {
            values.put("total_fee", String.valueOf(fee));
            String url = Urls.getWalletSdkPayUrl();
            qDHttpClient.enqueuePost(context.toString(), url, values,new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qDHttpResp) {
                    TypedProductHandler.parsePromotionData(callback, qDHttpResp);
                }

                @Override
                public void onFailure(QDHttpResp qDHttpResp) {
                    int code = qDHttpResp.getCode();
                    String msg = ErrorCode.getResultMessage(code);
                    callback.onError(code, msg);
                }
            });
        }
    }

    /**
     * Loads page data for the given page type. The caller's listener gets the raw response for
     * both success and failure, so there is no parsing and no ErrorCode mapping here. Both builder
     * flags are set to false explicitly.
     */
    public static void loadPageData(Context context,int param,final ResponseListener listener){

        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build();
        ContentValues cv = new ContentValues();
        // param is used twice: it is stored as an Integer under pageType, not converted to a
        // string as elsewhere in this class, and it is also passed to Urls.getRechargeActivityUrl
        // to pick the endpoint.
        cv.put("pageType",param);
        String url = Urls.getRechargeActivityUrl(param);
        qDHttpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    /**
     * Sends a GET for a caller-supplied address and passes the caller's listener through
     * unchanged, with both builder flags false.
     */
    public static void requestUrl(Context context, String url, final ResponseListener listener) {
        QDHttpClient qDHttpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .build();
        // The given url is not requested as-is. It is first passed through
        // Urls.getRechargeActivitiesUrl, and the result of that call is what gets fetched.
        qDHttpClient.enqueueGet(context.toString(), Urls.getRechargeActivitiesUrl(url), listener);
    }
}
