/*
 * Binds one row of the user's own book-list screen, where type 100 rows are created lists and 101
 * rows are collected lists, and drives a popup menu anchored on the row's more button. The adapter
 * sets the inherited item, position, context, click listener and callback, then calls bindData.
 * bindData fills covers, name, counts and update time, and reads neighbouring rows through
 * callback.getTabItemOrNull to choose the head line and divider. Tapping the more button calls
 * showPopupMenu, which reuses one inflated content view and rewires its single action through
 * setupPopupActions. The chosen action goes to actionListener, and a finished un-collect asks the
 * callback to remove this row.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.RecomBookListContract;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

/**
 * item, position, context, clickListener and callback come from RecomBaseHolder and must be filled
 * before bindData. bindData dereferences context and callback without null checks.
 */
public class BookListItemViewHolder extends RecomBaseHolder implements View.OnClickListener {


    private View layoutRoot;
    private TextView titleText;
    private QDTripleOverloppedImageView coverView;
    private TextView nameText;
    private TextView countText;
    private TextView authorText;
    private TextView updateTimeText;

    private LinearLayout titleLayout;
    /**
     * Top separator line, hidden only for the row at position 0 so the first row has no line above
     * it.
     */
    View headLineView;

    View moeView;
    private View dividerView;
    /**
     * Update dot for collected lists; whether it shows is mirrored in QDConfig under the key
     * booklist_updatetime_ plus the list id.
     */
    ImageView redPointView;

    View emptyView;
    /**
     * Most recent popup shown; showPopupMenu replaces it on every call, and the row click checks
     * it so that a tap while it is open only dismisses it.
     */
    AutoTrackerPopupWindow popupWindow;
    /**
     * Inflated once and reused by every popup this holder shows, so its tip text and click target
     * are rewritten before each showing.
     */
    View popupContentView;

    int itemWidth;

    /**
     * Presenter that receives delete and collect requests. When it is null, the delete action only
     * dismisses the popup and the collect action does nothing at all.
     */
    RecomBookListContract.RecomBookListPresenter actionListener;

    public BookListItemViewHolder(View itemView) {
        super(itemView);
        itemWidth = DensityUtil.dp2px(170.0f);
        bindViews();

    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        layoutRoot = rootView.findViewById(R.id.layoutRoot);
        coverView = (QDTripleOverloppedImageView) rootView.findViewById(R.id.tivCoverImg);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.titleLayout);
        authorText = (TextView) rootView.findViewById(R.id.tvAuthor);
        countText = (TextView) rootView.findViewById(R.id.tvCount);
        updateTimeText = (TextView) rootView.findViewById(R.id.tvUpdateTime);
        dividerView = rootView.findViewById(R.id.vDivider);
        moeView = rootView.findViewById(R.id.ivMoe);
        redPointView = (ImageView) rootView.findViewById(R.id.iv_redpoint);
        emptyView = rootView.findViewById(R.id.view_empty);
        headLineView = rootView.findViewById(R.id.view_head_line);
    }

    // 类型 100: 创建的书单, 101: 收藏的书单
    @Override
    public void bindData() {
        if (item != null) {
            if (position == 0) {
                headLineView.setVisibility(View.GONE);
            } else {
                headLineView.setVisibility(View.VISIBLE);
            }
            this.coverView.resetOverlapDivisor();
            this.coverView.setBookCovers(item.getLeftImgId(), item.getMiddleImgId(), item.getRightImgId());
            // Stores the list id as a Long tag on the clicked view, which the shared clickListener
            // receives as its argument.
            layoutRoot.setTag(Long.valueOf(item.mListId));
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while this row's popup is open only closes the popup. Otherwise any
                    // row whose type is not 100 hides its red dot, and the tap is forwarded to the
                    // shared item listener.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        if (BookListItemViewHolder.this.item.mType != 100) {
                            redPointView.setVisibility(View.GONE);
                        }
                        clickListener.onClick(v);
                    }
                }
            });
            nameText.setText(item.mListName);
            String collectedCount = NumberFormatUtil.formatCountWithUnit(item.mBeCollectedCount, true);
            // Created lists (100) show newStr in color_ed424b when it is non-empty. Otherwise they
            // show the collect count and the comment count in color_838a96, with a negative
            // commentCount shown as 0.
            if (item.mType == 100) {
                if (item.newStr != null && item.newStr.length() > 0) {
                    countText.setText(item.newStr);
                    countText.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
                } else {
                    countText.setText(String.format(context.getString(R.string.recombooklist_booknum_collectnum_category_nolayble), collectedCount, item.commentCount < 0 ? 0 : item.commentCount));
                    countText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
                }
                moeView.setVisibility(View.VISIBLE);
            } else {
                // Other rows show the creator name (empty when null), the book count clamped at 0
                // and the formatted collect count. They also tag the more button "1", which
                // setupPopupActions reads as already collected.
                countText.setText(String.format(context.getString(R.string.recombooklist_booknum_collectnum), item.mCreatorName == null ? "" : item.mCreatorName, item.mBookCount < 0 ? 0 : item.mBookCount, collectedCount));
                countText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
                moeView.setVisibility(View.VISIBLE);
                moeView.setTag("1");
            }
            // Type 100 opens the delete menu (0); every other type opens the collect toggle menu
            // (1).
            moeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BookListItemViewHolder.this.item.mType == 100) {
                        showPopupMenu(0);
                    } else {
                        showPopupMenu(1);
                    }
                }
            });
            if (item != null) {
                if (position == 0) {
                    // 头部
                    if (item.mType == 100) {
                        context.getString(R.string.createshudan);
                    } else if (item.mType == 101) {
                        context.getString(R.string.shoucangdeshudan);
                    }
                } else {
                    if (item.mType == 100) {
                        //创建
                    } else if (item.mType == 101) {
                        // 收藏
                        QDRecomBookListMineTabItem preItem = callback.getTabItemOrNull(position - 1);
                        if (preItem != null && preItem.mType == 100) {

                            context.getString(R.string.shoucangdeshudan);
                        }
                    }
                }
            }
            if (item.mType == 101) {
                // 收藏
                if (item.mUpdateTime != null && item.mUpdateTime.length() > 0) { //有更新时间

                    updateTimeText.setText(item.mUpdateTime + context.getString(R.string.gengxin));
                    updateTimeText.setVisibility(View.VISIBLE);
                    String showNew = QDConfig.getInstance().GetSetting("booklist_updatetime_" + item.mListId, "0");
                    if (!showNew.equals("2")) {
                        QDConfig.getInstance().SetSetting("booklist_updatetime_" + item.mListId, "1");
                        redPointView.setVisibility(View.VISIBLE);
                    } else {
                        redPointView.setVisibility(View.GONE);
                    }
                } else {
                    redPointView.setVisibility(View.GONE);
                    updateTimeText.setVisibility(View.GONE);
                }


            } else {
                // Non-collected rows show the raw update time with no suffix and leave the red dot
                // untouched.
                if (item.mUpdateTime != null && item.mUpdateTime.length() > 0) {

                    updateTimeText.setText(item.mUpdateTime);
                    updateTimeText.setVisibility(View.VISIBLE);
                } else {
                    updateTimeText.setVisibility(View.GONE);
                }
            }

            emptyView.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);

            // A created row directly followed by a collected row drops its divider. E.g. types
            // [100,100,101] show dividers on rows 0 and 2 but not on row 1. Past the last row
            // getTabItemOrNull returns null, so the divider shows.
            QDRecomBookListMineTabItem next = callback.getTabItemOrNull(position + 1);
            if (item.mType == 100) {
                if (next != null && next.mType == 101) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }


        }

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Builds and shows the action popup to the left of the more button; type 0 gives the delete
     * menu and any other value the collect toggle.
     */
    public void showPopupMenu(int type) {
        if (popupContentView == null) {
            popupContentView = LayoutInflater.from(context).inflate(R.layout.popwindow_left, null);
        }

        setupPopupActions(type);

        // The more button's screen coordinates anchor the popup.
        int[] location = new int[2];
        moeView.getLocationOnScreen(location);

        // measure(0,0) passes UNSPECIFIED specs, giving the content's natural size, which the
        // placement offsets below need before the window exists.
        popupContentView.measure(0, 0);
        int popupWidth = popupContentView.getMeasuredWidth();
        int popupHeight = popupContentView.getMeasuredHeight();

        // -2 is WRAP_CONTENT for both dimensions. A new window is built on every call while the
        // content view is reused.
        popupWindow = new AutoTrackerPopupWindow(popupContentView, -2, -2);
        popupWindow.setArrow(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
        popupWindow.setArrowOffset(DensityUtil.dp2px(4.0f), 1);
        popupWindow.setOutsideTouchable(true); // 这个属性确保了外面是可以点击的

        popupWindow.setFocusable(true);
        popupWindow.initTracker();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // x puts the popup's right edge at the button's left edge, and y centres it vertically on
        // the button. E.g. a 60px-tall button at (900,400) with a 300x120 popup gives (600,370).
        popupWindow.showAtLocation(moeView, Gravity.NO_GRAVITY, location[0] - popupWidth, location[1] + moeView.getHeight() / 2 - popupHeight / 2);

    }

    /**
     * Rewrites the shared content view's tip text and its single click target for the requested
     * menu. Because the view is shared, this must run before every showing.
     */
    private void setupPopupActions(int type) {
        if (type == 0) {
            TextView titletext = (TextView) popupContentView.findViewById(R.id.tvTip);
            titletext.setText(context.getResources().getString(R.string.recombooklist_delete_text));
            popupContentView.findViewById(R.id.linLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item != null && actionListener != null){
                        actionListener.deleteBookList(item.mListId, item.mListName);
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            // Collect state comes from the more button's tag: "1" means collected, and a missing
            // or non-numeric tag also counts as 1. The menu offers the opposite, so state 1 shows
            // cancel-collect.
            int collectState = 1;
            if (moeView.getTag() != null) {
                try {
                    collectState = Integer.parseInt(moeView.getTag().toString());
                } catch (Exception ex) {
                    collectState = 1;
                }
            }
            TextView titletext;
            if (collectState == 1) {
                titletext = (TextView) popupContentView.findViewById(R.id.tvTip);
                titletext.setText(context.getResources().getString(R.string.recombooklist_cancel_collect));
            } else {
                titletext = (TextView) popupContentView.findViewById(R.id.tvTip);
                titletext.setText(context.getResources().getString(R.string.recombooklist_add_collect));
            }
            // Only state 0 targets 1 (collect); every other state targets 0 (un-collect).
            final int targetState = collectState == 0 ? 1 : 0;
            popupContentView.findViewById(R.id.linLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (actionListener != null) {
                        if (targetState == 0) {
                            // An un-collect is tracked as qd_A161 before the request is sent.
                            UedasUidLoader.track("qd_A161", false);
                        }
                        actionListener.loadBookList(item.mListId, targetState, new RecomBookListContract.ResultCallback() {

                            @Override
                            public void onResult(int resultCode, String msg) {
                                // This callback runs whatever the resultCode. A collect re-tags
                                // the button "1". An un-collect tags it "0" and asks the adapter
                                // to remove the row at this holder's bound position.
                                if (targetState == 1) {
                                    TextView titletext;
                                    titletext = (TextView) popupContentView.findViewById(R.id.tvTip);
                                    titletext.setText(context.getResources().getString(R.string.quxiaoshoucang));
                                    moeView.setTag("1");
                                } else {
                                    TextView titletext;
                                    titletext = (TextView) popupContentView.findViewById(R.id.tvTip);
                                    titletext.setText(context.getResources().getString(R.string.jiarushoucang));
                                    moeView.setTag("0");
                                    if (callback != null) {
                                        callback.removeItem(position);
                                    }
                                }
                            }
                        });
                        // The popup closes as soon as the request is sent, without waiting for
                        // onResult.
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    public void setActionListener(RecomBookListContract.RecomBookListPresenter actionListener) {
        this.actionListener = actionListener;
    }
}
