package com.tencent.mobileqq.openpay.api;

/**
 * Stand-in for the QQ wallet pay SDK's receiver of QQ answers.
 */
public interface IOpenApiListener {
}
