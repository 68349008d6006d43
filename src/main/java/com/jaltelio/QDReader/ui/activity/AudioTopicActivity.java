/*
 * Shows one audio topic, built from a single request with no paging. onCreate binds the layout and
 * an adapter given the topics list, shows a loading view and calls showHeader, which sends the
 * request; pull-to-refresh calls showHeader again. The callback rebuilds topics in place as a
 * header row followed by rows derived from the response's Items. It then notifies the adapter and
 * retitles the screen with the topic name. topics and topicName are the state shared between the
 * callback, the adapter and onCreate.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.AudioSquareTopicAreaItem;
import com.jaltelio.QDReader.component.entity.AudioTopic;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AudioTopicAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioTopicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    //专题id
    private long topicId;
    /**
     * Given to the adapter in onNoticeClick and rebuilt in place by the callback, which then calls
     * notifyDataSetChanged instead of handing over a new list.
     */
    private ArrayList<AudioTopic> topics;
    //专题列表适配器
    private AudioTopicAdapter adapter;
    private QDRefreshLayout refreshLayout;
    //专题名称
    private String topicName;

    /**
     * Passes the topic id as AudioTopicId. A missing extra leaves topicId at 0.
     */
    public static void start(Context ctx, long contentId) {
        Intent intent = new Intent();
        intent.setClass(ctx, AudioTopicActivity.class);
        intent.putExtra("AudioTopicId", contentId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_audio_topic);
        UedasUidLoader.track("qd_P_TingShuSubject",false);
        topics = new ArrayList<>();
        if (getIntent() != null) {
            topicId = getIntent().getLongExtra("AudioTopicId", 0);
        }
        // onNoticeClick must run first because it binds refreshLayout, which every later step
        // uses. showHeader comes after the loading view because it sends the request.
        onNoticeClick();
        showLoadingMore();
        refreshLayout.showLoadingView();
        showHeader();
        Map<String, Object> maps = new HashMap<>();
        // topicName is assigned only in the response callback, and String.valueOf turns a
        // still-null value into "null".
        maps.put("mTitle", String.valueOf(topicName));
        withParams(this, maps);
    }

    private void onNoticeClick(){
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        // The title is a placeholder from resources until a response supplies the topic name.
        setTitle(R.string.jingxuanshudan);
        adapter = new AudioTopicAdapter(this, topics);
        refreshLayout.setAdapter(adapter);
    }

    private void showLoadingMore() {
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Sends the topic request for topicId. With no network it only shows the message for code
     * -10004 and sends nothing.
     */
    private void showHeader() {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        BookApi.requestBookStatus(this, topicId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jData = response.toJson();
                if (jData != null) {
                    int result = jData.optInt("Result", -1);
                    if (result == 0) {
                        JSONObject data = jData.optJSONObject("Data");
                        if (data != null) {
                            try {
                                // The list is cleared only once a Data object has arrived, so a
                                // server error or network failure keeps the rows already shown.
                                topics.clear();
                                // The first row, view type 1, is the topic header with image,
                                // name, id and description.
                                AudioTopic audioTopic = new AudioTopic();
                                audioTopic.setImageUrl(data.optString("ImageUrl"));
                                audioTopic.setName(data.optString("Name"));
                                topicName = data.optString("Name");
                                audioTopic.setTopicId(data.optLong("TopicId"));
                                audioTopic.setDescription(data.optString("Description"));
                                audioTopic.setViewType(1);
                                topics.add(audioTopic);
                                JSONArray itemsArray = data.optJSONArray("Items");
                                if (itemsArray != null && itemsArray.length() > 0) {
                                    // Example: Items [{Type 0 with two ItemData groups}, {Type 1
                                    // with three ItemData tags}] gives four rows: the header, two
                                    // group rows (view type 2) and one tag row (view type 3)
                                    // holding all three tags. Items of any other Type add nothing.
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject itemData = itemsArray.getJSONObject(i);
                                        int type = itemData.optInt("Type");
                                        if (type == 0) {//专辑
                                            JSONArray itemDataArray = itemData.optJSONArray("ItemData");
                                            if (itemDataArray != null && itemDataArray.length() > 0) {
                                                for (int j = 0; j < itemDataArray.length(); j++) {
                                                    JSONObject itemObject = itemDataArray.getJSONObject(j);
                                                    // Each album group becomes its own row. Its books
                                                    // carry the topic name as GroupName and the group
                                                    // name as StatId.
                                                    AudioTopic topic = new AudioTopic();
                                                    topic.setGroupName(itemObject.optString("Name"));
                                                    topic.setAudioGroupId(itemObject.optLong("AudioGroupId"));
                                                    topic.setViewType(2);
                                                    JSONArray jAudioList = itemObject.optJSONArray("Audios");
                                                    if (jAudioList != null && jAudioList.length() > 0) {
                                                        ArrayList<AudioBookItem> tempList = new ArrayList<>();
                                                        for (int k = 0; k < jAudioList.length(); k++) {
                                                            JSONObject audioObject = jAudioList.getJSONObject(k);
                                                            AudioBookItem audioBookItem = new AudioBookItem(audioObject);
                                                            audioBookItem.GroupName = topicName;
                                                            audioBookItem.StatId = topic.getGroupName();
                                                            tempList.add(audioBookItem);
                                                        }
                                                        if (jAudioList.length() >= 1) {
                                                            topic.setAudioBookItems(tempList);
                                                        }
                                                    }
                                                    // The group row is added even when it has no Audios;
                                                    // in that case its book list is never set.
                                                    topics.add(topic);
                                                }
                                            }
                                        } else if (type == 1) {//专题标签
                                            JSONArray itemDataArray = itemData.optJSONArray("ItemData");
                                            String audioItemTitle = itemData.optString("Name");
                                            if (itemDataArray != null && itemDataArray.length() > 0) {
                                                // All tags of one Type 1 entry share a single row
                                                // titled with that entry's Name. An entry with no
                                                // ItemData adds no row.
                                                AudioTopic audioTopic1 = new AudioTopic();
                                                audioTopic1.setViewType(3);
                                                ArrayList<AudioSquareTopicAreaItem> tags = new ArrayList<>();
                                                for (int m = 0; m < itemDataArray.length(); m++) {
                                                    JSONObject json = itemDataArray.getJSONObject(m);
                                                    tags.add(new AudioSquareTopicAreaItem(json));
                                                }
                                                audioTopic1.setTopicAreaItems(tags);
                                                audioTopic1.setTopicName(audioItemTitle);
                                                topics.add(audioTopic1);
                                            }
                                        }
                                    }
                                }
                                refreshLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                // Replaces the placeholder title. optString yields an empty string
                                // when Name is missing.
                                setTitle(topicName);
                            } catch (Exception ex) {
                                // Any exception while building rows, including a JSONException
                                // from getJSONObject, goes to onFailure with this response.
                                // onFailure stops refreshing and shows the response's error
                                // message, and rows added before the exception stay in topics.
                                onFailure(response);
                            }
                        }
                    } else {
                        // Nonzero or missing Result: unless the layout is loading more, refreshing
                        // stops and the server Message, or an empty string, is shown.
                        if (!refreshLayout.isLoadingMore()) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadingError(jData.has("Message") ? jData.optString("Message") : "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(error.getErrorMessage());
            }
        });
    }

    /**
     * Pull-to-refresh repeats the whole request, since there is no page index.
     */
    @Override
    public void onRefresh() {
        showHeader();
    }
}
