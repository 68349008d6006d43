/*
 * Bridges callback requests into RxJava 1. fromRequest wraps a RequestAction so the request runs
 * on subscription and emits the parsed ServerResponse. defaultTransformer, applied with compose,
 * strips that envelope down to its data. Every failure, whether network, parsing or a non-OK code,
 * arrives as onError.
 */
package com.jaltelio.QDReader.component.rx;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.lang.reflect.Type;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Turns the app's callback requests into observables.
 */
public class RxHelper {

    /**
     * Starts a request and hands the listener to it.
     */
    public interface RequestAction {
        void execute(ResponseListener listener);
    }

    /**
     * An observable that runs the request when subscribed and emits its answer parsed as the given
     * type. A failed request ends with an exception that carries the request's error message.
     */
    public static <T> Observable<ServerResponse<T>> fromRequest(final RequestAction action, final Type type) {
        // Created lazily: the request starts only when subscribed, and again for each new
        // subscriber.
        return Observable.create(new Observable.OnSubscribe<ServerResponse<T>>() {
            @Override
            public void call(final Subscriber<? super ServerResponse<T>> subscriber) {
                action.execute(new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        try {
                            // type must describe the whole ServerResponse<T>, because T is erased
                            // at runtime. A parse failure lands in the catch and goes to onError.
                            ServerResponse<T> response = new Gson().fromJson(resp.getData(), type);
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        subscriber.onError(new Exception(resp.getErrorMessage()));
                    }
                });
            }
        });
    }

    /**
     * Unwraps the answer: its data when the result is RESULT_OK, else an exception with the
     * server's message.
     */
    public static <T> Observable.Transformer<ServerResponse<T>, T> defaultTransformer() {
        return new Observable.Transformer<ServerResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<ServerResponse<T>> observable) {
                return observable.flatMap(new Func1<ServerResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(ServerResponse<T> response) {
                        // Gson yields null for a null or empty body; that case fails here with a
                        // message-less exception instead of a NullPointerException on the code
                        // check.
                        if (response == null) {
                            return Observable.error(new Exception());
                        }
                        if (response.code != ServerResponse.RESULT_OK) {
                            return Observable.error(new Exception(response.message));
                        }
                        // data may itself be null; RxJava 1 then emits a null item rather than
                        // failing.
                        return Observable.just(response.data);
                    }
                });
            }
        };
    }
}
