/*
 * Rewrites outgoing OkHttp requests whose host lies outside the domain held in a
 * RequestConfigHolder. It swaps the host's last two labels for that domain before the request
 * proceeds, after storing the original host in the shared HostConfig via setCurrentHost. Requests
 * already on the configured domain, or with no holder or config, pass through unchanged. Any
 * exception in the rewrite path falls back to proceeding with the original request.
 */
package com.jaltelio.QDReader.framework.network.common;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将请求的根域名替换为配置中的域名
 */
public class HostSwitchInterceptor implements Interceptor {

	private RequestConfigHolder holder;

	public HostSwitchInterceptor(RequestConfigHolder holder) {
		this.holder = holder;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		if (chain == null || chain.request() == null || chain.request().url() == null
				|| chain.request().url().host() == null) {
			// A null chain, request, URL or host yields a null response instead of an exception.
			return null;
		}
		Response response = null;
		try {
			if (holder != null && holder.getConfig() != null) {
				// This is a substring test, so any host whose text contains the configured domain
				// is left alone.
				if (!chain.request().url().host().contains(holder.getConfig().getDomain())) {
					holder.getConfig().setCurrentHost(chain.request().url().host());

					String url = chain.request().url().url().toString();
					String domain = extractRootDomain(url);
					// For host a.b.c and configured domain x.y, the root b.c is replaced
					// everywhere it occurs in the URL string, giving host a.x.y.
					String newUrl = url.replace(domain, holder.getConfig().getDomain());
					Request newRequest = chain.request().newBuilder().url(newUrl).build();
					response = chain.proceed(newRequest);
					return response;
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		response = chain.proceed(chain.request());
		return response;
	}

	/** 取主机名的最后两段，如无法取得则返回空串 */
	private String extractRootDomain(String url) {
		String domain = "";
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			if (host.contains(".")) {
				String[] t = host.split("\\.");
				if (t.length > 0 && t.length >= 2) {
					domain = t[t.length - 2] + "." + t[t.length - 1];
				}
			}
		} catch (URISyntaxException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return domain;
	}
}
