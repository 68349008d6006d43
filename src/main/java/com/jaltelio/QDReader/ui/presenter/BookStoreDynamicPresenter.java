/*
 * Loads the book store's dynamic page for a sex type and passes the result to the attached view.
 * loadPage starts two requests on IO threads, one for the square page and one for the personal
 * recommendation list, and merges their replies into one shared MergedResult. The view hears only
 * once both have replied, with either the combined list or an error. parseHomeData turns the
 * square's JSON modules into BookStoreDynamicItem entries according to their Format, and
 * loadItemsSince reuses it for later pages. loadItemsByType fetches further recommendation pages
 * and shows them directly, and loadComments cancels pending loadPage work through the shared
 * CompositeSubscription.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;
import com.jaltelio.QDReader.component.entity.BookStoreFreeReadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.BookStoreNextClassicsItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.BookStoreDynamicContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class BookStoreDynamicPresenter extends BasePresenter<BookStoreDynamicContract.BookStoreDynamicView> implements BookStoreDynamicContract.Presenter{

    /**
     * Holds every loadPage subscription so that loadComments can cancel them together. It is
     * created once per presenter and never reassigned.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Used for error strings and, through toString(), as the first argument of every request this
     * presenter enqueues.
     */
    private Context context;


    public BookStoreDynamicPresenter(Context context, BookStoreDynamicContract.BookStoreDynamicView view) {
        this.context = context;
        // Attaches the view that the response handlers below later reach through getView().
        super.attachView(view);
    }

    @Override
    public void loadComments() {
        super.loadComments();

        // After the parent's work, this unsubscribes every loadPage subscription still held, so
        // their merged callbacks no longer reach the view.
        if(subscriptions!=null&&!subscriptions.isUnsubscribed()){
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void loadPage(int sexType) {
        // Both mapping functions below write into this one object and each returns it, so the
        // subscriber receives the same instance twice, once per source. loadCount tells the first
        // emission from the second.
        final MergedResult result = new MergedResult();
        // merge subscribes to both sources at once, so their replies may arrive in either order.
        // The response handlers of both sources end each path with onNext followed by onCompleted.
        rx.Subscription subscription = Observable.merge(
                fetchSquareData(sexType).map(new rx.functions.Func1<PageResponse, MergedResult>() {
            @Override
            public MergedResult call(PageResponse pageResponse) {
                // fetchSquareData emits null only when parsing gives no result; error replies and
                // failures emit a response with a message and null items instead of null. Those
                // reach the else branch, so they set hasRecommend and the error message.
                if(pageResponse!=null&&pageResponse.items!=null){
                    // loadCount is raised on either branch, like the recommend branch does, so a
                    // square error with recommendations still reaches 2 and shows them alone.
                    result.loadCount++;

                    // The square's modules come first; recommendations that arrived before them
                    // follow.
                    ArrayList<BookStoreDynamicItem> recommended = result.items;
                    result.items = new ArrayList<BookStoreDynamicItem>();
                    result.items.addAll(pageResponse.items);
                    if (recommended != null) {
                        result.items.addAll(recommended);
                    }
                }else{
                    result.loadCount++;
                    result.hasRecommend = true;
                    // A null response reaches this branch too and takes the parse error message.
                    result.errorMessage = pageResponse != null ? pageResponse.message
                            : context.getString(R.string.parse_data_error);
                }
                return result;
            }
        }), fetchDynamicRecommend(sexType).map(new rx.functions.Func1<ArrayList<BookStoreDynamicItem>, MergedResult>() {
            @Override
            public MergedResult call(ArrayList<BookStoreDynamicItem> bookStoreDynamicItems) {

                // This is counted before the null check, so a failed recommendation still counts
                // as one of the two replies.
                result.loadCount++;

                if(bookStoreDynamicItems!=null){
                    // If the recommend reply lands first, its items wait in the list for the
                    // square branch, which puts them after the modules.
                    if(result.items==null){
                        result.items = new ArrayList<BookStoreDynamicItem>();
                    }
                    result.items.addAll(bookStoreDynamicItems);
                }else {
                    // A null list means the recommendation reply was not JSON, had a non-zero
                    // Result, or failed on the network. This flag and hasRecommend from the square
                    // branch together decide the error case.
                    result.hasDynamic = true;
                }



                return result;
            }
        })).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<MergedResult>() {
            @Override
            public void onCompleted() {
                Logger.d("merge data onCompleted");
            }

            @Override
            public void onError(Throwable throwable) {
                // An error from either source ends the merged stream and is only logged, so the
                // view gets no callback in that case.
                Logger.d("merge data onError");
            }

            @Override
            public void onNext(MergedResult mergedResult) {
                if(mergedResult!=null){
                    // An error is shown only when both sources failed; a single failure shows
                    // the other source's items.
                    if(mergedResult.hasDynamic&&mergedResult.hasRecommend){
                        // errorMessage always comes from the square branch: its reply message, its
                        // network error, or the parse error string.
                        getView().showError(mergedResult.errorMessage);
                    }else if(mergedResult.loadCount==2){
                        // Reached only on the second emission, because the first has a count of 1
                        // and at most one flag set. For example, a good square reply with a failed
                        // recommendation gives loadCount 2, hasDynamic true and hasRecommend
                        // false, so the square's modules are shown alone.
                        getView().showItemsPage(mergedResult.items,0);
                    }
                }
            }
        });

        // Kept so that loadComments can cancel the merged request before both replies arrive.
        subscriptions.add(subscription);
    }

    /**
     * Result of the square request. It carries items on success, and a message with items left
     * null on an error reply, a parse failure or a network failure.
     */
    static class PageResponse{

        public ArrayList<BookStoreDynamicItem> items;
        public String message;
    }

    /**
     * Shared accumulator for loadPage and also the return type of parseHomeData, which fills only
     * items, title, squareType and sexType. The flags, the count and errorMessage are used only by
     * loadPage's merge.
     */
    static class MergedResult{

        public ArrayList<BookStoreDynamicItem> items;
        /**
         * Set when the recommendation source emitted null.
         */
        public boolean hasDynamic;
        /**
         * Set when the square source gave no items, whether from a null response or one carrying
         * only a message.
         */
        public boolean hasRecommend;
        /**
         * Number of sources that have replied so far, from 0 to 2.
         */
        public int loadCount;
        /**
         * Filled only by the square branch, since the recommendation source emits no message.
         */
        public String errorMessage;

        public String title;
        public int squareType;
        public int sexType;
    }

    /**
     * Wraps one square-page request for page time 0. It emits items when Result is 0 and Data
     * parses, null when Data is absent, and otherwise a message.
     */
    private Observable<PageResponse> fetchSquareData(final int sexType){

        // The request starts only when merge subscribes, and subscribeOn(io) moves that
        // subscription off the caller's thread.
        return Observable.create(new Observable.OnSubscribe<PageResponse>() {

            @Override
            public void call(final rx.Subscriber<? super PageResponse> subscriber) {
                new QDHttpClient.Builder().build()
                        .enqueueGet(context.toString(), Urls.getBookSquarePageUrl(0L, sexType),
                                new ResponseListener() {

                                    @Override
                                    public void onSuccess(QDHttpResp resp) {
                                        try {
                                            JSONObject object = resp.toJson();
                                            int code = object.optInt("Result");

                                            // Result 0 is treated as success everywhere in this
                                            // presenter; any other value is an error reply.
                                            if (code == 0) {
                                                PageResponse pageResponse = new PageResponse();

                                                // parseHomeData returns null only when Data is
                                                // missing. A present Data object with an empty or
                                                // partly unparsable ItemList still yields a
                                                // non-null, possibly empty, list.
                                                MergedResult result = parseHomeData(object.optJSONObject("Data"));

                                                if (result != null && result.items != null) {
                                                    pageResponse.items = result.items;
                                                    subscriber.onNext(pageResponse);
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onNext((PageResponse) null);
                                                    subscriber.onCompleted();
                                                }


                                            } else {

                                                PageResponse pageResponse = new PageResponse();

                                                String message = object.optString("Message");
                                                // Non-zero results leave items null, as the other
                                                // error paths do, and carry the message.
                                                pageResponse.message = message;
                                                subscriber.onNext(pageResponse);
                                                subscriber.onCompleted();
                                            }
                                        } catch (Exception e) {
                                            // Any exception thrown above lands here, including the
                                            // one raised by calling optInt when toJson gives null.
                                            // It becomes the parse_data_error message.
                                            PageResponse pageResponse = new PageResponse();
                                            pageResponse.message = context.getString(R.string.parse_data_error);
                                            subscriber.onNext(pageResponse);
                                            subscriber.onCompleted();
                                        }
                                    }


                                    @Override
                                    public void onFailure(QDHttpResp resp) {

                                        PageResponse pageResponse = new PageResponse();
                                        // Network failures carry the client's error message, which
                                        // is shown if the recommendation source also fails.
                                        pageResponse.message = resp.getErrorMessage();
                                        subscriber.onNext(pageResponse);
                                        subscriber.onCompleted();
                                    }
                                });
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    @Override
    public void loadItemsSince(final int sexType, long time) {
        // Fetches a later square page, passing time where loadPage's first page passes 0.
        new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getBookSquarePageUrl(time, sexType), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    JSONObject object = resp.toJson();
                    int code = object.optInt("Result");

                    if (code == 0){
                        // When Data is present, the result's title, squareType and sexType default
                        // to null, 0 and 0 if the Square object is absent.
                        MergedResult result = parseHomeData(object.optJSONObject("Data"));

                        getView().showItemsWithTitle(result.items, result.title, result.squareType, result.sexType);

                    } else {
                        getView().showError(object.optString("Message"));
                    }
                } catch (Exception e) {
                    // Exceptions here are only printed, and the view receives no callback for
                    // them.
                    ThrowableExtension.printStackTrace(e);
                }



            }

            @Override
            public void onFailure(QDHttpResp resp) {
                getView().showError(resp.getErrorMessage());
            }
        });
    }

    /**
     * Fetches the first recommendation page. It emits a title item of ItemType 9 followed by one
     * ItemType 8 item per book, or an empty list when BookRecList is absent or empty. It emits
     * null for a non-zero Result, a non-JSON reply or a network failure.
     */
    private Observable<ArrayList<BookStoreDynamicItem>> fetchDynamicRecommend(final int sexType){
        return Observable.create(new Observable.OnSubscribe<ArrayList<BookStoreDynamicItem>>() {

            @Override
            public void call(final rx.Subscriber<? super ArrayList<BookStoreDynamicItem>> subscriber) {
                new QDHttpClient.Builder().build()
                        .enqueueGet(context.toString(), Urls.getPersonalRecBookListUrl(sexType, 1, 20),
                                new ResponseListener() {

                                    @Override
                                    public void onSuccess(QDHttpResp resp) {
                                        // parse data
                                        JSONObject object = resp.toJson();
                                        // When the reply is not JSON the subscriber gets null, as
                                        // on a network failure.
                                        if(object!=null){
                                            // Created before parsing so that the catch below can
                                            // still emit what was built. For example, if the
                                            // fourth of five books throws, the list holds the
                                            // title item plus three books.
                                            ArrayList<BookStoreDynamicItem> bookStoreDynamicItems =
                                                    new ArrayList<BookStoreDynamicItem>();

                                            int code = object.optInt("Result");
                                            if(code==0){
                                                try {
                                                    JSONObject dataObject = object.optJSONObject("Data");
                                                    JSONArray dataListObject = dataObject.optJSONArray("BookRecList");
                                                    String clickDesc = dataObject.optString("ClickDesc");
                                                    String startDesc = dataObject.optString("StartDesc");
                                                    String endDesc = dataObject.optString("EndDesc");
                                                    String titleAction = dataObject.optString("Title");
                                                    // The title item is added only when at least one
                                                    // book exists, so the list never holds a lone
                                                    // heading.
                                                    if(dataListObject!=null && dataListObject.length()>0){
                                                        BookStoreDynamicItem item = new BookStoreDynamicItem();
                                                        // recommend title item
                                                        item.ClickDesc = clickDesc;
                                                        item.StartDesc = startDesc;
                                                        item.EndDesc = endDesc;
                                                        item.RecommendTitle = titleAction;
                                                        // ItemType 9 marks the heading row, which carries
                                                        // the click, start and end texts and the title.
                                                        item.ItemType = 9;


                                                        bookStoreDynamicItems.add(item);

                                                        for (int i = 0; i < dataListObject.length(); i++) {
                                                            item = new BookStoreDynamicItem();
                                                            JSONObject itemObject = dataListObject.getJSONObject(i);

                                                            BookStoreItem bookStoreItem = new BookStoreItem(itemObject);

                                                            item.ItemType = 8;
                                                            item.RecommendItem = bookStoreItem;
                                                            bookStoreDynamicItems.add(item);
                                                        }

                                                    }



                                                    subscriber.onNext(bookStoreDynamicItems);
                                                    subscriber.onCompleted();
                                                }catch (Exception e){

                                                    // Partial results are emitted as a success, so the
                                                    // merge does not count this source as failed.
                                                    subscriber.onNext(bookStoreDynamicItems);
                                                    subscriber.onCompleted();
                                                }
                                            }else {
                                                subscriber.onNext((ArrayList<BookStoreDynamicItem>) null);
                                                subscriber.onCompleted();
                                            }


                                        }else {
                                            subscriber.onNext((ArrayList<BookStoreDynamicItem>) null);
                                            subscriber.onCompleted();
                                        }
                                    }


                                    @Override
                                    public void onFailure(QDHttpResp resp) {
                                        subscriber.onNext((ArrayList<BookStoreDynamicItem>) null);
                                        subscriber.onCompleted();
                                    }
                                });
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    @Override
    public void loadItemsByType(final int sexType, int page, int subType) {
        // Unlike fetchDynamicRecommend, this passes page and subType through and adds no heading
        // item. It calls the view from the client's callback rather than through the main-thread
        // scheduler that loadPage uses.
        new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getPersonalRecBookListUrl(sexType, page, subType), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // parse data
                JSONObject object = resp.toJson();
                // When the reply is not JSON, neither showItems nor showError is called.
                if(object!=null){
                    int code = object.optInt("Result");
                    if(code==0){
                        ArrayList<BookStoreDynamicItem> bookStoreDynamicItems =
                                new ArrayList<BookStoreDynamicItem>();
                        // An exception partway through keeps the books parsed so far, and they are
                        // still shown below.
                        try {

                            JSONObject dataObject = object.optJSONObject("Data");
                            JSONArray dataListObject = dataObject.optJSONArray("BookRecList");

                            if(dataListObject!=null && dataListObject.length()>0) {
                                for (int i = 0; i < dataListObject.length(); i++) {
                                    BookStoreDynamicItem item = new BookStoreDynamicItem();
                                    JSONObject itemObject = dataListObject.getJSONObject(i);

                                    BookStoreItem bookStoreItem = new BookStoreItem(itemObject);

                                    item.ItemType = 8;
                                    item.RecommendItem = bookStoreItem;
                                    bookStoreDynamicItems.add(item);
                                }
                            }
                        }catch (Exception e){
                            e.getStackTrace();
                        }

                        // Reached for every zero Result, so an empty list is shown when
                        // BookRecList is absent or empty.
                        getView().showItems(bookStoreDynamicItems);

                    }else {
                        getView().showError(object.optString("Message"));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                getView().showError(resp.getErrorMessage());
            }
        });
    }

    /**
     * Turns the square's Data object into a MergedResult. The Square object supplies title,
     * squareType and sexType, and each ItemList module becomes at most one BookStoreDynamicItem
     * chosen by its Format; unknown formats are skipped.
     */
    private MergedResult parseHomeData(JSONObject object) {

        MergedResult result = null;
        if (object == null) {
            return result;
        }

        // From here on a result is always returned, and its items are set even when parsing
        // throws.
        result = new MergedResult();

        ArrayList<BookStoreDynamicItem> bookStoreDynamicItems = new ArrayList<BookStoreDynamicItem>();
        // Reused across modules, and each case that adds an item first assigns a fresh one.
        BookStoreDynamicItem item = null;
        try {

            JSONArray dataJson = object.optJSONArray("ItemList");

            JSONObject squareObject = object.optJSONObject("Square");
            // wrap tabs data
            String title = null;
            int squareType = 0;
            int sexType = 0;

            // Without a Square object the defaults stay null, 0 and 0.
            if(squareObject!=null){
                title = squareObject.optString("Title");
                squareType = squareObject.optInt("SquareType");
                sexType = squareObject.optInt("SexType");
            }

            result.title = title;
            result.squareType = squareType;
            result.sexType = sexType;


            if (dataJson != null && dataJson.length() > 0) {

                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject dataObject = dataJson.getJSONObject(i);

                    dataObject.optInt("Id");
                    dataObject.optInt("Order");
                    int format = dataObject.optInt("Format");
                    int frontType = dataObject.optInt("FrontType");
                    String statId = dataObject.optString("StatId");
                    String actionUrl = dataObject.optString("ActionUrl");
                    String actionText = dataObject.optString("ActionText");
                    String modItemTitle = dataObject.optString("Title");


                    // Format decides the parsing and, except for format 4, also becomes the
                    // ItemType.
                    switch (format) {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        {
                            // Every entry in Data becomes an ad item that shares the module's
                            // FrontType and StatId.
                            ArrayList<BookStoreAdItem> adItems = new ArrayList<>();
                            JSONArray data = dataObject.optJSONArray("Data");
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject jsonBanner = data.getJSONObject(j);
                                String imageUrl = jsonBanner.optString("ImageUrl");
                                String bannerActionUrl = jsonBanner.optString("ActionUrl");
                                String bannerActionText = jsonBanner.optString("ActionText");
                                BookStoreAdItem adItem = new BookStoreAdItem();
                                adItem.ImageUrl = imageUrl;
                                adItem.ActionText = bannerActionText;
                                adItem.ActionUrl = bannerActionUrl;
                                adItem.FrontType = frontType;
                                adItem.StatId = statId;

                                adItems.add(adItem);
                            }
                            item = new BookStoreDynamicItem();
                            item.ConfigList = adItems;
                            item.Title = modItemTitle;
                            item.ActionUrl = actionUrl;
                            item.ItemType = format;
                            item.ActionTitle = actionText;
                            item.StatId = statId;
                            bookStoreDynamicItems.add(item);
                        }
                        break;

                        case 4:

                            ArrayList<BookStoreAdItem> bannerItems = new ArrayList<>();
                            JSONArray data = dataObject.optJSONArray("Data");
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject jsonBanner = data.getJSONObject(j);
                                String imageUrl = jsonBanner.optString("ImageUrl");
                                String bannerActionUrl = jsonBanner.optString("ActionUrl");
                                String bannerActionText = jsonBanner.optString("ActionText");
                                BookStoreAdItem adItem = new BookStoreAdItem();
                                adItem.ImageUrl = imageUrl;
                                adItem.ActionText = bannerActionText;
                                adItem.ActionUrl = bannerActionUrl;
                                // Banner entries get the fixed StatId "banner" instead of the
                                // module's StatId, and no FrontType.
                                adItem.StatId = "banner";

                                bannerItems.add(adItem);
                            }
                            item = new BookStoreDynamicItem();
                            item.ConfigList = bannerItems;
                            item.Title = modItemTitle;
                            item.ActionUrl = actionUrl;
                            item.ActionTitle = actionText;

                            // squareType comes from the Square object read before the loop. With
                            // squareType 3 the banner module gets ItemType 7, otherwise 4.
                            if(squareType == 3){
                                item.ItemType = 7;
                            }else {
                                item.ItemType = 4;
                            }

                            bookStoreDynamicItems.add(item);
                            break;
                        case 6:
                        {
                            // only the first entry's text is shown
                            JSONArray descData = dataObject.optJSONArray("Data");
                            // A missing or empty Data array drops the module entirely.
                            if (descData != null && descData.length() > 0) {
                                String dynamicDesc = descData.getJSONObject(0).optString("ActionText");
                                item = new BookStoreDynamicItem();
                                item.DynamicDesc = dynamicDesc;
                                item.Title = modItemTitle;
                                item.ActionUrl = actionUrl;
                                item.ActionTitle = actionText;
                                item.ItemType = format;
                                bookStoreDynamicItems.add(item);
                            }
                        }
                        break;
                        case 8:
                        case 11:
                        case 12:
                        case 13:
                        case 31:
                        {
                            // Each Data entry becomes a BookStoreItem tagged with the module's
                            // StatId, and the whole list forms one item whose ItemType is the
                            // format.
                            ArrayList<BookStoreItem> booksInList = new ArrayList<>();
                            JSONArray data8 = dataObject.optJSONArray("Data");
                            for (int j = 0; j < data8.length(); j++) {
                                BookStoreItem booksItem = new BookStoreItem(data8.optJSONObject(j));
                                booksItem.StatId = statId;
                                booksInList.add(booksItem);
                            }
                            item = new BookStoreDynamicItem();
                            item.BookList = booksInList;
                            item.Title = modItemTitle;
                            item.ActionUrl = actionUrl;
                            item.ActionTitle = actionText;
                            item.StatId = statId;
                            item.ItemType = format;
                            bookStoreDynamicItems.add(item);

                        }
                        break;
                        case 22:
                        {
                            JSONObject honorBook = dataObject.optJSONObject("Data");
                            JSONObject currentBook = honorBook.optJSONObject("CurrentClassics");
                            JSONArray nextBookList = honorBook.optJSONArray("NextClassics");

                            item = new BookStoreDynamicItem();
                            if (currentBook != null) {
                                item.currentClassicsItem = new BookStoreItem(currentBook);
                            }
                            // The item is added only when NextClassics has entries, so a module
                            // with only CurrentClassics produces no row.
                            if(nextBookList!=null&&nextBookList.length()>0){
                                ArrayList<BookStoreNextClassicsItem> nextClassicsItems = new ArrayList<>();
                                for (int j = 0; j < nextBookList.length(); j++) {
                                    JSONObject itemNext = nextBookList.getJSONObject(j);
                                    JSONObject itemBook = itemNext.optJSONObject("Book");
                                    BookStoreItem nextClassic = new BookStoreItem(itemBook);
                                    nextClassic.StatId = statId;
                                    // Each entry pairs its Vote and IfVoted values with the book
                                    // read from its nested Book object.
                                    BookStoreNextClassicsItem nextBook = new BookStoreNextClassicsItem
                                            (itemNext.optInt("Vote"),itemNext.optInt("IfVoted"),nextClassic);

                                    nextClassicsItems.add(nextBook);
                                }
                                item.NextClassicsItems = nextClassicsItems;

                                item.Title = modItemTitle;
                                item.ActionUrl = actionUrl;
                                item.ItemType = format;
                                item.ActionTitle = actionText;
                                item.StatId = statId;
                                bookStoreDynamicItems.add(item);
                            }
                        }
                        break;
                        case 23:
                        {
                            JSONObject freeReadObject = dataObject.optJSONObject("Data");
                            int ticketCount = freeReadObject.optInt("TicketCount");
                            String helpUrl = freeReadObject.optString("HelpUrl");
                            item = new BookStoreDynamicItem();
                            JSONArray bookInfos = freeReadObject.optJSONArray("BookInfos");

                            // As with format 22, the module is added only when BookInfos has
                            // entries, though TicketCount and HelpUrl are read from Data either
                            // way.
                            if(bookInfos!=null&&bookInfos.length()>0){
                                ArrayList<BookStoreFreeReadItem> freeReadItems = new ArrayList<>();
                                for (int j = 0; j < bookInfos.length(); j++) {
                                    JSONObject itemFree = bookInfos.optJSONObject(j);
                                    JSONObject itemBook = itemFree.optJSONObject("Book");
                                    BookStoreItem freeReadBook = new BookStoreItem(itemBook);
                                    freeReadBook.StatId = statId;
                                    // UseStatus and EndTime come from the entry itself, and the
                                    // book comes from its nested Book object.
                                    BookStoreFreeReadItem freeReadBookItem = new BookStoreFreeReadItem
                                            (itemFree.optInt("UseStatus"),itemFree.optLong("EndTime"),freeReadBook);

                                    freeReadItems.add(freeReadBookItem);
                                }
                                item.FreeReadItems = freeReadItems;

                                item.Title = modItemTitle;
                                item.ActionUrl = actionUrl;
                                item.TicketCount = ticketCount;
                                item.HelpUrl = helpUrl;
                                item.ItemType = format;
                                item.ActionTitle = actionText;
                                item.StatId = statId;
                                bookStoreDynamicItems.add(item);
                            }

                        }
                        break;
                        case 21:
                        case 24:
                        case 25:
                        {
                            JSONObject limitBookObject = dataObject.optJSONObject("Data");
                            // One EndTime for the whole module goes into LimitEnd. The book
                            // entries are read directly, with no nested Book object.
                            long limitEnd = limitBookObject.optLong("EndTime");

                            JSONArray bookInfos = limitBookObject.optJSONArray("BookInfos");
                            ArrayList<BookStoreItem> limitInList = new ArrayList<>();

                            for (int j = 0; j < bookInfos.length(); j++) {
                                JSONObject jsonLimit = bookInfos.optJSONObject(j);
                                BookStoreItem limitItem = new BookStoreItem(jsonLimit);
                                limitItem.StatId= statId;
                                limitInList.add(limitItem);
                            }

                            item = new BookStoreDynamicItem();
                            item.BookList = limitInList;
                            item.Title = modItemTitle;
                            item.LimitEnd = limitEnd;
                            item.ActionUrl = actionUrl;
                            item.ActionTitle = actionText;
                            item.ItemType = format;
                            item.StatId = statId;
                            // Unlike formats 22 and 23, this adds the item even when BookInfos is
                            // empty.
                            bookStoreDynamicItems.add(item);
                        }
                        break;

                        default:
                            break;
                    }

                }
            }

        } catch (Exception e) {
            // A failure in any module ends the loop here, and modules parsed before it are kept
            // because items is set after the catch. For example, if the third module's Data array
            // is missing, optJSONArray returns null, the length call throws, and only the first
            // two modules are returned.
            Logger.exception(e);
        }

        result.items = bookStoreDynamicItems;

        return result;
    }

}
