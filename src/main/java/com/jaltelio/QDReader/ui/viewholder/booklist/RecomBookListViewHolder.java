/*
 * Binds one recommended book-list summary into a list row and opens that list's detail screen when
 * the row is tapped. The constructor looks up the row's views once. setShowDivider and setSourceId
 * only store values, so they must be called before bind for the divider state and the tracked
 * source id to take effect. bind fills the texts and avatar and installs a click listener. That
 * listener reads the list id back from the clicked view's tag and hands it to openBookListDetail,
 * which records a tracking event chosen by sourceType and then starts RecomBookListDetailActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

public class RecomBookListViewHolder extends BaseViewHolder {
    /**
     * Read only in bind, and it defaults to true, so the divider shows unless a caller turns it
     * off first.
     */
    protected boolean showDivider = true;
    private Context context;
    /**
     * Chooses the tracking event in openBookListDetail; values other than 100 and 200 send no
     * event, but the detail screen still opens.
     */
    private int sourceType;
    private long sourceId;
    private View rootLayout;
    private QDCollapsedTextView introView;
    private View dividerView;
    private ImageView creatorImg;
    private TextView creatorNameView;
    private TextView bookListNameView;

    public RecomBookListViewHolder(Context context, int sourceType, View itemView) {
        super(itemView);

        this.context = context;
        this.sourceType = sourceType;
        this.rootLayout = itemView.findViewById(R.id.layoutRoot);
        this.introView = itemView.findViewById(R.id.recommend_words);
        this.introView.setLineSpacing(0, 1.1f);
        this.dividerView = itemView.findViewById(R.id.vItemDivider);
        this.creatorImg = itemView.findViewById(R.id.qdivCreatorImg);
        this.creatorNameView = itemView.findViewById(R.id.tvCreator);
        this.bookListNameView = itemView.findViewById(R.id.tvBooklistName);
        this.bookListNameView.setLineSpacing(0, 1.1f);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * A null item returns without touching any view, so the row keeps whatever was last bound to
     * it. Each call replaces the click listener on rootLayout.
     */
    public void bind(RecomBookListSimpleItem item) {
        if (item != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(String.valueOf(item.getCreatorName())).append(context.getResources().getString(R.string.deshudan));
            this.creatorNameView.setText(builder.toString());
            this.bookListNameView.setText(item.getName());
            this.introView.setText(item.getBookIntroWords());

            GlideLoaderUtil.loadCircle(creatorImg, item.getCreatorHeadImgUrl(),R.drawable.user_default,R.drawable.user_default);

            this.rootView.setTag(item.getListId());
            this.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

            this.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a Long tag is acted on; any other tag, or none, makes the tap do
                    // nothing.
                    if (v.getTag() instanceof Long) {
                        openBookListDetail((Long) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * Tracking happens before the activity starts. For source type 100 the event also carries
     * sourceId, which stays 0 unless setSourceId was called.
     */
    private void openBookListDetail(long recomBooklistId){

        // Report the click with an event that depends on the page type
        if (sourceType == 100){
            UedasUidLoader.track("qd_E51",false,new IdNamePair(20161023,String.valueOf(recomBooklistId)),new IdNamePair(20162014,String.valueOf(sourceId)));
        }else if (sourceType == 200){
            UedasUidLoader.track("qd_Q117",false,new IdNamePair(20161023,String.valueOf(recomBooklistId)));
        }

        Intent intent = new Intent(context, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", recomBooklistId);
        context.startActivity(intent);
    }
}
