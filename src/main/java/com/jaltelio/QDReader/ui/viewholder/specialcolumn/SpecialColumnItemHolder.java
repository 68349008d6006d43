/*
 * Binds one column entry to a list row and handles the row's taps and its side menu. setItem or
 * bind stores a SpecialColumnNewItem in columnItem, and bindData reads only that field. From it,
 * bindData fills the title, summary, byline, counts and cover, decides whether the more icon
 * shows, and attaches the row tap that opens the edit or detail screen. The more icon opens
 * showPopupMenu, which either asks the presenter to run loadColumn or goes through toggleCollect,
 * whose success callback flips isCollect and can remove the row through the adapter. The presenter
 * and adapter start null: without the presenter the menu actions do nothing, and without the
 * adapter no row is removed.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnDetailActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnEditActivity;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnNewAdapter;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract;
import com.jaltelio.QDReader.util.BitmapSpan;
import com.jaltelio.QDReader.util.TagTextBuilder;

public class SpecialColumnItemHolder extends SpecialColumnDetailHolder implements View.OnClickListener {
    LinearLayout rootLayout;
    ImageView coverImage;
    TextView titleText;
    TextView descText;
    TextView nickNameText;
    TextView likeCountText;
    TextView commentCountText;
    RelativeLayout moreLayout;
    ImageView moreIcon;
    View dividerView;
    Context context;
    /**
     * The entry currently shown. Every listener reads this field when tapped, so after recycling
     * it acts on the last bound entry, not the one present when the listener was created.
     */
    protected SpecialColumnNewItem columnItem;
    /**
     * Null until showPopupMenu first runs. The row tap checks it so that, while the menu is open,
     * a tap only closes the menu.
     */
    AutoTrackerPopupWindow popupWindow;
    SpecialColumnNewAdapter adapter;
    View popupView;
    SpecialColumnContract.SpecialColumnPresenter collectListener;
    /**
     * Chooses which tracking event the row tap sends when it opens the detail screen. Values other
     * than 0, 1 and 2 send none.
     */
    int sourceType = 0;

    public SpecialColumnItemHolder(View itemView, int sourceTYpe) {
        super(itemView);
        context = itemView.getContext();
        this.sourceType = sourceTYpe;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        rootLayout = itemView.findViewById(R.id.layoutRoot);
        dividerView = itemView.findViewById(R.id.divideLineView);
        coverImage = (ImageView) itemView.findViewById(R.id.ivCover);
        titleText = itemView.findViewById(R.id.tvTitle);
        descText = itemView.findViewById(R.id.tvDescription);
        nickNameText = itemView.findViewById(R.id.nickNameTv);
        likeCountText = itemView.findViewById(R.id.likeCountTv);
        commentCountText = itemView.findViewById(R.id.commentCountTv);
        moreIcon = itemView.findViewById(R.id.ivMore);
        moreLayout = itemView.findViewById(R.id.linMore);
    }

    /**
     * Stores the item and its adapter position, then binds immediately. The position is also used
     * by the divider rule and by toggleCollect to remove the row.
     */
    public void setItem(SpecialColumnNewItem item, int position) {
        this.columnItem = item;
        this.position = position;
        bindData();
    }

    /**
     * Falls back to the cover of the first book id, or id 0 when the item or its bookIds is null
     * or empty. defaultcover serves as both the placeholder and the error image.
     */
    private void loadDefaultCover() {
        long bookdId = 0;
        if (columnItem != null && columnItem.bookIds != null && columnItem.bookIds.length > 0) {
            bookdId = columnItem.bookIds[0];
        }
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookdId, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
    }

    @Override
    public void bind(SpecialColumnDetailItem detailItem, int position) {
        super.bind(detailItem, position);
        if (detailItem != null) {
            columnItem = new SpecialColumnNewItem(detailItem.getSpecialColumnItem());
        }
    }

    @Override
    public void bindData() {
        if (columnItem != null) {
            columnItem.isCollect = 1;
            dividerView.setVisibility(View.VISIBLE);
            String title = columnItem.title != null && columnItem.title.length() > 0 ? columnItem.title : context.getString(R.string.wu_biaoti_wenzhang);
            String description = columnItem.shortDes != null && columnItem.shortDes.length() > 0 ? columnItem.shortDes : context.getString(R.string.zhanwu_neirong);
            // Items with type -1 get the caogao resource text drawn as a tag image in front of the
            // title. The string is prefix, space, title, and a BitmapSpan built from
            // TagTextBuilder's bitmap covers characters 0 to 2.
            if (columnItem.type == -1) {
                SpannableString spannableString = new SpannableString(context.getString(R.string.caogao) + " " + title);
                TagTextBuilder builder = new TagTextBuilder(context, context.getString(R.string.caogao));
                BitmapSpan bitmapSpan = new BitmapSpan(context, builder.toBitmap(), 0);
                spannableString.setSpan(bitmapSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(spannableString);
            } else {
                titleText.setText(title);
            }

            titleText.setLineSpacing(0, 1.1f);
            descText.setText(description);

            // specialType picks the byline and whether the more icon shows. 0 shows the author
            // with no menu. 1 shows the update time, with a menu only for type -1. 2 shows the
            // author with a menu. 3 only hides the menu.
            if (columnItem.specialType == 0) {
                nickNameText.setText(columnItem.authorName + "·");
                setMoreVisible(false);
            } else if (columnItem.specialType == 1) {
                if (columnItem.type == -1) {
                    // The trailing dot separates the byline from the like count, so it is dropped
                    // for type -1, where the counts below are hidden.
                    nickNameText.setText(DateFormatUtil2.formatTime(columnItem.updateTime));
                } else {
                    nickNameText.setText(DateFormatUtil2.formatTime(columnItem.updateTime) + "·");
                }
                if (columnItem.type == -1) {
                    setMoreVisible(true);
                } else {
                    setMoreVisible(false);
                }
            } else if (columnItem.specialType == 2) {
                nickNameText.setText(columnItem.authorName + "·");
                setMoreVisible(true);
            } else if (columnItem.specialType == 3) {
                setMoreVisible(false);
            }

            // Type -1 hides both counts. Otherwise each count is formatted by NumberFormatUtil and
            // given its resource label as a suffix.
            if (columnItem.type == -1) {
                likeCountText.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
            } else {
                likeCountText.setText(NumberFormatUtil.formatCount(columnItem.likeCount) + context.getResources().getString(R.string.zan_one));
                commentCountText.setText("·" + NumberFormatUtil.formatCount(columnItem.commentCount) + context.getResources().getString(R.string.pinglun));
                likeCountText.setVisibility(View.VISIBLE);
                commentCountText.setVisibility(View.VISIBLE);
            }

            // A cover that is empty, whitespace only, "-1" or "0" after trimming counts as no
            // cover, and the first book's cover is loaded instead.
            if (columnItem.cover != null && !"".equals(columnItem.cover.trim()) && !"-1".equals(columnItem.cover.trim()) && !"0".equals(columnItem.cover.trim())) {
                GlideLoaderUtil.loadWithPlaceholder(coverImage, columnItem.cover, R.drawable.defaultcover, R.drawable.defaultcover);
            } else {
                loadDefaultCover();
            }

            // A new listener is set on every bind. It reads columnItem when tapped, so it follows
            // the current entry after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the side menu is open, a tap on the row only closes the menu and does
                    // not navigate.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        Intent intent = new Intent();
                        // Type -1 opens the edit screen with the fields it needs to restore the
                        // entry. Other types open the detail screen with only the column id.
                        if (columnItem.type == -1) {
                            intent.setClass(context, SpecialColumnEditActivity.class);
                            intent.putExtra("columnId", columnItem.columnId);
                            intent.putExtra("bookIds", columnItem.bookIds);
                            intent.putExtra("type", columnItem.type);
                            intent.putExtra("title", columnItem.title);
                            intent.putExtra("content", columnItem.content);
                            intent.putExtra("originalFlag", columnItem.originalFlag);
                            UedasUidLoader.track("qd_A150",false);
                        } else {
                            intent.setClass(context, SpecialColumnDetailActivity.class);
                            intent.putExtra("columnId", columnItem.columnId);
                            // sourceType chooses the tracking event, and for source 2 so does
                            // specialType. Under source 2, specialType 1 sends the same event as
                            // source 1.
                            if (sourceType == 0) {
                                UedasUidLoader.track("qd_C177",false);
                            } else if (sourceType == 1) {
                                UedasUidLoader.track("qd_C194",false);
                            } else if (sourceType == 2) {
                                if (columnItem.specialType != 1) {
                                    UedasUidLoader.track("qd_A152",false);
                                } else {
                                    UedasUidLoader.track("qd_C194",false);
                                }
                            }
                        }

                        // From an Activity context the screen is started for a result, so the
                        // result returns to that Activity's onActivityResult under request code
                        // 1031. Any other context gets a plain start.
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1031);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // specialType 为 2 时，位于倒数第二个位置的条目隐藏分割线
            if (adapter != null && columnItem.specialType == 2 && position == adapter.getItemCount() - 2) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds and shows a new popup beside anchorView on each call and replaces popupWindow. Here
     * position selects the menu mode, not the adapter position. 0 offers an action that asks the
     * presenter to loadColumn, and any other value offers the collect toggle.
     */
    public void showPopupMenu(int position, View anchorView, boolean isLeftGravity) {
        popupView = LayoutInflater.from(context).inflate(R.layout.popwindow_left, null);
        if (position == 0) {
            // Only the tip text differs between type -1 and other types. Both run the same
            // loadColumn action.
            if (columnItem.type == -1) {
                ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.shanchu_caogao));
            } else {
                ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.shanchu_zhuanlan));
            }
            popupView.findViewById(R.id.linLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a presenter the tap does nothing and the popup stays open.
                    if (collectListener != null) {
                        if (columnItem.type == -1) {
                            UedasUidLoader.track("qd_A156", false);
                        }
                        collectListener.loadColumn(columnItem.columnId);
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            // The label reflects isCollect at the moment the menu is built. toggleCollect rewrites
            // it after a successful request.
            if (columnItem.isCollect == 1) {
                ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.quxiaoshoucang));
            } else {
                ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.jiarushoucang));
            }
            popupView.findViewById(R.id.linLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCollect();
                }
            });
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, and the
        // placement offsets below need that size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupViewWidth = popupView.getMeasuredWidth();
        int popupViewHeight = popupView.getMeasuredHeight();

        popupWindow = new AutoTrackerPopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setArrow(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
        popupWindow.setArrowOffset(DensityUtil.dp2px(4.0F), 1);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.initTracker();
        // The background drawable is set together with outside-touchable and focusable so that a
        // tap outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup's right edge sits at the anchor's left edge, centred vertically on moreIcon.
        // With the anchor at (900, 400), moreIcon 48 px tall and a 300 by 80 popup, it shows at x
        // 600, y 400 + 24 - 40 = 384.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0] - popupViewWidth,
                location[1] + moreIcon.getHeight() / 2 - popupViewHeight / 2);
    }

    /**
     * Requests the opposite of the current state: any non-zero isCollect sends 0, and 0 sends 1.
     * The popup is dismissed as soon as the request is issued, before the callback runs.
     */
    private void toggleCollect() {
        if (collectListener != null) {
            if (columnItem.isCollect == 1) {
                UedasUidLoader.track("qd_A158", false);
            }
            collectListener.loadItems(columnItem.columnId, columnItem.isCollect != 0 ? 0 : 1, new SpecialColumnContract.SpecialColumnCallback() {
                @Override
                public void onSuccess() {
                    // On success the flag and the tip text are flipped. An entry that is no longer
                    // collected is also removed from the adapter at this holder's position, so
                    // position must still match the row when the callback arrives.
                    if (columnItem.isCollect == 1) {
                        ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.jiarushoucang));
                        columnItem.isCollect = 0;
                        if (adapter != null) {
                            adapter.removeItem(position);
                        }
                    } else {
                        ((TextView) popupView.findViewById(R.id.tvTip)).setText(context.getResources().getString(R.string.quxiaoshoucang));
                        columnItem.isCollect = 1;
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            popupWindow.dismiss();
        }
    }

    public void setCollectListener(SpecialColumnContract.SpecialColumnPresenter listener) {
        this.collectListener = listener;
    }

    public void setAdapter(SpecialColumnNewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Showing the icon attaches a listener that opens the menu in mode 0 for specialType 1 and
     * mode 1 otherwise. Hiding the icon also clears that listener.
     */
    public void setMoreVisible(boolean isShown) {
        if (isShown == true) {
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(columnItem.specialType == 1 ? 0 : 1, moreIcon, false);
                }
            });
        } else {
            moreIcon.setVisibility(View.GONE);
            moreIcon.setOnClickListener(null);
        }
    }
}
