/*
 * Shows a book's interaction counts (the TJ, YP, DS and HB values of an InteractionItem) in a bar
 * of tappable sections, and passes taps to a TextCallback. setBookId reads the cached item from
 * InteractionDao on a pool thread and posts message 1, so refreshViews runs on the UI thread; it
 * also asks BookInteractionApi to load data. setInteractionItem installs a given item, redraws at
 * once and saves it in the background, while setYuepiaoAvailable and setTuijianpiaoAvailable
 * adjust counts locally and mark the item dirty for saveInteractionItem. The view must be inflated
 * first, because onFinishInflate looks up every child view.
 */
package com.jaltelio.QDReader.readerengine.view.interaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.cache.InteractionDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.InteractionItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.widget.textview.BubbleTextView;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.callback.TextCallback;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;

public class QDInteractionBarView extends LinearLayout implements Handler.Callback, View.OnClickListener {

    /**
     * Built with this view as its callback, so messages sent here reach handleMessage.
     */
    protected UiHandler handler = new UiHandler(this);

    /**
     * Set only by setYuepiaoAvailable and setTuijianpiaoAvailable. While it is false,
     * saveInteractionItem writes nothing.
     */
    private boolean dirty;
    private long bookId;
    /**
     * Once true, handleMessage skips the refresh that follows a background cache load.
     */
    private boolean interactionItemSet;

    /**
     * Normal label color from ReaderLayoutConfig, kept so a disabled section can return to it when
     * it is enabled again.
     */
    private int textColor;

    private RelativeLayout tuijianpiaoLayout;
    private RelativeLayout yuepiaoLayout;
    private RelativeLayout dashangLayout;
    private RelativeLayout hongbaoLayout;

    private TextView pinglunText;

    private TextView tuijianpiaoText;
    private TextView tuijianpiaoValueText;

    private TextView yuepiaoText;
    private TextView yuepiaoValueText;

    private TextView dashangText;
    private TextView dashangValueText;

    private TextView hongbaoText;
    private TextView hongbaoValueText;

    private BubbleTextView yuepiaoBubble;
    private BubbleTextView tuijianpiaoBubble;

    /**
     * Current counts and enable flags. It is null until a cache load or setInteractionItem
     * supplies one, so the refresh, color and update methods check it first.
     */
    private InteractionItem interactionItem;

    private TextCallback clickListener;

    public QDInteractionBarView(Context context) {
        super(context);
    }

    public QDInteractionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // Views are looked up before listeners are bound, because bindClickListeners dereferences
        // the layouts that initViews finds.
        initViews();

        bindClickListeners();
    }

    private void initViews(){
        tuijianpiaoLayout = (RelativeLayout)findViewById(ReaderResources.ViewIds.layoutTuijianpiao);
        yuepiaoLayout = (RelativeLayout)findViewById(ReaderResources.ViewIds.layoutYuepiao);
        dashangLayout = (RelativeLayout)findViewById(ReaderResources.ViewIds.layoutDashang);
        hongbaoLayout = (RelativeLayout)findViewById(ReaderResources.ViewIds.layout_hongbao);

        pinglunText = (TextView)findViewById(ReaderResources.ViewIds.txvPinglun);

        tuijianpiaoText = (TextView)findViewById(ReaderResources.ViewIds.txvTuijianpiao);
        tuijianpiaoValueText = (TextView)findViewById(ReaderResources.ViewIds.txvTuijianpiaoValue);

        yuepiaoText = (TextView)findViewById(ReaderResources.ViewIds.txvYuepiao);
        yuepiaoValueText = (TextView)findViewById(ReaderResources.ViewIds.txvYuepiaoValue);

        dashangText = (TextView)findViewById(ReaderResources.ViewIds.txvDashang);
        dashangValueText = (TextView)findViewById(ReaderResources.ViewIds.txvDashangValue);

        hongbaoText = (TextView) findViewById(ReaderResources.ViewIds.tx_hongbao);
        hongbaoValueText = (TextView) findViewById(ReaderResources.ViewIds.tv_hongbao_value);
        TextViewUtil.applyRegularFont(hongbaoValueText);
        hongbaoValueText.setLineSpacing(0, 1);

        yuepiaoBubble = (BubbleTextView)findViewById(ReaderResources.ViewIds.yuepiao_bubble);
        TextViewUtil.applyRegularFont(yuepiaoBubble);

        tuijianpiaoBubble = (BubbleTextView)findViewById(ReaderResources.ViewIds.tuijianpiao_bubble);
        TextViewUtil.applyRegularFont(tuijianpiaoBubble);

        // At inflation time interactionItem is still null, so only the colors are applied here and
        // the enable-state updates inside are skipped.
        applyTextColors();
    }

    // Publications hide the monthly ticket entry; books with a source book always disable it
    private void updateYuepiaoState(boolean enable) {

        if (BookShelfManager.getInstance().isPublication(bookId)) {

            yuepiaoLayout.setVisibility(GONE);

        } else {

            boolean hasSourceBook = BookShelfManager.getInstance().hasSourceBookByQdId(bookId);

            if (hasSourceBook) {
                yuepiaoBubble.setVisibility(GONE);
                enable = false;
                yuepiaoLayout.setEnabled(enable);
            }else{
                yuepiaoLayout.setEnabled(enable);
            }

            // Graying differs by case. With a source book, the value stays visible but takes the
            // gray color. Without one, the value is made invisible while the label turns gray.
            // Re-enabling restores textColor on the label and full alpha on the value.
            if (!enable) {
                int color = ContextCompat.getColor(getContext(), ReaderResources.ColorIds.color_alpha_9b9b9b);
                yuepiaoText.setTextColor(color);
                if (!hasSourceBook) {
                    yuepiaoValueText.setVisibility(INVISIBLE);
                } else {
                    yuepiaoValueText.setTextColor(color);
                }
            }else{

                yuepiaoText.setTextColor(textColor);
                yuepiaoValueText.setVisibility(VISIBLE);
                yuepiaoValueText.setAlpha(1f);
            }
        }
    }

    /**
     * The layout's enabled flag follows the argument. Disabled grays the label and hides the
     * value; enabled restores textColor and shows the value.
     */
    private void updateDashangState(boolean enable) {
        dashangLayout.setEnabled(enable);

        if (!enable) {
            int color = ContextCompat.getColor(getContext(), ReaderResources.ColorIds.color_alpha_9b9b9b);
            dashangText.setTextColor(color);
            dashangValueText.setVisibility(INVISIBLE);
        }else{
            dashangText.setTextColor(textColor);
            dashangValueText.setVisibility(VISIBLE);
        }
    }

    private void updateHongbaoState(boolean enable) {

        hongbaoLayout.setEnabled(enable);
        if(enable){

            hongbaoLayout.setVisibility(GONE);

        }else{
            hongbaoLayout.setVisibility(GONE);
        }
    }



    private void bindClickListeners(){
        tuijianpiaoLayout.setOnClickListener(this);
        yuepiaoLayout.setOnClickListener(this);
        dashangLayout.setOnClickListener(this);
        hongbaoLayout.setOnClickListener(this);

    }

    /**
     * Reads both colors on every call, so refreshTheme can rerun it after a theme change. The
     * state updates at the end gray out disabled sections again, because the lines above have just
     * reset their label colors.
     */
    private void applyTextColors() {
        int infoColor = ReaderLayoutConfig.getInstance().getInfoColor();
        this.textColor = ReaderLayoutConfig.getInstance().getTextColor();

        pinglunText.setTextColor(textColor);
        tuijianpiaoText.setTextColor(textColor);
        yuepiaoText.setTextColor(textColor);
        dashangText.setTextColor(textColor);
        hongbaoText.setTextColor(textColor);

        tuijianpiaoValueText.setTextColor(infoColor);
        yuepiaoValueText.setTextColor(infoColor);
        dashangValueText.setTextColor(infoColor);

        if(interactionItem != null){
            updateYuepiaoState(interactionItem.YPEnable == 1);
            updateDashangState(interactionItem.DSEnable == 1);
        }
    }

    /**
     * Copies interactionItem into every child view and also changes the item: it zeroes HBEnable
     * for series books and caps HB at 99, so a later save stores the changed values.
     */
    private void refreshViews(){

        if(interactionItem != null){

            BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(interactionItem.QDBookId);

            if (bookItem != null) {

                if (bookItem.isSeriesBook()) {
                    interactionItem.HBEnable = 0;
                }
            }

            yuepiaoText.setText(interactionItem.YPType);

            tuijianpiaoValueText.setText(DateFormatUtil.formatLargeCount(interactionItem.TJ));
            yuepiaoValueText.setText(DateFormatUtil.formatLargeCount(interactionItem.YP));
            dashangValueText.setText(DateFormatUtil.formatLargeCount(interactionItem.DS));

            // Example: an HB of 150 is stored and shown as 99. An HB of 0 still sets the text, but
            // the text is hidden.
            if (interactionItem.HB > 99) {
                interactionItem.HB = 99;
            }

            if (interactionItem.HB == 0) {
                hongbaoValueText.setText(String.format(getContext().getString(ReaderResources.ReaderStringRes.hongbao_count),0));
                hongbaoValueText.setVisibility(INVISIBLE);
            }else{
                hongbaoValueText.setText(String.format(getContext().getString(ReaderResources.ReaderStringRes.hongbao_count),interactionItem.HB));
                hongbaoValueText.setVisibility(VISIBLE);

                // An impression is tracked on each refresh with a nonzero HB, so repeated
                // refreshes record it again.
                AutoTracker.trackImpression("QDReaderActivity",String.valueOf(bookId),"1",null,null,"readhongbao",null);
            }



            hongbaoLayout.setVisibility(GONE);

            tuijianpiaoLayout.setVisibility(interactionItem.TJEnable == 0 ? GONE : VISIBLE);

            // The YP bubble appears only when YP is enabled and at least one is available. The TJ
            // bubble depends only on availability.
            yuepiaoBubble.setText(String.valueOf(interactionItem.YPAvailable));
            if(interactionItem.YPEnable == 1 && interactionItem.YPAvailable > 0){
                yuepiaoBubble.setVisibility(VISIBLE);
            }else{
                yuepiaoBubble.setVisibility(GONE);
            }

            tuijianpiaoBubble.setText(String.valueOf(interactionItem.TJAvailable));

            tuijianpiaoBubble.setVisibility(interactionItem.TJAvailable > 0 ? VISIBLE : GONE);

            // The state updates run last so they can override the visibilities set above, for
            // example hiding the YP bubble for a book that has a source book.
            updateYuepiaoState(interactionItem.YPEnable == 1);
            updateDashangState(interactionItem.DSEnable == 1);
            updateHongbaoState(interactionItem.HBEnable == 1);


        }
    }

    /**
     * The id is stored first because updateYuepiaoState, impression tracking and
     * onVisibilityChanged read it. The cached item is adopted only if no item is set yet, and
     * message 1 is posted even when the cache returns nothing.
     */
    public void setBookId(final long bookId){
        this.bookId = bookId;

        ThreadPool.getInstance(0).submit(new Runnable() {

            @Override
            public void run(){
                InteractionItem item = InteractionDao.getInteraction(bookId);

                if(interactionItem == null){
                    interactionItem = item;
                }

                handler.sendEmptyMessage(1);
            }
        });

        BookInteractionApi.loadInteraction(getContext(),bookId);
    }

    /**
     * Null items are ignored. The view is refreshed on the calling thread, then the same item is
     * saved on a pool thread, and failures are only logged.
     */
    public void setInteractionItem(InteractionItem item){
        if(item != null){
            interactionItemSet = true;

            interactionItem = item;
            refreshViews();

            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        InteractionDao.saveInteraction(interactionItem);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            });
        }
    }

    /**
     * Consumed tickets are added to the total. With YPAvailable 5 and a new value of 3, the delta
     * of 2 raises YP by 2. A rise in availability (5 to 7) gives a delta of -2, which max clamps
     * to 0, so YP stays unchanged.
     */
    public void setYuepiaoAvailable(int available){
        if(interactionItem != null){
            dirty = true;

            int oldAvailable = interactionItem.YPAvailable;
            int delta = oldAvailable - available;

            interactionItem.YP += Math.max(delta,0);
            interactionItem.YPAvailable = available;

            refreshViews();
        }
    }

    /**
     * Same rule for TJ: a drop from 4 to 1 available adds 3 to TJ, and any increase adds nothing.
     */
    public void setTuijianpiaoAvailable(int available){
        if(interactionItem != null){
            dirty = true;

            int oldAvailable = interactionItem.TJAvailable;
            int delta = oldAvailable - available;

            interactionItem.TJ += Math.max(delta,0);
            interactionItem.TJAvailable = available;

            refreshViews();
        }
    }

    public void refreshTheme(){
        applyTextColors();
    }

    @Override
    public void onClick(View view) {
        // Nothing happens without a listener. Each matched section sends a short code to the
        // listener, then a tracking event with the book id, or an empty string when no item is
        // loaded.
        if(clickListener != null){

            final int viewId = view.getId();

            IdNamePair pair1 = new IdNamePair(20161017, interactionItem != null ? String.valueOf(interactionItem.QDBookId) : "");
            IdNamePair pair2 = new IdNamePair(20162012, String.valueOf(0));

            if(viewId == ReaderResources.ViewIds.layoutPinglun){
                clickListener.onText("pj");

                UedasUidLoader.track("qd_F30", false, pair1, pair2);

            }else if(viewId == ReaderResources.ViewIds.layoutYuepiao){
                clickListener.onText("yp");

                UedasUidLoader.track("qd_F31", false, pair1, pair2);

            }else if(viewId == ReaderResources.ViewIds.layoutTuijianpiao){
                clickListener.onText("tj");

                UedasUidLoader.track("qd_F32", false, pair1, pair2);

            }else if(viewId == ReaderResources.ViewIds.layoutDashang){
                clickListener.onText("ds");

                UedasUidLoader.track("qd_F33", false, pair1, pair2);

            }else if(viewId == ReaderResources.ViewIds.layout_hongbao){
                clickListener.onText("hb");
                UedasUidLoader.track("qd_F143", false, pair1, pair2);

            }
        }
    }

    public void setInteractionBarClickListener(TextCallback callback){
        clickListener = callback;
    }

    /**
     * Writes on the calling thread, and only after an availability change. dirty is not reset
     * here, so each later call writes again.
     */
    public void saveInteractionItem() {
        if(dirty){
            try {
                InteractionDao.saveInteraction(interactionItem);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Message 1 comes from the cache load in setBookId. Its refresh is skipped once
     * setInteractionItem has supplied an item.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                if(!interactionItemSet){
                    refreshViews();
                }
                break;
        }
        return false;
    }

    /**
     * Whenever the view becomes visible with a positive bookId, setBookId runs again, which
     * rereads the cache and requests data again.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibility == VISIBLE && bookId > 0){
            setBookId(bookId);
        }
    }


}
