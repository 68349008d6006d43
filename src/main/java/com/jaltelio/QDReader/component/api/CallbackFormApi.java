/*
 * Sends two forms as asynchronous POST requests, each on a new client built with flag B set and
 * the caller's ContentValues as the body. Each form posts to its own URL. A successful response is
 * handed to NewUserQuestionParser together with the ResultCallback. A failed response goes
 * straight to the callback's onError.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.bll.NewUserQuestionParser;
import com.jaltelio.QDReader.component.bll.callback.ResultCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/*************************************************************************
 *
 * 描述：表单提交接口集合
 *
 *************************************************************************/
public class CallbackFormApi {

    /**
     * 提交用户信息
     */
    public static void submitProfileForm(Context context, ContentValues params, final ResultCallback callback) {
        QDHttpClient builder = new QDHttpClient.Builder().setFlagB(true).build();
        String requestUrl = Urls.getQuestionsRecordUrl();
        builder.enqueuePost(context.toString(), requestUrl, params, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                // On success the callback is never called here directly; the parser receives both
                // the callback and the response and is left to report the result.
                NewUserQuestionParser.parseNewUserQuestion(callback, result);
            }

            @Override
            public void onFailure(QDHttpResp errorResult) {
                // Failures pass on the response's own code and message; callback must be non-null,
                // since neither listener checks it.
                callback.onError(errorResult.getCode(), errorResult.getErrorMessage());
            }
        });
    }

    /**
     * 提交完善资料
     */
    public static void submitSecondForm(Context context, ContentValues params, final ResultCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).build();
        String requestUrl = Urls.getQuestionsDetailUrl();
        httpClient.enqueuePost(context.toString(), requestUrl, params, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                // This form's reply goes to parseNewUserQuestionResponse, not the
                // parseNewUserQuestion used by submitProfileForm, so the two forms' replies are
                // parsed by different methods.
                NewUserQuestionParser.parseNewUserQuestionResponse(callback, result);
            }

            @Override
            public void onFailure(QDHttpResp errorResult) {
                callback.onError(errorResult.getCode(), errorResult.getErrorMessage());
            }
        });
    }

}
