/*
 * Binds one book list card: a three-book cover, the list name, and a summary line with the
 * creator, the book count and the collect count. A click opens the list's detail page and then
 * calls reportClick. reportClick picks a tracking event from sourceName, which is fixed in the
 * constructor, and from listType, which defaults to 0 and is not changed in this class. In two
 * host activities, a blank spacer view is shown above the card at position 0.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListMoreDataActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class RecomBookListSimpleViewHolder extends BaseViewHolder{
    protected Context context;
    protected View rootLayout;
    protected QDTripleOverloppedImageView coverView;
    protected TextView nameText;
    protected TextView countText;
    private View leftLayout;


    /**
     * Read only by reportClick. The values 0 and 1 choose different events, and any other value
     * sends nothing for the detail-activity source.
     */
    protected int listType = 0;
    protected String sourceName;
    private View firstItemBlank;
    private int screenWidth;

    public RecomBookListSimpleViewHolder(View itemView,String sourceName) {
        super(itemView);
        // The context comes from the item view, so the instanceof checks in bind match the
        // activity that hosts the view.
        context = itemView.getContext();
        screenWidth = ScreenUtil.getScreenWidth();
        this.sourceName = sourceName;
        initViews();
    }

    protected void initViews(){
        rootLayout = rootView.findViewById(R.id.layoutRoot);
        coverView = (QDTripleOverloppedImageView)rootView.findViewById(R.id.qdivCover);
        coverView.initCovers();
        nameText = (TextView)rootView.findViewById(R.id.tvName);
        countText = (TextView)rootView.findViewById(R.id.tvCount);
        leftLayout = rootView.findViewById(R.id.layoutLeftLayout);
        firstItemBlank = rootView.findViewById(R.id.viewFirstItemBlank);
    }
    public void bind(final RecomBookListSimpleItem item){
        // A null item hides the card. A non-null item makes it visible again, because the same
        // view may have been hidden by an earlier bind.
        if (item != null){
            itemView.setVisibility(View.VISIBLE);
            item.convertImgUrls(item.getBooks());

            long leftImageId = item.getCoverLeftImageId();
            long middleImageId = item.getCoverMiddleImageId();
            long rightImageId = item.getCoverRightImageId();
            coverView.setBookCovers(leftImageId,middleImageId,rightImageId);
            nameText.setText(item.getName());
            String summary = String.format(context.getString(R.string.recombooklist_booknum_collectnum),item.getCreatorName()
                    ,item.getInclusiveBookCount(),item.getBeCollectedCount());
            countText.setText(summary);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(context, RecomBookListDetailActivity.class);
                    i.putExtra("RecomBookListId", item.getListId());
                    context.startActivity(i);
                    reportClick(item.getListId());
                }
            });
            // Outside these two activities, firstItemBlank is never touched and keeps the
            // visibility it has from its layout.
            if(context instanceof RecomBookListMoreDataActivity || context instanceof DalsaTorSquareActivity){
                if(item.getPos() == 0){
                    firstItemBlank.setVisibility(View.VISIBLE);
                }else{
                    firstItemBlank.setVisibility(View.GONE);
                }
            }

        }else{
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing here; it is a hook that subclasses can override.
     */
    public void onSelectionChanged(boolean isSelected) {
    }


    /**
     * Sources that match neither pattern, including a null sourceName, send no event. Any
     * exception is logged.
     */
    protected void reportClick(long bookListId){
        try {
            IdNamePair qdbc = new IdNamePair(20161023, String.valueOf(bookListId));
            if("RecomBookListDetailActivity".equals(sourceName)){
                if(listType == 1){
                    UedasUidLoader.track("qd_Q111",false, qdbc);
                }else if(listType == 0){
                    UedasUidLoader.track("qd_Q79",false, qdbc);
                }
            }else if(sourceName != null && sourceName.startsWith("RecomBookListMoreDataActivity")){
                // the channel id follows the "@" separator in the source name
                int atIndex = sourceName.indexOf("@");
                // Stays -1 when there is no "@", when "@" is the last character, or when the text
                // after it is not all digits. For example, "RecomBookListMoreDataActivity@5" gives
                // 5.
                int channelId =  -1;
                if(atIndex > -1 && atIndex < sourceName.length() - 1){
                    String channelIdStr = sourceName.substring(atIndex + 1);
                    // A digit string too long for an int makes valueOf throw. The outer catch logs
                    // it, and no event is sent.
                    channelId = FormatUtils.isAllDigits(channelIdStr) ? Integer.valueOf(channelIdStr) : -1;
                }
                // Ids with no case, such as -1 or 2, send nothing. Ids 3 and 6 send the same
                // event.
                switch (channelId){
                    case 0:
                        // For channel 0, an event is sent only when listType is 0.
                        if(listType != 1 && listType == 0){
                            UedasUidLoader.track("qd_Q81",false, qdbc);
                        }
                        break;
                    case 1:
                        UedasUidLoader.track("qd_E55",false, qdbc);
                        break;
                    case 3:
                        UedasUidLoader.track("qd_E84",false, qdbc);
                        break;

                    case 6:
                        UedasUidLoader.track("qd_E84",false, qdbc);
                        break;
                    case 4:
                    {
                        // The channel name is the text between the first "#" and the "@". For
                        // example, "RecomBookListMoreDataActivity#abc@4" has "#" at 29 and "@" at
                        // 33, which gives "abc". With no "#", or with nothing between the two
                        // markers, the name is empty.
                        int channelSepIndex = sourceName.indexOf("#");
                        String channelName = channelSepIndex > -1 && channelSepIndex < atIndex - 1 ? sourceName.substring(channelSepIndex+1,atIndex) : "";
                        UedasUidLoader.track("qd_E56",false, qdbc
                                ,new IdNamePair(20162014, channelName));
                        break;
                    }

                    case 5:
                        UedasUidLoader.track("qd_Q119",false, qdbc);
                        break;

                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
