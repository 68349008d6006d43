/*
 * Parses recharge responses for the carrier and AliPay channels and drives the multi-step carrier
 * charge flow. JSON replies are checked for Result 0 and turned into ReChargeRespItem,
 * ChargeOrderItem or product lists for a ChargeCallback, with exceptions reported as onError(-9,
 * null). XML replies go through parseVerifyXml, which writes the static fields; startCharge,
 * showSmsVerification and handleChargeResult then read them, so every caller shares one set of
 * values. Some steps issue the next request through RechargeApi instead of ending at the callback.
 */
package com.jaltelio.QDReader.component.recharge.response;

import android.content.Context;
import android.util.Xml;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.ChargeOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.entity.recharge.RespSMSMessageItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RechargeResponseHandler {

	/**
	 * Mode from the last parsed VerifType tag, 0 until one is parsed; startCharge branches on it.
	 */
	private static int verifType;

	/**
	 * ResultCode text from the last parsed XML, read only by handleChargeResult. A reply without
	 * that tag leaves the earlier value in place.
	 */
	private static String resultCode;

	/**
	 * Percent-decoded GetSMSVerifyCodeUrl, used by startCharge in mode 0.
	 */
	private static String smsCodeUrl;

	/**
	 * Percent-decoded SubmitUrl, used by startCharge in mode 1 and returned as Data by
	 * showSmsVerification.
	 */
	private static String submitUrl;

	private static String verifyCodeUrl;

	/**
	 * Parses the charge-way group. GroupId and GroupName come from Data, and each mode present
	 * under Data.Modes becomes a ChargeWayItem. Modes are appended in the fixed order YiDong,
	 * DianXin, LianTong, AliPay, regardless of their order in the JSON.
	 */
	public static void handleChargeWays(ChargeCallback callback, QDHttpResp resp) {

		try {
			JSONObject json = resp.toJson();

			int Result = json.optInt("Result");
			String Message = json.optString("Message");
			ReChargeRespItem respItem = new ReChargeRespItem();
			ChargeWayGroupItem groupItem;
			if (Result == 0) {
				groupItem = new ChargeWayGroupItem();
				JSONObject dataObj = json.optJSONObject("Data");
				int GroupId = dataObj.optInt("GroupId");
				// Promotion is taken from inside Data here, not from the top level of the
				// response.
				JSONObject promotionObj = dataObj.optJSONObject("Promotion");
				groupItem.GroupId = GroupId;
				groupItem.GroupName = dataObj.optString("GroupName");
				// A missing Modes object leaves modesObj null, so the isNull check below throws
				// and the failure is reported as -9.
				JSONObject modesObj = dataObj.optJSONObject("Modes");

				ArrayList<ChargeWayItem> waysList = new ArrayList<ChargeWayItem>();
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// one skips this mode.
				if (!modesObj.isNull("YiDong")) {
					JSONObject yiDong = modesObj.optJSONObject("YiDong");
					ChargeWayItem item = new ChargeWayItem();
					item.Key = yiDong.optString("Key");
					item.Name = yiDong.optString("Name");
					item.Description = yiDong.optString("Description");
					// Carrier modes hand their Data array to parseProductList with the mode name,
					// which picks the field set and mobileOperationType. A parse failure there
					// gives a null list, and success is still reported.
					item.Data = parseProductList(yiDong.optJSONArray("Data"), "YiDong");
					item.Icon = yiDong.optString("Icon");
					waysList.add(item);
				}
				if (!modesObj.isNull("DianXin")) {
					JSONObject yiDong = modesObj.optJSONObject("DianXin");
					ChargeWayItem item = new ChargeWayItem();
					item.Key = yiDong.optString("Key");
					item.Name = yiDong.optString("Name");
					item.Description = yiDong.optString("Description");
					item.Data = parseProductList(yiDong.optJSONArray("Data"), "DianXin");
					item.Icon = yiDong.optString("Icon");
					waysList.add(item);
				}
				if (!modesObj.isNull("LianTong")) {
					JSONObject yiDong = modesObj.optJSONObject("LianTong");
					ChargeWayItem item = new ChargeWayItem();
					item.Key = yiDong.optString("Key");
					item.Name = yiDong.optString("Name");
					item.Description = yiDong.optString("Description");
					item.Data = parseProductList(yiDong.optJSONArray("Data"), "LianTong");
					item.Icon = yiDong.optString("Icon");
					waysList.add(item);
				}
				if (!modesObj.isNull("AliPay")) {
					JSONObject yiDong = modesObj.optJSONObject("AliPay");
					ChargeWayItem item = new ChargeWayItem();
					item.Key = yiDong.optString("Key");
					item.Name = yiDong.optString("Name");
					item.Description = yiDong.optString("Description");
					// AliPay keeps Data as a plain string instead of a product list.
					item.Data = yiDong.optString("Data");
					item.Icon = yiDong.optString("Icon");
					waysList.add(item);
				}

				groupItem.Modes = waysList;

				respItem.Data = groupItem;
				respItem.Result = 0;
				respItem.Promotion = promotionObj;
				callback.onSuccess(respItem);
			} else {
				callback.onError(Result, Message);
			}
		} catch (Exception e) {
			Logger.exception(e);
			callback.onError(-9, null);
		}
	}

	/**
	 * orderInfo selects the reply shape. "c" builds a ChargeOrderItem with Data as a string; "g"
	 * builds a product list from the Data array. With Result 0 and any other orderInfo value, the
	 * method returns without calling the callback. A null orderInfo throws and is reported as -9.
	 */
	public static void handleOrderOrProducts(ChargeCallback callback, QDHttpResp resp, String orderInfo) {
		try {
			JSONObject json = resp.toJson();
			String Message = json.optString("Message");
			int Result = json.optInt("Result");
			ReChargeRespItem respItem = new ReChargeRespItem();
			if (Result == 0) {
				if (orderInfo.equals("c")) {
					ChargeOrderItem item = new ChargeOrderItem();
					item.Result = 0;
					item.Data = json.optString("Data");
					item.PayType = json.optInt("PayType");
					item.Status = json.optInt("Status");
					item.OrderId = json.optString("OrderId");
					item.Message = json.optString("Message");

					respItem.Data = item;
					respItem.Result = 0;
					callback.onSuccess(respItem);
				} else if (orderInfo.equals("g")) {
					// These items carry amount, qdAmount and rmbAmount but are given no
					// productType or mobileOperationType, so those keep whatever ChargeProductItem
					// starts them with.
					ArrayList<ChargeProductItem> list = new ArrayList<ChargeProductItem>();
					JSONArray array = json.optJSONArray("Data");

					for (int i = 0; i < array.length(); i++) {
						JSONObject proObj = array.optJSONObject(i);

						ChargeProductItem item = new ChargeProductItem();
						item.amount = proObj.optInt("Amount");
						item.goodsId = proObj.optString("GoodsId");
						item.goodsInfo = proObj.optString("GoodsInfo");
						item.display = proObj.optString("Display");
						item.qdAmount = proObj.optInt("QDAmount");
						item.rmbAmount = proObj.optInt("RMBAmount");
						list.add(item);
					}

					respItem.Message = json.optString("Message");
					respItem.Data = list;
					respItem.Result = 0;
					callback.onSuccess(respItem);
				}
			} else {
				callback.onError(Result, Message);
			}
		} catch (Exception e) {
			Logger.exception(e);
			callback.onError(-9, null);
		}

	}

	/**
	 * On Result 0, "g" returns the Data array as a product list together with Tips. "c" does not
	 * call the callback itself: it builds a ChargeOrderItem and passes it with phone to
	 * RechargeApi.submitChargeOrder, which continues the flow. Server errors go to onError with
	 * their code, and thrown exceptions go to onError as -9.
	 */
	public static void handleVerifyResult(Context context, ChargeCallback callback, QDHttpResp resp, String channel,
			String resultCheck, String phone) {

		try {
			JSONObject json = resp.toJson();
			int Result = json.optInt("Result");
			String Message = json.optString("Message");
			if (Result == 0) {
				if (resultCheck.equals("g")) {
					JSONArray array = json.optJSONArray("Data");
					ReChargeRespItem respItem = new ReChargeRespItem();
					respItem.Message = json.optString("Message");
					respItem.Tips = json.optString("Tips");
					respItem.Result = 0;
					respItem.Data = parseProductList(array, "");
					callback.onSuccess(respItem);
				} else if (resultCheck.equals("c")) {
					ChargeOrderItem item = new ChargeOrderItem();
					item.Data = json.optString("Data");
					item.Message = json.optString("Message");
					item.OrderId = json.optString("OrderId");
					item.PayType = json.optInt("PayType");
					item.Result = json.optInt("Result");
					item.Result = 0;
					item.Status = json.optInt("Status");
					RechargeApi.submitChargeOrder(context, callback, item, phone);
				}
			} else {
				callback.onError(Result, Message);
			}
		} catch (Exception e) {
			Logger.exception(e);
			callback.onError(-9, null);
		}
	}

	/**
	 * Parses the XML, then branches on verifType. 0 calls RechargeApi.requestPayment with
	 * smsCodeUrl; 1 calls submitVerifyCode with submitUrl and no code. Both append "&msisdn=" and
	 * the phone. Any other mode issues no request and never reaches the callback.
	 */
	public static void startCharge(Context context, ChargeCallback callback, QDHttpResp resp, String phone,
			ChargeOrderItem order) {
		String xml = resp.getData();
		// This call has to come first because the switch reads the static fields it sets. If the
		// XML lacks VerifType, the value from an earlier parse is used, or 0 if none was ever
		// parsed.
		parseVerifyXml(xml);
		switch (verifType) {
		case 0:
			RechargeApi.requestPayment(context, callback, smsCodeUrl + "&msisdn=" + phone, phone, order);
			break;
		case 1:
			 RechargeApi.submitVerifyCode(context, callback, submitUrl+"&msisdn="+phone, null, order);
			break;

		default:
			break;
		}
	}

	/**
	 * Parses the XML. When a SubmitUrl was found, it reports success with Data set to that URL and
	 * Message "SMSVerification", copying OrderId and PayType from the order. Otherwise it reports
	 * -9.
	 */
	public static void showSmsVerification(ChargeCallback callback, QDHttpResp resp, String type, ChargeOrderItem order) {
		// 需要输入短信验证码
		String xml = resp.getData();
		parseVerifyXml(xml);
		if (submitUrl != null && submitUrl != "") {
			ReChargeRespItem item = new ReChargeRespItem();
			item.Result = 0;
			item.Data = submitUrl;
			item.Message = "SMSVerification";
			item.OrderId = order.OrderId;
			item.PayType = order.PayType;
			callback.onSuccess(item);
		} else {
			callback.onError(-9, null);
		}
	}

	/**
	 * Success carries only Result 0. Any other ResultCode, or one never set, reports -9 with no
	 * message.
	 */
	public static void handleChargeResult(ChargeCallback callback, QDHttpResp resp, ChargeOrderItem order) {
		String xml = resp.getData();
		parseVerifyXml(xml);
		// ResultCode 200 means the charge succeeded
		if ("200".equals(resultCode)) {
			ReChargeRespItem item = new ReChargeRespItem();
			item.Result = 0;
			callback.onSuccess(item);
		} else {
			callback.onError(-9, null);
		}
	}
	
	/**
	 * On Result 0 with orderInfo "c", wraps the Content, To and Description fields in a
	 * RespSMSMessageItem and copies OrderId and PayType onto the outer item. With "g" it reports
	 * success with a null item, so callbacks must accept null.
	 */
	public static void handleSmsMessage(ChargeCallback callback, QDHttpResp response, String orderInfo){
		
		try {
			JSONObject json = response.toJson();
			int Result = json.optInt("Result");
			String Message = json.optString("Message");

			ReChargeRespItem item = new ReChargeRespItem();
			if (Result == 0) {
				if (orderInfo.equals("c")) {
					RespSMSMessageItem respItem = new RespSMSMessageItem();
					respItem.Result = 0;
					respItem.Content = json.optString("Content");
					respItem.To = json.optString("To");
					respItem.Description = json.optString("Description");
					respItem.Message = json.optString("Message");

					item.Data = respItem;
					item.Result = 0;
					item.OrderId = json.optString("OrderId");
					item.PayType = json.optInt("PayType");
					callback.onSuccess(item);
				} else if (orderInfo.equals("g")) {
					callback.onSuccess(null);
				}
			} else {
				callback.onError(Result, Message);
			}
		} catch (Exception e) {
			Logger.exception(e);
			callback.onError(-9, null);
		}
	}

	/**
	 * Maps each element of a carrier product array by channel. DianXin reads ServiceId,
	 * SendSmsTarget and Command instead of GoodsId and QDAmount and sets mobileOperationType 2;
	 * YiDong sets 0 and LianTong 1. All three tag productType 6. Any exception, including one from
	 * a null array or element, discards the partial list and returns null.
	 */
	public static ArrayList<ChargeProductItem> parseProductList(JSONArray array, String channel) {
		ArrayList<ChargeProductItem> products;
		try {
			products = new ArrayList<ChargeProductItem>();
			for (int i = 0; i < array.length(); i++) {
				ChargeProductItem item = new ChargeProductItem();

				JSONObject proObj = array.optJSONObject(i);

				if (channel.equals("DianXin")) {
					item.amount = proObj.optInt("Amount");
					item.rmbAmount = proObj.optInt("RMBAmount");
					item.ServiceId = proObj.optString("ServiceId");
					item.SendSmsTarget = proObj.optString("SendSmsTarget");
					item.Command = proObj.optString("Command");
					item.goodsInfo = proObj.optString("GoodsInfo");
					item.display = proObj.optString("Display");
					item.productType = 6;
					item.mobileOperationType = 2;
				} else if (channel.equals("YiDong")) {
					item.goodsId = proObj.optString("GoodsId");
					item.goodsInfo = proObj.optString("GoodsInfo");
					item.amount = proObj.optInt("Amount");
					item.qdAmount = proObj.optInt("QDAmount");
					item.rmbAmount = proObj.optInt("RMBAmount");
					item.display = proObj.optString("Display");
					item.productType = 6;
					item.mobileOperationType = 0;
				} else if (channel.equals("LianTong")) {
					item.goodsId = proObj.optString("GoodsId");
					item.goodsInfo = proObj.optString("GoodsInfo");
					item.amount = proObj.optInt("Amount");
					item.qdAmount = proObj.optInt("QDAmount");
					item.rmbAmount = proObj.optInt("RMBAmount");
					item.display = proObj.optString("Display");
					item.productType = 6;
					item.mobileOperationType = 1;
				}

				products.add(item);
			}
		} catch (Exception e) {
			Logger.exception(e);
			products = null;
		}

		return products;
	}

	/**
	 * Walks the XML with Android's pull parser. At each recognised start tag it steps to the next
	 * event and takes that event's text as the value, so the value must sit directly inside the
	 * tag. Only tags present in this document overwrite the static fields. An exception stops
	 * parsing and is only logged, leaving the fields set so far in place.
	 */
	private static void parseVerifyXml(String xml) {
		// A null xml throws here, before the try, so the exception reaches the caller.
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 初始化解析器
			parser.setInput(bais, "UTF-8");

			// 拿到事件类型
			int eventType = parser.getEventType();

			// 只要不是文档的结束，一直循环解析内部的标签
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 根据不同的时间类型进行标签的具体解析
				switch (eventType) {
				// 开始标签
				case XmlPullParser.START_TAG:
					// 判断当前标签是否为需要解析的目标标签
					if (parser.getName().equals("ResultCode")) {
						// 解析标签的文本内容
						parser.next();
						resultCode = parser.getText();
					} else if (parser.getName().equals("BusinessDesc")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("Price")) {
						parser.next();
						parser.getText();
					} else if (parser.getName().equals("VerifType")) {
						parser.next();
						String type = parser.getText();
						// A non-numeric VerifType throws NumberFormatException, which ends parsing
						// through the catch below and leaves verifType unchanged.
						verifType = Integer.parseInt(type);
					} else if (parser.getName().equals("GetSMSVerifyCodeUrl")) {
						parser.next();
						String url = parser.getText();
						smsCodeUrl = URLDecoder.decode(url, "UTF-8");
					} else if (parser.getName().equals("SubmitUrl")) {
						parser.next();
						submitUrl = parser.getText();
						submitUrl = URLDecoder.decode(submitUrl, "UTF-8");
					} else if (parser.getName().equals("VerifyCodeUrl")) {
						parser.next();
						verifyCodeUrl = parser.getText();
						verifyCodeUrl = URLDecoder.decode(verifyCodeUrl, "UTF-8");
					}
					break;
				}
				// 获取下个标签类型
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

}
