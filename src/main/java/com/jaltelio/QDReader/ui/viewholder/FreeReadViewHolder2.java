/*
 * Binds one book cell of a free-read grid. It sizes the cover from the screen width and column
 * count, then fills the cover, name and expiry tag. It also sets up a get button whose look
 * depends on the shared ticket count and the book's AcceptStatus. Tapping the cell tracks a hit
 * and opens the book detail screen. Tapping the button inside a FreeReadListActivity either shows
 * that activity's reward dialog or posts an accept request; on success the book is shelved, the
 * count and status are updated and the button redrawn, and a -1010 result offers a second request
 * through a dialog.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.FreeReadAdapter2.OnTicketClickListener;
import com.jaltelio.QDReader.ui.activity.FreeReadListActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import org.json.JSONObject;

public class FreeReadViewHolder2 extends BaseViewHolder
{

    ImageView coverView;
    TextView tagView;
    TextView bookNameView;
    TextView getView;

    /**
     * List-level state shared with the adapter. Its FreeReadTicketNum decides whether the button
     * is disabled, and it is overwritten after a successful accept, so other cells see the new
     * count once they are redrawn.
     */
    private FreeReadBookList freeReadList;
    protected BookStoreItem bookItem;
    Context context;
    OnTicketClickListener listener;

    private int coverWidth;

    private int coverHeight;

    public FreeReadViewHolder2(View rootView,int columnNum)
    {
        super(rootView);
        context = rootView.getContext();
        coverView = (ImageView)rootView.findViewById(R.id.iv_pic);
        tagView = (TextView)rootView.findViewById(R.id.tv_tag);
        bookNameView = (TextView)rootView.findViewById(R.id.tv_book_name);
        getView = (TextView)rootView.findViewById(R.id.tv_get);

        // Takes the screen width, removes one length_16 gap per column plus one, and splits the
        // rest evenly. For example, a 1080 px screen with 3 columns and a 48 px gap gives (1080 -
        // 4*48)/3 = 296 px. Integer division drops any remainder.
        coverWidth = (ScreenUtil.getScreenWidth() - (columnNum + 1) * rootView.getContext().getResources().getDimensionPixelSize(R.dimen.length_16)) / columnNum;
        // The height keeps a 3:4 width-to-height ratio, so a 296 px width gives 1184/3, truncated
        // to 394 px.
        coverHeight = 4 * coverWidth / 3;

        // The sizes are written into the existing layout params without calling setLayoutParams,
        // so they only take effect when the view is laid out.
        coverView.getLayoutParams().width = coverWidth;
        coverView.getLayoutParams().height = coverHeight;

    }

    /**
     * Must run before any click, because updateGetButton and both click handlers read the
     * freeReadList, bookItem and listener stored here. bookItem must be non-null, since its fields
     * are read at once.
     */
    public void bind(final FreeReadBookList freeReadList, final BookStoreItem bookItem, OnTicketClickListener listener){
        this.freeReadList = freeReadList;
        this.bookItem = bookItem;
        this.listener = listener;

        GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK,this.bookItem.BookId, coverView, R.drawable.defaultcover,R.drawable.defaultcover,2);
        bookNameView.setText(FormatUtils.isBlank(this.bookItem.BookName) ? "" : this.bookItem.BookName);
        if(!FormatUtils.isBlank(this.bookItem.ExpirationText)){
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(this.bookItem.ExpirationText);
        }else{
            tagView.setVisibility(View.GONE);
        }
        // Runs after the fields are assigned, because the button state depends on both
        // freeReadList and bookItem.
        updateGetButton();
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks the tracking event from the SettingSiteTypeId setting. "0", which is also
                // the default when unset, picks the boy event and any other number picks the girl
                // event. A non-numeric value would make Integer.valueOf throw.
                if(Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) == 0) {
                    UedasUidLoader.track("qd_B_cdfl_boy_bookhit", false, new IdNamePair(20161017, String.valueOf(bookItem.BookId)));
                }else{
                    UedasUidLoader.track("qd_B_cdfl_girl_bookhit", false, new IdNamePair(20161017, String.valueOf(bookItem.BookId)));
                }
                AppConfigHolder.getInstance().setToken(context.getResources().getString(R.string.chang_du_fu_li));
                Intent intent = new Intent();
                intent.setClass(context, QDBookDetailActivity.class);
                intent.putExtra("ShowBookDetailItem",new ShowBookDetailItem(bookItem));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Redraws the button from the current state and reattaches its click handler; it is called
     * from bind and again after a successful accept. The first branch wins for a logged-in user
     * with a count of 0, whatever the AcceptStatus.
     */
    private void updateGetButton(){
        if(freeReadList != null && freeReadList.FreeReadTicketNum == 0 && QDUserManager.getInstance().isLogin()){//长读点数为0,不能领取
            getView.setEnabled(false);
            getView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_free_read));
            getView.setText(context.getResources().getString(R.string.duihuan));
            getView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other views using the same drawable. 127 is about half opacity.
            getView.getBackground().mutate().setAlpha(127);
        }else{
            // Status 1 and any unlisted status give an enabled, opaque button. Status 2 gives a
            // disabled button with another background, text and color. Status 0 gives a disabled,
            // half-transparent button.
            if(bookItem.AcceptStatus == 1){//可领取
                getView.setEnabled(true);
                getView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_free_read));
                getView.setText(context.getResources().getString(R.string.duihuan));
                getView.setTextColor(ContextCompat.getColor(context, R.color.white));
                getView.getBackground().mutate().setAlpha(255);
            }else if(bookItem.AcceptStatus == 2){//已领取
                getView.setEnabled(false);
                getView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_free_read_enable));
                getView.setText(context.getResources().getString(R.string.yiduihuan));
                getView.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
                getView.getBackground().mutate().setAlpha(255);
            }else if(bookItem.AcceptStatus == 0){
                getView.setEnabled(false);
                getView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_free_read));
                getView.setText(context.getResources().getString(R.string.duihuan));
                getView.setTextColor(ContextCompat.getColor(context, R.color.white));
                getView.getBackground().mutate().setAlpha(127);
            }else{
                getView.setEnabled(true);
                getView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_free_read));
                getView.setText(context.getResources().getString(R.string.duihuan));
                getView.setTextColor(ContextCompat.getColor(context, R.color.white));
                getView.getBackground().mutate().setAlpha(255);
            }
        }

        getView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks do nothing unless the holder's context is a FreeReadListActivity. When
                // that activity's isRefreshing() is false, its reward dialog is shown instead of a
                // request. Otherwise the value from onNoticeClick() is sent as sId with the
                // limit-free check on.
                if(context instanceof FreeReadListActivity) {
                    if (!((FreeReadListActivity) context).isRefreshing()) {
                        ((FreeReadListActivity) context).showRewardDialog();
                        return;
                    }
                    requestFreeRead(((FreeReadListActivity) context).onNoticeClick(), bookItem, true);
                }
            }
        });

    }

    /**
     * Adds the book to the shelf on pool 0, so the storage work runs off the calling thread; the
     * method returns before the add finishes.
     */
    public void saveBookItem(final BookStoreItem bookStoreItem)
    {
        ThreadPool.getInstance(0).submit(new Runnable()
        {
            @Override
            public void run()
            {
                BookShelfManager.getInstance().addBook(bookStoreItem.changeToBookItem(), false);
            }
        });
    }

    /**
     * Posts sId and bookId to the accept URL, tagging the request with context.toString(). isFree
     * adds isCheckLimitFree=1. The retry from showGetDialog passes false, so that field is left
     * out and a second -1010 does not reopen the dialog.
     */
    private void requestFreeRead(final int sId, final BookStoreItem bookItem, final boolean isFree){
       QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();

        ContentValues values = new ContentValues();
        values.put("sId", sId);
        values.put("bookId", bookItem.BookId);
        if(isFree)
            values.put("isCheckLimitFree", "1");
        httpClient.enqueuePost(context.toString(), Urls.getDoFreeReadAcceptUrl(), values, new ResponseListener()
        {
            @Override
            public void onFailure(QDHttpResp errorResp)
            {
                QDToast.show(context,errorResp.getErrorMessage(),false);
            }

            @Override
            public void onSuccess(QDHttpResp response)
            {
                JSONObject jsonObject = response.toJson();
                if(jsonObject != null){
                    // A missing Result reads as -1 and falls through to the message toast. A null
                    // JSON body produces no feedback at all.
                    if(jsonObject.optInt("Result",-1) == 0){
                        saveBookItem(bookItem);
                        QDToast.show(context, R.string.get_free_success, true);
                        JSONObject data = jsonObject.optJSONObject("Data");
                        if(data != null){
                            // optInt returns 0 when the field is absent. So a Data object without
                            // FreeReadTicketNum sets the shared count to 0, which disables the
                            // button for a logged-in user on the redraw.
                            int FreeReadTicketNum = data.optInt("FreeReadTicketNum");
                            freeReadList.FreeReadTicketNum = FreeReadTicketNum;
                        }
                        // Marks the item as accepted locally, so the redraw shows the accepted
                        // state without reloading the list.
                        bookItem.AcceptStatus = 2;
                        updateGetButton();
                        if(listener != null)
                            listener.onTicketClick();
                    }else if(jsonObject.optInt("Result",-1) == -1010){
                        if(isFree)
                            showGetDialog(sId,bookItem,jsonObject.optString("Message"));
                    }else{
                        QDToast.show(context,jsonObject.optString("Message"),false);
                    }
                }
            }
        });
    }

    /**
     * Shows the server message with a lingqu button that repeats the request for the same sId and
     * book without the limit-free check. Cancel only closes the dialog.
     */
    private void showGetDialog(final int sId, final BookStoreItem bookItem, String message){
        new DialogHelper(context).setDesc(message).setPositiveButton(context.getResources().getString(R.string.lingqu), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                requestFreeRead(sId, bookItem, false);
            }
        }).setNegativeButton(context.getResources().getString(R.string.quxiao),null).showCentered();
    }

}
