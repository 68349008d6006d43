/*
 * Fills the chapter-review section of a home page through the SectionViewHolder hooks. The adapter
 * is given the list passed to bindItems, the title depends on whether the viewer is the owner, and
 * a "more" count appears above three reviews. A title click opens the full chapter-review list for
 * homePageItem's user.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.homepage.ChapterReviewBean;
import com.jaltelio.QDReader.component.entity.homepage.ChapterReviewListBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChapterCommentAdapter2;
import com.jaltelio.QDReader.ui.activity.QDHomePageChatperReviewsActivity;

import java.util.List;

/**
 * 章评
 */

public class ChapterReviewViewHolder extends SectionViewHolder<ChapterReviewListBean, ChapterReviewBean> {
    private ChapterCommentAdapter2 adapter;

    public ChapterReviewViewHolder(View itemView) {
        super(itemView);
        // The cast requires a LinearLayout parent. Top and bottom margins are zeroed so the rows
        // sit flush with the section.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        adapter = new ChapterCommentAdapter2(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindItems(List<ChapterReviewListBean> items) {
        // Unlike the book-review section, this uses the items argument directly, then refreshes
        // the whole adapter.
        adapter.setChapterReviews(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        // Owners see author_my_chapter; everyone else sees author_ta_chapter.
        return context.getString(homePageItem.isMaster() ? R.string.author_my_chapter : R.string.author_ta_chapter);
    }

    @Override
    protected String getMoreText() {
        boolean enabled = model.getCount() > 3;
        // The root view is enabled only when there are more than 3 reviews. For example, a count
        // of 40 fills xx_tiao with formatCount(40); 3 or fewer gives "".
        rootView.setEnabled(enabled);
        return enabled ? String.format(context.getResources().getString(R.string.xx_tiao), String.valueOf(NumberFormatUtil.formatCount(model.getCount()))) : "";
    }

    @Override
    protected List<ChapterReviewListBean> getItems() {
        return model.getChapterReviewList();
    }

    @Override
    protected void onTitleClick() {
        Intent intent = new Intent(context, QDHomePageChatperReviewsActivity.class);
        // The user id is sent boxed as a Long under "UserId", along with the total under "Count".
        intent.putExtra("UserId", Long.valueOf(homePageItem.getUserId()));
        intent.putExtra("Count", model.getCount());
        context.startActivity(intent);
    }
}
