// Stand-in for the long-connection library's message factory (the code names it by its shrunk
// name com.d.a.a.c): builds a request message for a path with a JSON body.
package com.connection.request.message;

import java.nio.charset.Charset;

public class MessageFactory {
    private static final MessageFactory INSTANCE = new MessageFactory();

    public static MessageFactory getInstance() {
        return INSTANCE;
    }

    public RequestMessage create(String path, String json) {
        byte[] body = json.getBytes(Charset.forName("UTF-8"));
        return new RequestMessage.Builder()
                .method("POST")
                .path(path)
                .body("text/json", body, body.length)
                .build();
    }
}
