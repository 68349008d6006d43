package com.tencent.mm.opensdk.openapi;

/**
 * Stand-in for the WeChat open SDK's receiver of WeChat answers.
 */
public interface IWXAPIEventHandler {
}
