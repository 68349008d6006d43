package com.jaltelio.QDReader.framework.network.support;

/**
 * Per-request switches with their defaults; retryCount starts at 0.
 */
public class RequestOptions {

	// 是否使用缓存
	public boolean cacheEnabled = false;
	// 是否跟踪重定向
	public boolean followRedirects = true;
	// 是否记录日志
	public boolean logEnabled = false;
	// 是否为 Debug 模式
	public boolean debugMode = false;
	// 验证 SSL 证书
	public boolean verifySsl = true;
	// 强制使用网络
	public boolean forceNetwork = false;
	// 保持 Keep-Alive 连接
	public boolean keepAlive = true;

	// 重试策略
	public int retryCount;

}
