/*
 * Builds an author section by hand inside one LinearLayout. It holds a header for the columns'
 * owner, up to three of that owner's columns, and a footer that is either a "more" button or just
 * a divider. Every bind clears the layout and inflates fresh views, so no child view is reused
 * between binds. The header reuses AuthorHolder in mode 1, and all click handlers read authorItem
 * when tapped.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialColumnAutherItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDHomePageColumnsActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class SpecialColumnAuthorHolder extends BaseViewHolder {
    LinearLayout rootLayout;

    /**
     * Last bound item; the header and "more" click handlers read it at tap time.
     */
    protected SpecialColumnAutherItem authorItem;
    Context context;


    public SpecialColumnAuthorHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        rootLayout = itemView.findViewById(R.id.layoutRoot);
    }

    public void bind(final SpecialColumnAutherItem item) {
        authorItem = item;
        if(authorItem != null) {
            // Removes the previous bind's rows before adding new ones, so rows do not pile up
            // across binds.
            rootLayout.removeAllViews();
            if(item.mOwner != null){
                View oneView = View.inflate(context, R.layout.item_special_column_detail_author, null);
                // A fresh AuthorHolder in mode 1, so its follow button toggles without the
                // confirmation dialog.
                AuthorHolder authorHolder = new AuthorHolder(oneView,context,1);
                authorHolder.bindDiarist(item.mOwner);
                View head = oneView.findViewById(R.id.ivHeadImg);
                // bindDiarist sets no click on the avatar, so this handler calls openBookDetail
                // with the owner's userId.
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(authorItem != null && authorItem.mOwner != null){
                            ActivityLauncher.openBookDetail(context,authorItem.mOwner.userId);
                        }
                    }
                });
                rootLayout.addView(oneView);
            }
            if(item.mColumnList != null && item.mColumnList.size() > 0){
                // loopCnt ends as the smaller of the list size and 3: five columns give 3, and two
                // give 2.
                int loopCnt = 0;
                // show at most three columns
                if(item.mColumnList.size() > 3){
                    loopCnt = 3;
                }else{
                    loopCnt = item.mColumnList.size();
                }
                for(int i = 0; i < loopCnt; i ++){
                    final SpecialColumnNewItem column = item.mColumnList.get(i);
                    // A null entry is skipped but still uses one of the three slots, so fewer than
                    // three rows can appear.
                    if(column != null){
                        View oneView = View.inflate(context, R.layout.item_special_column_all_author_speciallist, null);
                        TextView title = (TextView) oneView.findViewById(R.id.tvTitle);
                        title.setText(column.title);
                        TextView extra = (TextView) oneView.findViewById(R.id.tvExtra);
                        // Fills the zan_pinglun format with the like count, then the comment
                        // count.
                        extra.setText(String.format(context.getString(R.string.zan_pinglun),column.likeCount,column.commentCount));
                        oneView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialColumnDetailActivity.class);
                                // The detail activity gets the column to open through the
                                // "columnId" extra.
                                intent.putExtra("columnId", column.columnId);
                                context.startActivity(intent);
                            }
                        });
                        rootLayout.addView(oneView);
                    }
                }
                // loopCnt reaches 3 exactly when the list has three or more entries, so a list of
                // exactly three also gets the "more" button.
                if(loopCnt >= 3){
                    View button = View.inflate(context, R.layout.qd_common_list_footer_btn_layout,null);
                    TextView loadMore = button.findViewById(R.id.btnSkip);
                    loadMore.setText(button.getContext().getString(R.string.search_more_searchresult));
                    button.findViewById(R.id.divide).setVisibility(View.VISIBLE);
                    button.findViewById(R.id.layoutRoot).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(authorItem != null && authorItem.mOwner != null){
                                // Passes the owner's id, column count and nickname as the UserId,
                                // Count and UserName extras; with no owner, the tap does nothing.
                                Intent intent = new Intent(context, QDHomePageColumnsActivity.class);
                                intent.putExtra("UserId",authorItem.mOwner.userId);
                                intent.putExtra("Count",authorItem.mOwner.columnCount);
                                intent.putExtra("UserName",authorItem.mOwner.nickName);
                                context.startActivity(intent);
                            }
                        }
                    });

                    rootLayout.addView(button);

                }else {
                    // With fewer than three columns, the footer keeps only its divider and hides
                    // the button row.
                    View button = View.inflate(context, R.layout.qd_common_list_footer_btn_layout,null);
                    button.findViewById(R.id.divide).setVisibility(View.VISIBLE);
                    button.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                    rootLayout.addView(button);
                }
            }else {
                // A null or empty column list gets the same divider-only footer.
                View button = View.inflate(context, R.layout.qd_common_list_footer_btn_layout,null);
                button.findViewById(R.id.divide).setVisibility(View.VISIBLE);
                button.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                rootLayout.addView(button);
            }
        }
    }
}
