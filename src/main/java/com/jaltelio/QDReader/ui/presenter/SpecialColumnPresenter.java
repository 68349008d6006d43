/*
 * Drives the special-column screens. Each network method sends one CommunityApi request and passes
 * the parsed JSON reply to the attached view, checking getView() for null first so that a reply
 * arriving with no view attached is dropped. A reply counts as a success only when its "Result"
 * field is 0; otherwise the server "Message" or a network error is shown. parseParams and
 * parseBitmapSegments turn editor markup with <book> and <bitmap> tags into a JSON array of Type 1
 * (text), 2 (book) and 3 (image) items, and formatContent turns such an array back into markup.
 * The two parse methods share the bookCount and imageCount fields, so parseParams has to reset
 * them before parseBitmapSegments adds to them.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.cos.CosUploadManager;
import com.jaltelio.QDReader.core.text.SignHelper;
import com.jaltelio.QDReader.core.text.GzipUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.richtext.b.BookItemData;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.contract.SpecialTopicContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialColumnPresenter extends BasePresenter<SpecialTopicContract.SpecialTopicView> implements SpecialTopicContract.SpecialTopicPresenter {

    private Context context;
    /**
     * Maps each local path passed to loadTopicPage to the URL built from its signed upload reply;
     * this class only adds entries and never removes them.
     */
    HashMap<String,String> uploadedUrls = new HashMap<>();
    /**
     * Running totals that parseParams and parseBitmapSegments add to; parseParams zeroes both at
     * its start and returns them in its result array.
     */
    int bookCount;
    int imageCount;

    public SpecialColumnPresenter(Context context, SpecialTopicContract.SpecialTopicView view){
        // Attaches the view at construction, so callbacks from the first request can already reach
        // it through getView().
        this.context = context;
        attachView(view);
    }
    //刷新数据
    @Override
    public void refreshTopics(){
        // onStart shows the cached copy first, then onSuccess overwrites the cache and shows the
        // fresh data, so showExtraInfo can run twice per refresh; a failed request leaves the
        // cached copy on screen.
        CommunityApi.getTopicHome(context, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    JSONObject object = null;
                    if(resp != null && resp.toJson() != null&&resp.toJson().optInt("Result",-1)==0) {
                        JSONObject data = resp.toJson().optJSONObject("Data");
                        if(data!=null){
                            object = data;
                            // The raw Data object is cached even when no view is attached, so the
                            // next onStart still has something to show.
                            QDConfig.getInstance().SetSetting("SpecialColumnConfig",data.toString());
                            if (getView() != null) {
                                getView().showExtraInfo(object);
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onStart() {
                // show the cached config before the request finishes
                JSONObject object = null;
                String extra = QDConfig.getInstance().GetSetting("SpecialColumnConfig",null);
                if(!FormatUtils.isBlank(extra)){
                    try {
                        object = new JSONObject(extra);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
                // Called even when object is null (no cached entry, or one that fails to parse),
                // so showExtraInfo must accept null.
                if (getView() != null ) {
                    getView().showExtraInfo(object);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {

            }
        });

    }
    @Override
    public void loadMore(){
        CommunityApi.getHotList(context, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    if(resp != null && resp.toJson() != null){
                        if(resp.toJson().optInt("Result",-1)==0){
                            // An empty list is still sent to the view when Data is missing or
                            // empty, so the view hears back on every Result-0 reply.
                            ArrayList<SpecialTopicItem> list = new ArrayList<>();

                            if(resp.toJson().optJSONArray("Data")!=null){
                                JSONArray jsonArray = resp.toJson().optJSONArray("Data");
                                if(jsonArray!=null&&jsonArray.length()>0){
                                    for (int i=0;i<jsonArray.length();i++){
                                        list.add(new SpecialTopicItem(jsonArray.optJSONObject(i)));
                                    }
                                }
                            }
                            if(getView() != null){
                                getView().showTopics(list);
                            }

                        }else {
                            if(getView() != null){
                                // A non-zero Result shows the server Message as a toast instead of
                                // calling the view.
                                QDToast.show(context,resp.toJson().optString("Message"),false);
                            }
                        }
                    }else {
                        if(getView() != null){
                            // A null reply or null body is reported as a network error with no
                            // message text.
                            getView().showNetworkError(resp,null);
                        }
                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(getView() != null){
                    QDToast.show(context,resp.getErrorMessage(),false);
                }
            }
        });
    }
    //创建主题
    @Override
    public void createTopic(long topicId, String title, String signstring, List<Long> books) {
        CommunityApi.createColumn(context,topicId,title,signstring,books,new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    if(resp != null &&resp.toJson()!=null){
                        if(resp.toJson().optInt("Result",-1)==0){
                            // Stays 0 when Data is absent, so in that case the view receives 0 as
                            // the new column id.
                            long columnId = 0;
                            if(resp.toJson().optJSONObject("Data")!=null){
                                columnId = resp.toJson().optJSONObject("Data").optLong("columnId");
                            }

                            if(getView() != null){
                                // Status 1 marks a created column; publishTopic and updateTopic
                                // report 0 and deleteTopic reports 3 through the same view method.
                                getView().showTopicStatus(1,resp.toJson().optString("Message"),columnId);
                            }
                        }else {
                            if(getView() != null){
                                // A non-zero Result passes the server Message along so the view
                                // can show the reason.
                                getView().showNetworkError(resp,resp.toJson().optString("Message"));
                            }
                        }
                    }else {
                        if(getView() != null){
                            getView().showNetworkError(resp,null);
                        }

                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(getView() != null){
                    getView().showNetworkError(resp,null);
                }
            }
        });
    }
    //发表主题
    @Override
    public void publishTopic(long topicId, long columnId, String topicName, String content, List<Long> bookIds, int isTransfer, String transferText) {
        // Reply handling matches updateTopic: status 0 with no column id on success, and the
        // server Message on a non-zero Result.
        CommunityApi.updateTopic(context, topicId, columnId,topicName,content, bookIds,isTransfer,transferText,new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {

                try {
                    if(resp != null &&resp.toJson()!=null){
                        if(resp.toJson().optInt("Result",-1)==0){
                            if(getView() != null){
                                getView().showTopicStatus(0,resp.toJson().optString("Message"),0);
                            }
                        }else {
                            if(getView() != null){
                                getView().showNetworkError(resp,resp.toJson().optString("Message"));
                            }
                        }
                    }else {
                        if(getView() != null){
                            getView().showNetworkError(resp,null);
                        }

                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(getView() != null){
                    getView().showNetworkError(resp,null);
                }
            }
        });
    }

    @Override
    public void updateTopic(long topicId,String topicName,String content, List<Long> bookIds,int type,String url) {
        // Sends the type and url arguments with the request; success reports status 0 with no
        // column id.
        CommunityApi.createTopic(context, topicId,topicName,content, bookIds,type, url,new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {

                try {
                    if(resp != null &&resp.toJson()!=null){
                        if(resp.toJson().optInt("Result",-1)==0){
                            if(getView() != null){
                                getView().showTopicStatus(0,resp.toJson().optString("Message"),0);
                            }
                        }else {
                            if(getView() != null){
                                getView().showNetworkError(resp,resp.toJson().optString("Message"));
                            }
                        }
                    }else {
                        if(getView() != null){
                            getView().showNetworkError(resp,null);
                        }

                    }
                }catch (Exception e){
                    Logger.exception(e);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(getView() != null){
                    getView().showNetworkError(resp,null);
                }
            }
        });
    }

    /**
     * Turns the stored JSON content into markup with &lt;book&gt; and &lt;bitmap&gt; tags.
     */
    @Override
    public String formatContent(String content){
        StringBuffer buffer = new StringBuffer();
        try {
            // Content stored with a "gzip_" prefix is compressed, so the prefix is cut off and
            // only the payload is decompressed. content must not be null, because startsWith runs
            // before any check.
            if (content.startsWith("gzip_")) {
                content = content.substring("gzip_".length());
                content = GzipUtil.decompress(content);
            }
            if (!FormatUtils.isBlank(content)) {
                JSONArray jsonArray = new JSONArray(content);

                int size = jsonArray.length();

                for (int i = 0; i < size; ++i) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        // Type 1 text is appended as it is, so any markup it holds passes straight
                        // through. For example, [{Type:1,Text:"hi"},{Type:2,Text:"42"}] yields
                        // "hi<book>42</book>". Entries that are not objects, and items of any
                        // other Type, are skipped.
                        if (json.optInt("Type") == 1) {
                            buffer.append(json.optString("Text"));
                        } else if (json.optInt("Type") == 2) {
                            String text = json.optString("Text");
                            if(FormatUtils.isBlank(text))
                                continue;
                            buffer.append("<book>").append(text).append("</book>");
                        } else if (json.optInt("Type") == 3) {
                            String text = json.optString("Text");
                            if(FormatUtils.isBlank(text))
                                continue;
                            buffer.append("<bitmap>").append(text).append("</bitmap>");
                        }

                    }
                }
            }
        } catch (JSONException e) {
            // A malformed array ends the loop, and the markup built so far, possibly an empty
            // string, is returned.
            ThrowableExtension.printStackTrace(e);
        }

        return buffer.toString();
    }
    @Override
    public Object[] parseParams(String value) {
        // Zeroed here because parseBitmapSegments only ever adds to these counters.
        bookCount = 0;
        imageCount = 0;
        JSONArray jsonArray = new JSONArray();
        List<Long> bookList = new ArrayList<>();
        if(FormatUtils.isBlank(value)){
            // Blank input returns an empty array, an empty id list and two zero counts, using the
            // same four-slot layout as the other returns: item array, book ids, bookCount,
            // imageCount.
            return new Object[]{jsonArray,bookList,bookCount,imageCount};
        }
        try {
            int start = 0;
            // Group 1 is the text before a <book> tag, group 2 is the tag body, and the empty
            // group 3 marks the end of the match; the lazy quantifiers stop each match at the
            // first closing tag. Example: "hi<book>X</book>end" gives group 1 "hi", group 2 "X"
            // and an end of 16. The tail "end" is handled after the loop, and bookCount finishes
            // at 6: 2 for "hi", 1 for the book and 3 for "end".
            Pattern pattern = Pattern.compile("([\\s\\S]*?)<book[^>]*?>([\\s\\S]*?)</book>()");
            Matcher matcher = pattern.matcher(value);
            int length = value.length();
            while (matcher.find()) {

                if (matcher.groupCount() < 2) {
                    continue;
                }
                // Text before each book goes through the bitmap parser first, so its plain runs
                // and images land in the array ahead of the book item.
                parseBitmapSegments("bitmap", jsonArray, matcher.group(1));

                String text = matcher.group(2);
                if(FormatUtils.isBlank(text)){
                    // A blank book body adds no item and no count but still moves start past the
                    // tag, so its text is not read again as tail text.
                    start = matcher.end(matcher.groupCount());
                    continue;
                }else {
                    bookCount += 1;
                    // Html.fromHtml strips markup and decodes entities, so the stored Text is
                    // plain; BookItemData.fromJson then reads the id from that plain text.
                    text = Html.fromHtml(text).toString();
                    JSONObject json = new JSONObject();
                    json.put("Type", 2);
                    json.put("Text", text);
                    jsonArray.put(json);
                    // A book whose text yields no BookItemData still adds a Type 2 item and a
                    // count but no id, so bookList can hold fewer ids than there are book items.
                    BookItemData book = BookItemData.fromJson(text);
                    if (book != null) {
                        bookList.add(book.bookId);
                    }

                    start = matcher.end(matcher.groupCount());
                }
            }

            // start holds the end of the last match, or 0 if nothing matched; whatever follows it,
            // including a whole value with no book tag, goes to the bitmap parser.
            if (length > start) {
                String text = value.substring(start, length);
                if(FormatUtils.isBlank(text)){
                    return new Object[]{jsonArray,bookList,bookCount,imageCount};
                }else {
                    parseBitmapSegments("bitmap", jsonArray, text);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return new Object[]{jsonArray,bookList,bookCount,imageCount};
    }
    public void parseBitmapSegments(String type, JSONArray jsonArray, String value) {
        try {
            if(FormatUtils.isBlank(value)){
                return;
            }
            int start = 0;
            // Uses the same three-group layout as the book pattern, with a <bitmap> tag in place
            // of <book>. Example: "a<bitmap>u</bitmap>b" adds Type 1 "a", Type 3 "u" and then the
            // tail Type 1 "b", raising bookCount by 2 and imageCount by 1.
            Pattern pattern = Pattern.compile("([\\s\\S]*?)<bitmap[^>]*?>([\\s\\S]*?)</bitmap>()");
            Matcher matcher = pattern.matcher(value);
            int length = value.length();
            while (matcher.find()) {

                if (matcher.groupCount() < 2) {
                    continue;
                }

                String text1 = matcher.group(1);
                if (!FormatUtils.isBlank(text1)) {
                    JSONObject json = new JSONObject();
                    json.put("Type", 1);
                    // Stores the raw text rather than the decoded form that is used for the count.
                    json.put("Text", text1);
                    jsonArray.put(json);
                    // Counts decoded characters, so entities and tags in the raw text do not
                    // inflate the count; for example "a&amp;b" adds 3.
                    bookCount +=Html.fromHtml(text1).length();
                }

                String text = matcher.group(2);
                if(!FormatUtils.isBlank(text)){
                    // The image body is decoded to plain text before it is stored, so entities
                    // from the source are resolved.
                    text = Html.fromHtml(text).toString();
                    JSONObject json = new JSONObject();
                    json.put("Type", 3);
                    json.put("Text", text);
                    jsonArray.put(json);
                    imageCount+=1;
                }
                // start only moves after a full match, so the tail check below begins after the
                // last closing tag.
                start = matcher.end(matcher.groupCount());
            }
            // The text after the last image, or all of value when no tag matched, becomes a final
            // Type 1 item.
            if (length > start) {
                String text = value.substring(start, length);
                if(FormatUtils.isBlank(text)){
                    return;
                }else {
                    JSONObject json = new JSONObject();
                    json.put("Type", 1);
                    json.put("Text", text);
                    jsonArray.put(json);
                    bookCount +=Html.fromHtml(text).length();
                }
            }

        } catch (Exception e) {
            // A failure is logged, and the array keeps every item added before it.
            Logger.exception(e);
        }
    }
    @Override
    public void loadTopicPage(int position, String url) {
        // Requests an upload signature for the file at url. The sign in the reply is decrypted
        // with CosUploadManager.SIGN_KEY and combined with cosPath and folder into the
        // uploadedUrls entry keyed by url. A failure is only logged.
        CommunityApi.getListByType(context,url,1, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if(resp != null && resp.toJson() != null){
                    Logger.e("获取上传文件sign成功",""+resp.toJson().toString());
                    JSONObject object = resp.toJson();
                    if(object.optInt("Result",-1)==0){
                        JSONObject data = object.optJSONObject("Data");
                        if(data != null){
                            String sign = data.optString("sign");
                            try {
                                // If decrypting fails, the catch skips the map update, so no entry
                                // is added for this url.
                                sign = SignHelper.getInstance().decrypt(sign, CosUploadManager.SIGN_KEY);
                                String cosPath = data.optString("cosPath");
                                String folder= data.optString("folder");
                                String uploadedUrl=buildUploadUrl(url,sign,cosPath,folder);
                                Log.e("path:"+url,"url:"+uploadedUrl);
                                uploadedUrls.put(url,uploadedUrl);
                            }catch (Exception e){
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                Log.e("获取上传文件sign失败","获取上传文件sign失败");
            }
        });
    }

    private String buildUploadUrl(String path,String sign, String cosPath, String folder) {
        return "";
    }

    @Override
    public void loadTopic(long topicId) {
        CommunityApi.getTopicDetail(context, topicId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // Only a Result of 0 builds a SpecialColumnDetailEntry from Data and shows it; a
                // missing body or any other Result is only logged, and the view is not told.
                JSONObject resultValue = resp.toJson();
                if(resultValue==null){
                    Logger.e("获取详情数据失败","获取详情数据失败");
                }
                else if (resultValue != null && resultValue.optInt("Result", -1) == 0) {
                    JSONObject jsonObject = resultValue.optJSONObject("Data");
                    SpecialColumnDetailEntry entry = new SpecialColumnDetailEntry(jsonObject);
                    if (getView() != null) {
                        getView().showDetail(entry);
                    }
                    return;
                }else {
                    Logger.e("获取详情数据失败","获取详情数据失败");
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {

            }
        });

    }

    //删除主题
    @Override
    public void deleteTopic(long topicId) {

        CommunityApi.getColumnInfo(context, topicId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // Success is reported as status 3. A missing body, or a non-zero Result, goes to
                // showNetworkError, and in the second case the server Message is passed along.
                JSONObject resultValue = resp.toJson();
                if(resultValue==null){
                    if (getView() != null) {
                        getView().showNetworkError(resp,null);
                    }
                    return;
                }
                if(resultValue!=null&&resultValue.optInt("Result",-1)==0){
                    if(getView() != null){
                        getView().showTopicStatus(3,resultValue.optString("Message"),0);
                    }
                    return;
                }
                if (getView() != null) {
                    getView().showNetworkError(resp,resultValue==null?null:resultValue.optString("Message"));
                }

            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (getView() != null) {
                    getView().showNetworkError(resp,null);
                }
            }
        });
    }
}
