/*
 * Wraps the also-read recommendation request in an RxJava Observable that emits the recommended
 * book list for one book. RxHelper turns the GET into a stream typed as
 * ServerResponse<BookRecommendEntity>, its default transformer yields the entity, and a map step
 * pulls out the book list.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.entity.BookRecommendEntity;
import com.jaltelio.QDReader.component.entity.BookRecommendItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.rx.RxHelper;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 书籍推荐
 */
public class BookRecommendApi {


    public static Observable<List<BookRecommendItem>> requestRecommendBooks(final Context context, final long bookId, final String requestJson) {
        final QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // The anonymous TypeToken subclass keeps the generic type
        // ServerResponse<BookRecommendEntity> at runtime, so the reply can be deserialized into
        // it.
        return RxHelper.<BookRecommendEntity>fromRequest(new RxHelper.RequestAction() {
            @Override
            public void execute(ResponseListener listener) {
                httpClient.enqueueGet(context.toString(), Urls.getAlsoReadChangeUrl(bookId, requestJson), listener);
            }
        }, new TypeToken<ServerResponse<BookRecommendEntity>>() {
        }.getType()).compose(RxHelper.defaultTransformer())
                .map(new Func1<BookRecommendEntity, List<BookRecommendItem>>() {
                    @Override
                    public List<BookRecommendItem> call(BookRecommendEntity recommendEntity) {
                        // A null entity maps to an immutable empty list, so subscribers get a list
                        // instead of null. Otherwise getBookList is returned as it is.
                        if (recommendEntity == null) {
                            return Collections.emptyList();
                        } else {
                            return recommendEntity.getBookList();
                        }
                    }
                });

    }
}
