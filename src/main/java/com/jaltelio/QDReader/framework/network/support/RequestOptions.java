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

	// 延迟加载
	public boolean lazyInit = false;
	// 执行任务的线程池类型
	public int threadPoolType;
	// 下载时覆盖已有文件
	public boolean overwrite = false;
	// 下载时使用 GET
	public boolean useGet = false;
	// 允许访问网络，否则只用缓存
	public boolean networkAllowed = true;

}
