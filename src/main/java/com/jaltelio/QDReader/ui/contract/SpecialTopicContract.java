/*
 * Pairs a topic view with a presenter that creates, publishes, updates, deletes, loads and pages
 * topics. The view shows SpecialTopicItem lists, a detail entry, extra JSON info, a topic status
 * with a message and an id, or a network error.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface SpecialTopicContract {
    interface SpecialTopicView extends BaseView<SpecialTopicPresenter> {
        void showTopics(ArrayList<SpecialTopicItem> showItems);

        void showNetworkError(QDHttpResp mError, String parseHint);

        void showTopicStatus(int isEnableBack,String message,long topicId);

        void showDetail(SpecialColumnDetailEntry detailEntry);

        void showExtraInfo(JSONObject extraInfo);
    }

    interface SpecialTopicPresenter {
        /**
         * Unlike most calls here, this returns a value: description text goes in and a formatted
         * string comes out, so a view can use it directly.
         */
        String formatContent(String description);

        void deleteTopic(long position);

        void refreshTopics();

        void loadMore();

        void updateTopic(long topicId,String content,String topicTag,List<Long> tags,int topiccommentCount,String msg);

        void loadComments();

        void createTopic(long token,String content,String tags,List<Long> relatedBooks);

        void publishTopic(long token,long topicId, String typeName, String content, List<Long> format, int columnItemCount, String msg);

        void loadTopicPage(int pageIndex, String s);

        void loadTopic(long topicId);

        /**
         * Takes a JSON string and returns its parameters as an untyped Object array, so callers
         * must know the type held in each slot.
         */
        Object[] parseParams(String paramJson);
    }
}
