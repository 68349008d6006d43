/*
 * Sends a book's interaction requests to the server: the interaction summary, comment lists and
 * replies, posting reviews and replies, ticket and reward lists, and votes and donations. Every
 * method builds its own QDHttpClient and tags the request with context.toString(). Reads usually
 * enable the cache and honour forceRefresh, while writes disable it. Results go back through
 * caller callbacks, or for the interaction summary through the EventBus. Most callback methods
 * call onStart first, then report local validation failures (-3 for a bad id or count, -4 for
 * empty content) without any network call. Network failures are reported as -1, a 401 on the list
 * loaders as -2, and an unparsable comment list as -6.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.CommentListParser;
import com.jaltelio.QDReader.component.bll.RewardTicketParser;
import com.jaltelio.QDReader.component.bll.callback.HttpResultCallback;
import com.jaltelio.QDReader.component.bll.callback.JsonCallback;
import com.jaltelio.QDReader.component.bll.callback.RewardCallback;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.InteractionItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.BookValidator;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class BookInteractionApi {

    /**
     * Takes no callback, so the only way the result reaches callers is a ChapterEvent with code
     * 303 carrying an InteractionItem. Nothing is posted on failure, on a non-zero Result or when
     * Data is absent, and nothing is requested when context is null or the id is not positive.
     */
    public static void loadInteraction(Context context, final long qdBookId) {
        if (context != null && qdBookId > 0) {
            new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getInteractionDataUrl(qdBookId), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    try {
                        JSONObject jsonObject = resp.toJson();
                        // optInt returns 0 when Result is missing, so a response without that
                        // field also counts as success here.
                        if (jsonObject != null && jsonObject.optInt("Result") == 0) {
                            JSONObject data = jsonObject.optJSONObject("Data");
                            if (data != null) {
                                InteractionItem interactionItem = new InteractionItem(qdBookId, data);
                                ChapterEvent chapterEvent = new ChapterEvent(303);
                                chapterEvent.setArgs(new Object[]{interactionItem});
                                EventBus.getInstance().post(chapterEvent);
                            }
                        }
                    } catch (Exception e) {
                        // Parsing errors are logged and swallowed, so subscribers simply receive
                        // no event.
                        Logger.exception(e);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                }
            });
        }
    }

    /**
     * Needs a non-null callback and a non-null context, because context.toString() is called
     * without a check. The page size is fixed at 20 in the URL. The client uses the builder
     * defaults rather than turning the cache on explicitly.
     */
    public static void loadComments(Context context, long bookId, int bookType, long reviewId, int pageIndex, int sortType, boolean forceRefresh, final HttpResultCallback httpResultCallback) {
        if (httpResultCallback != null) {
            httpResultCallback.onStart();
            new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getBookCommentListUrl(bookId, bookType, reviewId, pageIndex, sortType, 20), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    // A null list from the parser is reported as -6 with the response attached. An
                    // empty but non-null list still goes to onCommentsLoaded.
                    ArrayList<CommentItem> comments = CommentListParser.parseCommentList(resp.toJson());
                    if (comments != null) {
                        httpResultCallback.onCommentsLoaded(resp.toJson(), comments);
                    } else {
                        httpResultCallback.onError(-6, resp);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {
                    httpResultCallback.onError(-1, resp);
                }
            });
        }
    }

    /**
     * A reviewId of 0 is rejected with -3 before any request is made. Otherwise a cached GET is
     * sent, with forceRefresh able to bypass the cache. Successful responses are handed whole to
     * the callback's handleResponse, which decides how to interpret them.
     */
    public static void loadCommentReplies(Context context, long bookId, int bookType, long reviewId, int pageIndex, boolean forceRefresh, final HttpResultCallback httpResultCallback) {
        if (httpResultCallback != null) {
            httpResultCallback.onStart();
            if (reviewId == 0) {
                httpResultCallback.onError(-3, null);
            } else {
                new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(forceRefresh).build().enqueueGet(context.toString(), Urls.getInteractionCommentDetailUrl(bookId, bookType, reviewId, pageIndex), new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        httpResultCallback.handleResponse(resp);
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        httpResultCallback.onError(-1, resp);
                    }
                });
            }
        }
    }

    /**
     * Checks run in a fixed order: the book id is checked first by BookValidator (-3), then empty
     * or null content (-4). Only when both pass is an uncached POST sent. Title and content are
     * URL-encoded before they go into the POST values. reviewType is always sent as 110, and the
     * sharing flags are passed through as numbers.
     */
    public static void submitReview(Context context, final long bookId, final int bookType, final String content, final int isSendSina, final int isSendTX, final int isMFTwitter, final HttpResultCallback httpResultCallback) {
        if (httpResultCallback != null) {
            httpResultCallback.onStart();
            if (!BookValidator.isValidBookId(bookId)) {
                httpResultCallback.onError(-3, null);
            } else if (TextUtils.isEmpty(content)) {
                httpResultCallback.onError(-4, null);
            } else {
                // The title is the first 30 characters of the content
                String title = content.length() > 30 ? content.substring(0, 30) : content;
                String interactionSendCommentUrl = Urls.getInteractionSendCommentUrl();
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookId", String.valueOf(bookId));
                contentValues.put("title", URLEncoder.encode(title));
                contentValues.put("content", URLEncoder.encode(content));
                contentValues.put("isSendSina", String.valueOf(isSendSina));
                contentValues.put("isSendTX", String.valueOf(isSendTX));
                contentValues.put("isMFTwitter", String.valueOf(isMFTwitter));
                contentValues.put("reviewType", String.valueOf(110));
                contentValues.put("bookType", String.valueOf(bookType));
                new QDHttpClient.Builder().setCacheEnabled(false).build().enqueuePost(context.toString(), interactionSendCommentUrl, contentValues, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        httpResultCallback.handleResponse(resp);
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        httpResultCallback.onError(-1, resp);
                    }
                });
            }
        }
    }

    /**
     * A reviewId of 0 is always rejected. A negative reviewId is accepted only when bookId is
     * positive, and a positive reviewId passes regardless of bookId. Empty content gives -4. The
     * reply is sent as an uncached POST.
     */
    public static void replyToReview(Context context, long bookId, int bookType, long reviewId, long parentReplyId, String content, final HttpResultCallback httpResultCallback) {
        if (httpResultCallback != null) {
            httpResultCallback.onStart();
            if (reviewId == 0) {
                httpResultCallback.onError(-3, null);
            } else if (reviewId < 0 && bookId <= 0) {
                httpResultCallback.onError(-3, null);
            } else if (TextUtils.isEmpty(content)) {
                httpResultCallback.onError(-4, null);
            } else {
                QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(false).build();
                String interactionReplyCommentUrl = Urls.getInteractionReplyCommentUrl();
                ContentValues contentValues = new ContentValues();
                contentValues.put("reviewId", String.valueOf(reviewId));
                contentValues.put("bookId", String.valueOf(bookId));
                contentValues.put("content", URLEncoder.encode(content));
                contentValues.put("bookType", String.valueOf(bookType));
                // parentReplyId is sent only when it differs from reviewId. With reviewId 7 and
                // parentReplyId 7 the field is omitted, which is a direct reply to the review.
                // With parentReplyId 12 it is sent as 12.
                if (parentReplyId != reviewId) {
                    contentValues.put("parentReplyId", String.valueOf(parentReplyId));
                }
                client.enqueuePost(context.toString(), interactionReplyCommentUrl, contentValues, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        httpResultCallback.handleResponse(resp);
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        httpResultCallback.onError(-1, resp);
                    }
                });
            }
        }
    }

    /**
     * Sends a cached GET, never forcing a refresh, to the URL that Urls.getDeleteReviewUrl builds.
     * The TypedJsonCallback is used directly as the listener, so unlike the other methods there is
     * no onStart, no validation and no error-code mapping. context must be non-null.
     */
    public static void requestComments(Context context, long bookId, int bookType, long reviewId, int pageIndex, TypedJsonCallback typedJsonCallback) {
        new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(false).build().enqueueGet(context.toString(), Urls.getDeleteReviewUrl(bookId, bookType, reviewId, pageIndex), typedJsonCallback);
    }

    /**
     * Type code 2 goes with every callback from this loader, so one RewardCallback can tell it
     * apart from the loaders using 1 and 3. A bookId of 0 or less gives -3 without a request.
     * Otherwise the book, page index and a fixed page size of 20 are POSTed to the month-ticket
     * URL, with the cache on and forceRefresh honoured.
     */
    public static void loadTickets(Context context, final long bookId, final int pageIndex, boolean forceRefresh, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (bookId <= 0) {
                rewardCallback.onError(-3, 2, null);
            } else {
                QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(forceRefresh).build();
                String interactionMonthTicketUrl = Urls.getInteractionMonthTicketUrl();
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookId", String.valueOf(bookId));
                contentValues.put("pageIndex", String.valueOf(pageIndex));
                contentValues.put("pageSize", String.valueOf(20));
                client.enqueuePost(context.toString(), interactionMonthTicketUrl, contentValues, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // A null response is treated as a generic failure (-1). Only an HTTP 401
                        // is reported as -2, leaving the caller to handle that case separately.
                        if (resp == null || resp.getCode() != 401) {
                            rewardCallback.onError(-1, 2, resp);
                        } else {
                            rewardCallback.onError(-2, 2, resp);
                        }
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        // handleResponse acts as a gate: only when it returns true is the JSON
                        // parsed with parseTicketType1 and delivered through onTicketSuccess.
                        if (rewardCallback.handleResponse(2, resp)) {
                            TicketItem ticketItem = RewardTicketParser.parseTicketType1(resp.toJson());
                            rewardCallback.onTicketSuccess(2, ticketItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same path as loadTickets, with type code 3, the recommendation-ticket URL and
     * parseTicketType0 for the parsed item. The same -3, -1 and -2 rules apply.
     */
    public static void loadSecondaryTickets(Context context, final long bookId, final int pageIndex, boolean forceRefresh, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (bookId <= 0) {
                rewardCallback.onError(-3, 3, null);
            } else {
                QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(forceRefresh).build();
                String interactionRecomTicketUrl = Urls.getInteractionRecomTicketUrl();
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookId", String.valueOf(bookId));
                contentValues.put("pageIndex", String.valueOf(pageIndex));
                contentValues.put("pageSize", String.valueOf(20));
                client.enqueuePost(context.toString(), interactionRecomTicketUrl, contentValues, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        if (resp == null || resp.getCode() != 401) {
                            rewardCallback.onError(-1, 3, resp);
                        } else {
                            rewardCallback.onError(-2, 3, resp);
                        }
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (rewardCallback.handleResponse(3, resp)) {
                            TicketItem ticketItem = RewardTicketParser.parseTicketType0(resp.toJson());
                            rewardCallback.onTicketSuccess(3, ticketItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the other loaders, this neither calls onStart nor validates bookId. Every outcome
     * goes through jsonCallback.onSuccess. A successful Result passes the Data JSONObject, a
     * non-zero Result passes the Message string, and a network failure passes the response's error
     * message. A null response produces no callback at all. Callers must therefore tell success
     * from failure by the argument's type.
     */
    public static void loadBookData(Context context, long bookId, boolean forceRefresh, final JsonCallback jsonCallback) {
        if (jsonCallback != null) {
            QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(forceRefresh).build();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookId", String.valueOf(bookId));
            client.enqueuePost(context.toString(), Urls.getFansTopDaShangUrl(), contentValues, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp resp) {
                    if (resp != null) {
                        jsonCallback.onSuccess(resp.getErrorMessage());
                    }
                }

                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (resp != null) {
                        JSONObject jsonObject = resp.toJson();
                        // A missing Result reads as 0 and takes the success branch, in which case
                        // Data may be null and null is passed to the callback.
                        int optInt = jsonObject.optInt("Result");
                        String optString = jsonObject.optString("Message");
                        if (optInt == 0) {
                            JSONObject data = jsonObject.optJSONObject("Data");
                            jsonCallback.onSuccess(data);
                        } else {
                            jsonCallback.onSuccess(optString);
                        }
                    }
                }
            });
        }
    }

    /**
     * Type code 1 marks DaShang callbacks. Validation, the 401 handling and the paging values
     * match the ticket loaders. Parsed items go through onDaShangSuccess instead of
     * onTicketSuccess.
     */
    public static void loadDaShangList(Context context, final long bookId, final int pageIndex, boolean forceRefresh, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (bookId <= 0) {
                rewardCallback.onError(-3, 1, null);
            } else {
                QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setForceRefresh(forceRefresh).build();
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookId", String.valueOf(bookId));
                contentValues.put("pageIndex", String.valueOf(pageIndex));
                contentValues.put("pageSize", String.valueOf(20));
                String interactionDaShangUrl = Urls.getInteractionDaShangUrl();
                client.enqueuePost(context.toString(), interactionDaShangUrl, contentValues, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        if (resp == null || resp.getCode() != 401) {
                            rewardCallback.onError(-1, 1, resp);
                        } else {
                            rewardCallback.onError(-2, 1, resp);
                        }
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (rewardCallback.handleResponse(1, resp)) {
                            rewardCallback.onDaShangSuccess(RewardTicketParser.parseDaShangItem(resp.toJson()));
                        }
                    }
                });
            }
        }
    }

    /**
     * A count of 0 passes validation; only a negative count or a non-positive book id gives -3,
     * returned early with type 2. String.valueOf turns a null bookName or description into the
     * text "null". clienttype is always 1400. The vote is sent uncached. Every failure is reported
     * as -1, with no 401 distinction. On a response that handleResponse accepts, the raw response
     * is passed to onResponse.
     */
    public static void voteYp(Context context, long qdBookId, String bookName, int count, String description, int isSendSina, int isSendTX, int isMFTwitter, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (qdBookId <= 0 || count < 0) {
                rewardCallback.onError(-3, 2, null);
                return;
            }
            Logger.d("voteYP qdBookId:" + qdBookId + ",bookName:" + bookName + ",count:" + count);
            QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(false).build();
            String interactionVoteMonthTicketUrl = Urls.getInteractionVoteMonthTicketUrl();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookId", String.valueOf(qdBookId));
            contentValues.put("bookName", String.valueOf(bookName));
            contentValues.put("count", String.valueOf(count));
            contentValues.put("description", String.valueOf(description));
            contentValues.put("isSendSina", String.valueOf(isSendSina));
            contentValues.put("isSendTX", String.valueOf(isSendTX));
            contentValues.put("isMFTwitter", String.valueOf(isMFTwitter));
            contentValues.put("clienttype", String.valueOf(1400));
            client.enqueuePost(context.toString(), interactionVoteMonthTicketUrl, contentValues, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp resp) {
                    rewardCallback.onError(-1, 2, resp);
                }

                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (rewardCallback.handleResponse(2, resp)) {
                        rewardCallback.onResponse(resp);
                    }
                }
            });
        }
    }

    /**
     * Matches voteYp with type code 3 and the recommendation-ticket vote URL. The one difference
     * is that no isMFTwitter value is sent.
     */
    public static void voteTjp(Context context, long qdBookId, String bookName, int count, String description, int isSendSina, int isSendTX, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (qdBookId <= 0 || count < 0) {
                rewardCallback.onError(-3, 3, null);
                return;
            }
            Logger.d("voteTJP qdBookId:" + qdBookId + ",bookName:" + bookName + ",count:" + count);
            QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(false).build();
            String interactionVoteRecomTicketUrl = Urls.getInteractionVoteRecomTicketUrl();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookId", String.valueOf(qdBookId));
            contentValues.put("bookName", String.valueOf(bookName));
            contentValues.put("count", String.valueOf(count));
            contentValues.put("description", String.valueOf(description));
            contentValues.put("isSendSina", String.valueOf(isSendSina));
            contentValues.put("isSendTX", String.valueOf(isSendTX));
            contentValues.put("clienttype", String.valueOf(1400));
            client.enqueuePost(context.toString(), interactionVoteRecomTicketUrl, contentValues, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp resp) {
                    rewardCallback.onError(-1, 3, resp);
                }

                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (rewardCallback.handleResponse(3, resp)) {
                        rewardCallback.onResponse(resp);
                    }
                }
            });
        }
    }

    /**
     * moneyType must be positive, so unlike voteYp a value of 0 is rejected with -3 under type 1.
     * The rest follows the vote flow: an uncached POST, every failure reported as -1, and
     * onResponse called only after handleResponse(1, resp) accepts the response.
     */
    public static void donate(Context context, long qdBookId, String bookName, int moneyType, String description, int donatePropId, int donatePropCount, int isSendSina, int isSendTX, int isMFTwitter, final RewardCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onStart();
            if (qdBookId <= 0 || moneyType <= 0) {
                rewardCallback.onError(-3, 1, null);
                return;
            }
            Logger.d("voteDS qdBookId:" + qdBookId + ",bookName:" + bookName + ",count:" + moneyType);
            QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(false).build();
            String interactionVoteDaShangUrl = Urls.getInteractionVoteDaShangUrl();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookId", String.valueOf(qdBookId));
            contentValues.put("bookName", String.valueOf(bookName));
            contentValues.put("moneyType", String.valueOf(moneyType));
            contentValues.put("description", String.valueOf(description));
            contentValues.put("isSendSina", String.valueOf(isSendSina));
            contentValues.put("isSendTX", String.valueOf(isSendTX));
            contentValues.put("isMFTwitter", String.valueOf(isMFTwitter));
            // Both prop fields are sent together or not at all. With donatePropId 5 and
            // donatePropCount 0 neither is sent, and the donation goes by moneyType alone.
            if (donatePropId > 0 && donatePropCount > 0) {
                contentValues.put("donatePropId", String.valueOf(donatePropId));
                contentValues.put("donatePropCount", String.valueOf(donatePropCount));
            }
            client.enqueuePost(context.toString(), interactionVoteDaShangUrl, contentValues, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp resp) {
                    rewardCallback.onError(-1, 1, resp);
                }

                @Override
                public void onSuccess(QDHttpResp resp) {
                    if (rewardCallback.handleResponse(1, resp)) {
                        rewardCallback.onResponse(resp);
                    }
                }
            });
        }
    }
}
