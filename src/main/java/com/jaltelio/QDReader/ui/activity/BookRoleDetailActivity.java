/*
 * Shows one role of a book in a scrolling column built in code, filling its description, tag,
 * story and topic sections from a single detail request keyed by the book and role ids in the
 * launch intent. A response counts only when Result is 0 and it has a Data object. That object is
 * parsed with Gson into roleDetail, which the bind step, the tag-like callback, the add-tag launch
 * and the topic shortcut all read. The public actions check isRefreshing() before doing anything.
 * An OK result from the REQUEST_ADD_TAG screen repeats the whole detail request.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.BookRoleDetail;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.entity.TopicRecommend;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.view.BookRoleStoryView;
import com.jaltelio.QDReader.ui.view.BookRoleTagView;
import com.jaltelio.QDReader.ui.view.BookRoleTopicView;

import org.json.JSONObject;

/**
 * One role of a book: its name and introduction, its tags, its stories and the topics about it,
 * all from the role detail request.
 */
public class BookRoleDetailActivity extends BaseActivity {
    /**
     * Request code passed to the add-tag screen; onActivityResult reloads the role only for this
     * code with RESULT_OK.
     */
    private static final int REQUEST_ADD_TAG = 2004;
    private long bookId;
    private long roleId;
    /**
     * Set only by a successful Gson parse in loadRoleDetail; it stays null until then, and a later
     * failed parse leaves the previous value in place.
     */
    private BookRoleDetail roleDetail;
    private TextView descriptionView;
    private BookRoleTagView tagView;
    private BookRoleStoryView storyView;
    private BookRoleTopicView topicView;

    public static void start(Context context, long bookId, long roleId) {
        // Same launch with the gift ranking turned off.
        startShowGift(context, bookId, roleId, false);
    }

    /**
     * With showGift the role's gift ranking opens on top of the detail.
     */
    public static void startShowGift(Context context, long bookId, long roleId, boolean showGift) {
        Intent intent = new Intent(context, BookRoleDetailActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("ROLE_ID", roleId);
        intent.putExtra("SHOW_GIFT", showGift);
        // Starting an activity from a non-Activity context such as a service or the application
        // requires FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become 0, and that 0 is sent to the detail request as it is.
        bookId = getIntent().getLongExtra("BOOK_ID", 0L);
        roleId = getIntent().getLongExtra("ROLE_ID", 0L);
        setToolbarEnabled(true);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        descriptionView = new TextView(this);
        tagView = new BookRoleTagView(this);
        storyView = new BookRoleStoryView(this);
        topicView = new BookRoleTopicView(this);
        content.addView(descriptionView);
        content.addView(tagView);
        content.addView(storyView);
        content.addView(topicView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);

        // The request starts before the gift screen opens, so its response still binds into these
        // views while the gift ranking is on top.
        loadRoleDetail();
        if (getIntent().getBooleanExtra("SHOW_GIFT", false)) {
            Intent intent = new Intent(this, RoleGiftRankActivity.class);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("ROLE_ID", roleId);
            startActivity(intent);
        }
    }

    private void loadRoleDetail() {
        RoleTagApi.requestTagBooks(this, bookId, roleId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                // There are three failure cases: the body is not JSON, Result is not 0 (a missing
                // Result reads as -1), or Data is missing. Each one shows a message and leaves the
                // sections as they were.
                JSONObject data = json == null ? null : json.optJSONObject("Data");
                if (json == null || json.optInt("Result", -1) != 0 || data == null) {
                    // Without a JSON body there is no server Message, so the transport error text
                    // is shown instead.
                    showSection(json == null ? resp.getErrorMessage() : json.optString("Message"));
                    return;
                }
                try {
                    // If parsing throws, the error is logged and nothing is bound, so the screen
                    // keeps whatever it showed before.
                    roleDetail = new Gson().fromJson(data.toString(), BookRoleDetail.class);
                } catch (Exception e) {
                    Logger.exception(e);
                    return;
                }
                bindRoleDetail();
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                showSection(resp.getErrorMessage());
            }
        });
    }

    private void bindRoleDetail() {
        setTitle(roleDetail.getRoleName());
        descriptionView.setText(roleDetail.getDescription());
        tagView.bindRoleTags(bookId, roleId, roleDetail.getTagInfo());
        storyView.setData(bookId, roleId, roleDetail.getStoryInfo());
        // The topic view takes roleId before bookId, the reverse of the tag and story views.
        topicView.bindTopics(roleId, bookId, roleDetail.getTopicInfo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_TAG && resultCode == RESULT_OK) {
            loadRoleDetail();
        }
    }

    /**
     * Opens the add-tag input for this role; a tag added there reloads the role.
     */
    public void showLoadingMore() {
        // When isRefreshing() is false, showRewardDialog is shown instead and the add-tag screen
        // does not open.
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        // Before the detail has loaded, the tag name limit passed on is 0.
        BookRoleAddTagActivity.launch(this, REQUEST_ADD_TAG, bookId, roleId, roleDetail == null ? 0 : roleDetail.getTagNameLimit());
    }

    /**
     * Likes the tag, or takes the like back when it is liked already (status 1).
     */
    public void likeTag(View view, final RoleTagItem tagItem) {
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        // The like status toggles: 1 becomes 0 and any other value becomes 1. For example, a tag
        // with status 0 and 5 likes sends 1 and becomes status 1 with 6 likes on success.
        final int status = tagItem.getLikeStatus() == 1 ? 0 : 1;
        RoleTagApi.postTagLike(this, roleId, tagItem.getTagId(), status, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                if (json != null && json.optInt("Result", -1) == 0) {
                    // tagItem is changed in place, and the tag view is then rebound from
                    // roleDetail's tag info. The new count therefore shows only if tagItem is an
                    // object held in that tag info.
                    tagItem.setLikeStatus(status);
                    // The count never goes below zero. Taking back a like when likes is already 0
                    // gives max(0, -1) = 0.
                    tagItem.setLikes(Math.max(0, tagItem.getLikes() + (status == 1 ? 1 : -1)));
                    tagView.bindRoleTags(bookId, roleId, roleDetail.getTagInfo());
                } else {
                    showSection(json == null ? resp.getErrorMessage() : json.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                showSection(resp.getErrorMessage());
            }
        });
    }

    /**
     * Opens the story contribution screen for this role.
     */
    public void showHeader() {
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        // 2005 is not REQUEST_ADD_TAG, so onActivityResult ignores what this screen returns.
        QDRoleStoryContributeActivity.start(this, 2005, bookId, roleId, 0L);
    }

    /**
     * Opens the first topic about this role.
     */
    public void showFooter() {
        TopicRecommend topics = roleDetail == null ? null : roleDetail.getTopicInfo();
        // Nothing happens while the detail is unloaded or the topic list is null or empty;
        // otherwise only the first topic is opened.
        if (topics != null && topics.getTopicList() != null && !topics.getTopicList().isEmpty()) {
            openUrl(topics.getTopicList().get(0).getActionUrl(), "BookRoleDetail");
        }
    }
}
