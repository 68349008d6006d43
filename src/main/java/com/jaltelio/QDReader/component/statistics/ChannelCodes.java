/*
 * Holds a fixed table that maps channel names to seven-digit channel codes. The table is filled
 * once, by the static initializer, when the class loads. HashMap matches keys exactly, so names
 * that differ only in letter case are different keys.
 */
package com.jaltelio.QDReader.component.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ChannelCodes {
	private static HashMap<String, String> channelCodes = new HashMap<String, String>();
	/** 正则表达式 */
	private static Pattern digitsPattern = Pattern.compile("[0-9]+");

	public static void reportFailure(boolean alive, long bookId, long chapterId, String drmErrorCode, String jsonResult) {
		if (!TextUtils.isEmpty(drmErrorCode)) {
			new HashMap<String, String>().put("param_FailCode", drmErrorCode);
		}
	}


	static {
		// Static initializers run in source order, so the channelCodes map above already exists
		// when it is filled here.
		initChannelCodes();
	}

	private static void initChannelCodes() {
		// Codes run from 1000001 to 1000036, one per name, and no name appears twice. A repeated
		// put would overwrite the earlier code, so a new name needs a new key and the next unused
		// code.
		channelCodes.put("36", "1000001");
		channelCodes.put("gfan", "1000002");
		channelCodes.put("91", "1000003");
		channelCodes.put("ggm3g", "1000004");
		channelCodes.put("hiapk", "1000005");
		channelCodes.put("goapk", "1000006");
		channelCodes.put("163", "1000007");
		channelCodes.put("appchina", "1000008");
		channelCodes.put("qq", "1000009");
		channelCodes.put("lenovomm", "1000010");
		channelCodes.put("lenovozhushou", "1000011");
		channelCodes.put("eoemarket", "1000012");
		channelCodes.put("nduoa", "1000013");
		channelCodes.put("xiaomi", "1000014");
		channelCodes.put("nearme", "1000015");
		channelCodes.put("mumayi", "1000016");
		channelCodes.put("baidu", "1000017");
		channelCodes.put("sougoushoujizhushou", "1000018");
		channelCodes.put("wandoujiashichang", "1000019");
		channelCodes.put("taobaozhushou", "1000020");
		channelCodes.put("wostore", "1000021");
		channelCodes.put("android", "1000022");
		channelCodes.put("huaweidevice", "1000023");
		channelCodes.put("aliyun", "1000024");
		channelCodes.put("189store", "1000025");
		channelCodes.put("mmmarket", "1000026");
		channelCodes.put("vivomarket", "1000027");
		channelCodes.put("meizu", "1000028");
		channelCodes.put("intouch", "1000029");
		channelCodes.put("zhifubao", "1000030");
		channelCodes.put("qidian", "1000031");
		channelCodes.put("mzhan", "1000032");
		channelCodes.put("Applink", "1000033");
		channelCodes.put("saoyisao", "1000034");
		channelCodes.put("weixintuiguang", "1000035");
		channelCodes.put("hongbao", "1000036");
	}
}
