/*
 * A vertical paragraph popup: a top arrow, a content container holding the inflated body, and a
 * bottom arrow, with setArrowDirection choosing which arrow is shown. The constructor stores the
 * send and share flags before buildLayout, because bindViews reads them to grey the send text.
 * Taps on the comment-edit and share areas forward bookMark, paraItem and shareAllowed to a
 * MarkEditPopupListener. A tap is ignored until the listener is set, and unset items are passed as
 * null. Night mode is read only while the layout is built; it switches the arrow images and lays a
 * mask over the body.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.view.MarkEditPopup.MarkEditPopupListener;

/**
 * Comment popup view
 */
public class ParaCommentPopup extends LinearLayout implements View.OnClickListener {
    /**
     * Context reference
     */
    protected Context context;

    /**
     * Whether sending is allowed
     */
    private boolean sendAllowed;
    /**
     * Forwarded with both tap actions and used by bindViews in deciding whether to grey the send
     * text.
     */
    private boolean shareAllowed;

    /**
     * Book ID
     */
    protected long qdBookId;

    /**
     * Chapter ID
     */
    protected long chapterId;


    /**
     * Top arrow ImageView
     */
    protected ImageView arrowTop;

    /**
     * Bottom arrow ImageView
     */
    protected ImageView arrowBottom;

    /**
     * Content container (popup body)
     */
    protected RelativeLayout contentContainer;

    /**
     * Passed unchanged to the listener on taps, including null if setBookMarkItem was never
     * called.
     */
    protected QDBookMarkItem bookMark;

    private ParaItem paraItem;
    private MarkEditPopupListener markPopListener;

    private View commentEditLayout;
    private View shareLayout;
    private View dividerLine;

    /**
     * Constructor
     *
     * @param allowed Whether sending is allowed
     * @param shareAllowed Whether sharing is allowed
     */
    public ParaCommentPopup(Context context, boolean allowed, boolean shareAllowed) {
        super(context);
        this.context = context;
        this.sendAllowed = allowed;
        this.shareAllowed = shareAllowed;
        // The flags must be assigned before this call, since buildLayout reaches bindViews, which
        // reads them.
        buildLayout();
    }

    /**
     * Build popup layout
     */
    protected void buildLayout() {
        setOrientation(VERTICAL);
        // Adds 10dp of horizontal padding on each side, so the arrows and body sit inset from the
        // popup edges.
        setPadding(DensityUtil.dip2px(10.0f), 0, DensityUtil.dip2px(10.0f), 0);
        // Inflated without a parent and placed inside contentContainer below, not added to this
        // layout directly.
        View bodyView = LayoutInflater.from(context).inflate(ReaderResources.LayoutIds.v666_chapter_comment_create_pop_view, null);

        arrowTop = new ImageView(context);
        addView(arrowTop);

        contentContainer = new RelativeLayout(context);
        contentContainer.addView(bodyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        arrowBottom = new ImageView(context);
        // Rotating by 180 degrees lets the same triangle image point the opposite way for the
        // bottom arrow.
        arrowBottom.setRotation(180.0f);
        addView(arrowBottom);

        // The body always gets the day background; in night mode addNightMask later covers it.
        bodyView.setBackgroundResource(ReaderResources.DrawableIds.pop_bg_day);

        if (ThemeSettings.getNightMode() == 1) {
            arrowTop.setImageResource(ReaderResources.DrawableIds.pop_night_sanjiao);
            arrowBottom.setImageResource(ReaderResources.DrawableIds.pop_night_sanjiao);
        } else {
            arrowTop.setImageResource(ReaderResources.DrawableIds.pop_day_sanjiao);
            arrowBottom.setImageResource(ReaderResources.DrawableIds.pop_day_sanjiao);
        }


        // Must run after contentContainer exists, because the mask is added to it; being added
        // after the body, it is drawn on top.
        addNightMask();

        // findViewById searches this view's children, so binding works only after the body has
        // been attached above.
        bindViews();
        bindListeners();
    }

    protected void bindViews() {
        commentEditLayout = findViewById(ReaderResources.ViewIds.llChapterCommentEdit);
        shareLayout = findViewById(ReaderResources.ViewIds.llShare);
        dividerLine = findViewById(ReaderResources.ViewIds.ivLine);

        boolean showCommentArea = QDReaderUserSetting.getInstance().getShowChapterComment() == 1;

        // Greys the send text when sending is not allowed, or when the comment area setting is off
        // and sharing is allowed. For example, with sendAllowed true, the setting at 0 and
        // shareAllowed true it is greyed; with the setting at 1 it keeps its colour.
        if (!sendAllowed || (showCommentArea == false && shareAllowed)) {
            TextView textView = (TextView) findViewById(ReaderResources.ViewIds.tvChapterCommentSend);
            textView.setTextColor(ContextCompat.getColor(context, ReaderResources.ColorIds.text_nine_color));
        }
    }

    protected void bindListeners() {
        // Relies on bindViews having found both views; a missing view id would make these calls
        // throw.
        commentEditLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ReaderResources.ViewIds.llChapterCommentEdit) {
            if (markPopListener != null) {
                // The share flag, not the send flag, is passed along with the comment-edit action.
                markPopListener.onParaCommentEdit(bookMark, paraItem, shareAllowed);
            }
        } else if (id == ReaderResources.ViewIds.llShare) {
            if (markPopListener != null) {
                markPopListener.onParaCommentShare(bookMark, paraItem, shareAllowed);
            }
        }
    }

    /**
     * Set arrow direction
     *
     * @param type      1 shows the top arrow, any other value the bottom one
     * @param x         unused
     */
    public void setArrowDirection(int type, int x) {
        // Returns early if the arrows have not been created.
        if (arrowTop == null || arrowBottom == null) {
            return;
        }

        if (type == 1) {
            arrowTop.setVisibility(View.VISIBLE);
            arrowBottom.setVisibility(View.GONE);
        } else {
            arrowTop.setVisibility(View.GONE);
            arrowBottom.setVisibility(View.VISIBLE);
        }
        // Both arrows get fresh wrap-content params centred horizontally, replacing any earlier
        // params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        arrowTop.setLayoutParams(params);
        arrowBottom.setLayoutParams(params);
        invalidate();
    }

    public void setParagraphCommentSendBtn(boolean allowed) {
        if (commentEditLayout != null) {
            // The edit area and its divider are shown or removed together; GONE also frees their
            // space, while the share area is left as it is.
            commentEditLayout.setVisibility(allowed ? View.VISIBLE : View.GONE);
        }
        if (dividerLine != null) {
            dividerLine.setVisibility(allowed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set paragraph item
     *
     * @param paraItem Paragraph item
     */
    public void setParaItem(ParaItem paraItem) {
        this.paraItem = paraItem;
    }

    public void setEditModeMarkPopClickListener(MarkEditPopupListener listener) {
        this.markPopListener = listener;
    }

    /**
     * Add night mode mask
     */
    private void addNightMask() {
        if (ThemeSettings.getNightMode() == 1) {
            View maskView = new View(context);
            maskView.setBackgroundResource(ReaderResources.DrawableIds.pop_bg_night_mask);
            // MATCH_PARENT makes the mask cover the whole container, including the body.
            contentContainer.addView(maskView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Get popup container layout
     *
     * @return Container layout
     */
    public View getContentLayout() {
        return contentContainer;
    }

    public void setQDBookId(long id) {
        this.qdBookId = id;
    }

    public void setChapterId(long id) {
        this.chapterId = id;
    }

    /**
     * Set bookmark item
     */
    public void setBookMarkItem(QDBookMarkItem bookMarkItem) {
        // Stored as given and forwarded by onClick to the listener.
        this.bookMark = bookMarkItem;
    }
}
