package com.jaltelio.QDReader.core.text;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.network.CookieHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Url地址
 */
public class UrlUtils
{
	/*
	 * 将自定义协议替换
	 * 
	 * @param url
	 * @return
	 */

	public static String resolveUrl(String url)
	{
		// Delegates with the game flag off, so only the QDReader and QDReaderHant schemes are
		// rewritten here.
		return resolveUrlScheme(url, false);
	}

	public static String resolveUrlScheme(String url, boolean mIsGameUrl)
	{
		if (TextUtils.isEmpty(url))
		{
			// A null or empty input comes back as "", never null.
			url = "";
		} else
		{
			String scheme = "https://";
			// 链接中带 ishttps=false 时使用 http
			if (url.toLowerCase().contains("ishttps=false")) scheme = "http://";
			if (mIsGameUrl)
				url = url.replace("QDGame://", scheme).replace("qdgame://", scheme);
			else if (url.startsWith("QDReader://") || url.startsWith("qdreader://"))
				url = url.replace("QDReader://", scheme).replace("qdreader://", scheme);
			else if (url.startsWith("QDReaderHant://") || url.startsWith("qdreaderhant://"))
				url = url.replace("QDReaderHant://", scheme).replace("qdreaderhant://", scheme);
		}
		return url;
	}

	/*
	 * 将某个特定规则的URL转成ContentValues
	 * 
	 * @param startUrl 特定规则URL
	 * 
	 * @return
	 */
	public static ContentValues toContentValues(String startUrl)
	{
		ContentValues values = null;
		if (!TextUtils.isEmpty(startUrl))
		{
			// Only a URL with exactly one '?' yields parameters; with no '?' or with two,
			// parseQuery gets null and the result is null.
			String[] war = startUrl.split("\\?");
			Map<String, String> entry = parseQuery(war.length == 2 ? war[1] : null);
			if (entry.size() > 0)
			{
				values = new ContentValues();
				for (String key : entry.keySet())
					values.put(key, entry.get(key));
			}
		}
		return values;
	}

	/*
	 * 解析Query字符串结果到Map中
	 * 
	 * @param query 字符串
	 * 
	 * @return
	 */
	public static Map<String, String> parseQuery(String query)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(query))
		{
			String[] params = query.split("[&]");
			for (String value : params)
			{
				// Splits on every '=', so "a=b=c" keeps only "b"; a key with no '=' maps to "",
				// and an empty segment from "&&" is skipped.
				String[] pairs = value.split("[=]");
				if (pairs.length > 1)
					paramsMap.put(pairs[0], pairs[1]);
				else if (!pairs[0].isEmpty())
					paramsMap.put(pairs[0], "");
			}
		}
		return paramsMap;
	}

	/**
	 * 把URL替换为国际域名
	 * @param url
	 * @return
	 */
	public static String toGlobalUrl(Context ctx, String url) {
		if (!AppConfig.getInstance().isDefaultDomain() && !TextUtils.isEmpty(url)) {
			if (!url.contains("qidianglobal.com")) {
				CookieHelper.getInstance().refreshCookies();
				// Every occurrence of the root domain is replaced, not just the host. A URL with
				// no root domain is left as it is.
				String rootDomain = getRootDomain(url);
				if (!TextUtils.isEmpty(rootDomain))
					url = url.replace(rootDomain, "qidianglobal.com");
			}
		}
		return url;
	}

	/**
	 * 获取根域名
	 * @param url
	 * @return
	 */
	public static String getRootDomain(String url) {
		String rootDomain = "";
		try {
			URI uri = new URI(url);
			String domain = uri.getHost();
			// Keeps the last two labels only, so "m.example.co.uk" gives "co.uk". A URI with no
			// host gives "".
			if (domain != null && domain.contains(".")) {
				String[] domainPart = domain.split("\\.");
				if (domainPart.length > 0) {
					if (domainPart.length >= 2) {
						rootDomain = domainPart[domainPart.length - 2] + "." + domainPart[domainPart.length - 1];
					}
				}
			}
		} catch (URISyntaxException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rootDomain;
	}
}
