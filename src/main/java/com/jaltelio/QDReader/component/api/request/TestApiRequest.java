/*
 * Fills the inherited message list with a single GET request to the /test path, whose JSON-typed
 * body is the inherited defaultBytes array.
 */
package com.jaltelio.QDReader.component.api.request;

import com.connection.request.message.RequestMessage;
import com.jaltelio.QDReader.framework.connection.BaseMessageList;

public class TestApiRequest extends BaseMessageList {
    @Override
    public void initialize() {
        // 测试写法
        RequestMessage msg1 = new RequestMessage.Builder()
                // 请求方法
                .method("GET")
                // 请求path路劲https://BASE/path
                .path("/test")
                // body body内类型
                // body 内容
                // body 内容长度
                .body("text/json", defaultBytes, defaultBytes.length)
                // body中内容长度
                .bodyHeader("Content-Length", String.valueOf(defaultBytes.length))
                // 请求头中内容长度
                .header("Content-Length", String.valueOf(defaultBytes.length))
                // 优先请求重试
                .priorityRetry(true)
                // 请求失败是否需要重试
                .retryOnFailure(true)
                // 构建一个请求
                .build();
        // The length given to body() and both Content-Length values are all taken from
        // defaultBytes.length, so they agree with the body bytes; the built message is then added
        // to the inherited messages list.
        messages.add(msg1);
    }
}
