package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * Wraps a server reply: a result code, a message and a typed data payload mapped by Gson keys.
 */
public class ServerResponse<T> {
    /**
     * Resolved from the app context once, when the class is initialized, so AppContext must be
     * ready before this class is first used.
     */
    public static String MSG_LOCAL = AppContext.getInstance().getString(ResourceIds.StringIds.component_message_local_data);
    public static int RESULT_OK = 0;

    @SerializedName(value = "Result")
    public int code;

    @SerializedName(value = "Message")
    public String message;

    @SerializedName(value = "Data")
    public T data;
}
