/*
 * Renders a conversation in a RecyclerView with four row layouts: incoming text, outgoing,
 * incoming with an image, and incoming with a list of books. getContentItemViewType picks the
 * layout from the sender fields and FormatType, and onCreateContentItemViewHolder inflates the
 * matching holder. onBindContentItemViewHolder then dispatches to one bind method per holder
 * class. Time labels share the timeSegments list: buildTimeSegments seeds it from the messages,
 * and every bind calls showTimeLabel. showTimeLabel hides a label that falls inside an existing
 * five-minute window and appends a new window when a time lies outside all of them. Taps go back
 * to the owning MsgActivity for URLs and resending, while book entries open a detail screen.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.activity.BookViewTag;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MsgActivity;
import com.jaltelio.QDReader.util.ChineseConverter;

import java.util.ArrayList;
import java.util.Map;

public class MessageListAdapter extends BaseRecyclerAdapter {

    /**
     * The constructor's context, cast. Row taps call its handleUrl and submitMessage, so the
     * adapter only works when hosted by a MsgActivity; any other context fails the cast in the
     * constructor.
     */
    private MsgActivity activity;
    Integer stateFlag = 0;
    String emptyHint = "";
    String placeholderText = "";
    String fallbackText = "";
    /**
     * One avatar URL for every incoming row. While it is null or empty, incoming binds leave the
     * head image as it was.
     */
    private String avatarUrl;
    private ArrayList<Message> messages = new ArrayList<Message>();
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Time windows shared by buildTimeSegments and showTimeLabel. showTimeLabel appends to this
     * list during binding, so which labels show depends on the order in which rows are bound as
     * well as on the message times.
     */
    private ArrayList<TimeSegment> timeSegments = new ArrayList<TimeSegment>();

    Context context;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it are what
     * getContentItemCount and getMessage see.
     */
    public MessageListAdapter(Context context, ArrayList<Message> lists) {
        super(context);
        this.context = context;
        activity = (MsgActivity) context;
        messages = lists;
    }

    /**
     * Only read during binding, so rows already on screen keep their old avatar until they are
     * bound again.
     */
    public void setAvatarUrl(String url)
    {
        this.avatarUrl = url;
    }

    /**
     * buildTimeSegments leaves the windows untouched when there are no messages, so this call is
     * what resets them in that case.
     */
    public void clearTimeSegments() {
        timeSegments.clear();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes whenever rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public int getContentItemViewType(int position)
    {
        // The returned types match onCreateContentItemViewHolder: 0 is incoming text, 1 is
        // outgoing, 2 is image and 3 is book list. A message counts as incoming only when
        // SenderFrom is 0 and FromUserId differs from Userid. For example, SenderFrom 0 with
        // FromUserId equal to Userid returns 1.
        Message message = messages.get(position);
        // Without a break, any FormatType other than 1 or 3 falls through and keeps viewType 0,
        // the plain incoming row.
        if ((message.SenderFrom == 0) && (message.FromUserId != message.Userid)) {
            int viewType = 0;
            switch (message.FormatType)
            {
                case 1:
                    viewType = 2;
                    break;
                case 3:
                    viewType = 3;
            }
            return viewType;
        }
        return 1;
    }

    /**
     * Build the segment of the time.
     */
    public void buildTimeSegments() {
        // The clear sits inside this check, so an empty message list keeps whatever windows
        // already exist.
        if (messages.size() > 0) {
            timeSegments.clear();
            // lastTime holds the start of the current window, and 0 means none yet. A message
            // whose Time is 0 leaves it at 0, so the next message also opens a window.
            long lastTime = 0;
            // Gaps are measured from the window's start, not from the previous message. Times
            // 1,000,000, 1,180,000 and 1,360,000 open windows at 1,000,000 and 1,360,000, because
            // 1,180,000 is not past 1,300,000 but 1,360,000 is.
            for (Message message : messages) {
                if (lastTime == 0) {
                    // Add the first one.
                    timeSegments.add(new TimeSegment(message.Time));
                    lastTime = message.Time;
                    continue;
                }

                // A new segment starts five minutes after the last one.
                if (message.Time > lastTime + 300000L) {
                    // To show the time
                    timeSegments.add(new TimeSegment(message.Time));
                    lastTime = message.Time;
                }
            }
        }
    }

    /**
     * Decides whether a row shows its time, updating the shared windows as it goes. With a window
     * starting at 1,000,000, a message at 1,120,000 falls inside it and its label is hidden. One
     * at exactly 1,000,000 is shown and adds nothing. One at 1,400,000 lies outside every window,
     * so it is shown and a window starting there is appended, which then hides later-bound times
     * up to 1,700,000.
     */
    private void showTimeLabel(TextView view, long time) {

        boolean isHide = false;
        boolean needAddIntoSegment = true;
        // needAddIntoSegment turns false only on an exact start match found before the loop
        // breaks. A start time is never inside its own window, because contains excludes both
        // ends.
        for (TimeSegment timeSegment : timeSegments) {
            if (time == timeSegment.startTime) {
                needAddIntoSegment = false;
            }
            if (timeSegment.contains(time)) {
                isHide = true;
                break;
            }
        }

        if (isHide) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (needAddIntoSegment) {
                timeSegments.add(new TimeSegment(time));
            }
            view.setText(DateFormatUtil.formatRelativeDate(time));
        }
    }

    private void bindInMessage(RecyclerView.ViewHolder holder,
                               final Message message, int position) {
        InMessageViewHolder inMessageViewHolder = (InMessageViewHolder) holder;
        // Only the last row gets 20dp of bottom padding. The else branch resets it to 0 because
        // holders are reused across positions.
        if (position == (getContentItemCount() - 1)) {
            inMessageViewHolder.allLayout.setPadding(
                    inMessageViewHolder.allLayout.getPaddingLeft(),
                    inMessageViewHolder.allLayout.getPaddingTop(),
                    inMessageViewHolder.allLayout.getPaddingRight(),
                    DensityUtil.dpToPx(20));
        } else {
            inMessageViewHolder.allLayout.setPadding(
                    inMessageViewHolder.allLayout.getPaddingLeft(),
                    inMessageViewHolder.allLayout.getPaddingTop(),
                    inMessageViewHolder.allLayout.getPaddingRight(),
                    0);
        }
        // A title of literally "null", in any case, is treated as absent. The view is shown when a
        // title is present and hidden otherwise.
        if (!"null".equalsIgnoreCase(message.MessageTitle) && !"".equalsIgnoreCase(message.MessageTitle)) {
            inMessageViewHolder.titleView.setText(message.MessageTitle);
            inMessageViewHolder.titleView.setVisibility(View.VISIBLE);
        } else
            inMessageViewHolder.titleView.setVisibility(View.GONE);

        inMessageViewHolder.bodyView.setText(ChineseConverter.getInstance().convert(message.showBody));

        showTimeLabel(inMessageViewHolder.timeView, message.Time);

        // The top margin reads the result of the showTimeLabel call just above, so that call must
        // come first. The margin is 7dp under a visible time label and 14dp when the label is
        // hidden.
        if (inMessageViewHolder.timeView.getVisibility() == View.VISIBLE) {
            itemLayoutParams = (RelativeLayout.LayoutParams) inMessageViewHolder.textLayout.getLayoutParams();
            itemLayoutParams.topMargin = (int) DensityUtil.dpToPx(7);
            inMessageViewHolder.textLayout.setLayoutParams(itemLayoutParams);
        } else {
            itemLayoutParams = (RelativeLayout.LayoutParams) inMessageViewHolder.textLayout.getLayoutParams();
            itemLayoutParams.topMargin = (int) DensityUtil.dpToPx(14);
            inMessageViewHolder.textLayout.setLayoutParams(itemLayoutParams);
        }

        if (avatarUrl != null && (avatarUrl.length() > 0)) {
            // For these two sender ids, a bundled icon replaces avatarUrl when
            // AppConfig.isCpsChannel() is true. Every other case loads avatarUrl.
            if ((message.FromUserId == 33597L)
                    || (message.FromUserId == 215147885L)) {
                if (AppConfig.isCpsChannel())
                    inMessageViewHolder.headView.setImageResource(R.drawable.icon_msg_cps);
                else {
                    GlideLoaderUtil.loadDefault(inMessageViewHolder.headView, avatarUrl);
                }
            } else {
                GlideLoaderUtil.loadDefault(inMessageViewHolder.headView, avatarUrl);
            }
        }

        boolean showAD = false;
        long now = System.currentTimeMillis();
        // The ad window is inclusive at both ends. An ADText that FormatUtils.isBlank rejects
        // hides the ad even inside the window.
        if (now >= message.ADBeginTime && now <= message.ADEndTime && !FormatUtils.isBlank(message.ADText)) {
            showAD = true;
        }

        if (showAD) {
            // The message travels as the view's tag and is read back in onClick, so the listener
            // acts on the message the view was last bound to.
            inMessageViewHolder.adTextView.setTag(message);
            inMessageViewHolder.adTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Message message = (Message) v.getTag();
                        DeepLinkRouter.updateConfig(context, Uri.parse(message.ADUrl));
                        UedasUidLoader.track("qd_D105", false,
                                new IdNamePair(20161022,
                                        String.valueOf(message.ADUrl)));

                    } catch (Exception e) {
                        // Any exception from parsing ADUrl, routing or tracking is logged, so a
                        // bad URL leaves the tap doing nothing instead of crashing.
                        Logger.exception(e);
                    }
                }
            });
            inMessageViewHolder.adLayout.setVisibility(View.VISIBLE);
            inMessageViewHolder.adTextView.setText(message.ADText);
        } else {
            // Clearing the text as well as hiding the layout keeps a reused row from carrying over
            // the previous message's ad.
            inMessageViewHolder.adTextView.setText("");
            inMessageViewHolder.adLayout.setVisibility(View.GONE);
        }

        // An ActionUrl counts only when it is non-null, non-empty and not the string "null",
        // compared case-sensitively here, unlike the title check. The body then gets a 100dp
        // minimum width, which the else branch resets to 0 for reused rows.
        if ((message.ActionUrl != null)
                && (message.ActionUrl.length() > 0)
                && !"null".equals(message.ActionUrl)) {
            if ((message.ActionText != null)
                    && !"null".equals(message.ActionText)
                    && !"".equals(message.ActionText))
                inMessageViewHolder.moreTextView.setText(message.ActionText);
            inMessageViewHolder.moreLayout.setVisibility(View.VISIBLE);
            inMessageViewHolder.bodyView.setMinWidth((int) DensityUtil.dpToPx(100));
        } else {
            inMessageViewHolder.moreLayout.setVisibility(View.GONE);
            inMessageViewHolder.bodyView.setMinWidth(0);
        }

        final boolean specialCaptured;
        // Messages with either of these two TypeIds never reach handleUrl from the text tap below.
        if (message.TypeId == 25769803777L || message.TypeId == 25769803784L) {
            specialCaptured = true;
        } else {
            specialCaptured = false;
        }
        inMessageViewHolder.moreTextView.setVisibility(View.GONE);
        inMessageViewHolder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ActionUrl goes to activity.handleUrl only when its query has no non-empty
                    // openHongbaoId (falling back to hongBaoId when that key is missing) and the
                    // type is not one of the two above. A query with hongBaoId=5 stops here, while
                    // one with neither key is handled. An empty openHongbaoId counts as absent
                    // without looking up hongBaoId.
                    Map<String, String> params = UrlUtils.parseQuery(message.ActionUrl);
                    String openHongbaoId = params.get("openHongbaoId");
                    if (openHongbaoId == null)
                        openHongbaoId = params.get("hongBaoId");
                    if ((openHongbaoId == null || TextUtils.isEmpty(openHongbaoId)) && !specialCaptured)
                        activity.handleUrl(message.ActionUrl, message, false);
                } catch (Exception exception) {
                    Logger.exception(exception);
                }
            }
        });
    }

    private void bindImageMessage(final RecyclerView.ViewHolder holder,
                                  final Message message) {
        ImageMessageViewHolder imageMessageViewHolder = (ImageMessageViewHolder) holder;
        // The image view is collapsed to zero height and hidden first, so a reused row starts
        // empty before the FormatType and bodyImg check.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageMessageViewHolder.imageView.getLayoutParams();
        layoutParams.height = 0;
        imageMessageViewHolder.imageView.setLayoutParams(layoutParams);
        imageMessageViewHolder.imageView.setVisibility(View.GONE);

        // Only FormatType 1 with a non-null bodyImg shows the picture. The loader is given 0 for
        // both of its extra drawable arguments.
        if ((message.FormatType != 1) || (message.bodyImg == null)) {
            imageMessageViewHolder.imageView.setVisibility(View.GONE);
        } else {
            GlideLoaderUtil.loadWithPlaceholder(imageMessageViewHolder.imageView, message.bodyImg,
                    0, 0);
            imageMessageViewHolder.imageView.setVisibility(View.VISIBLE);
        }
        if (!"null".equalsIgnoreCase(message.MessageTitle) && !"".equalsIgnoreCase(message.MessageTitle)) {
            imageMessageViewHolder.titleView.setText(message.MessageTitle);
            imageMessageViewHolder.titleView.setVisibility(View.VISIBLE);
        } else
            imageMessageViewHolder.titleView.setVisibility(View.GONE);
        imageMessageViewHolder.bodyView.setRichText(ChineseConverter.getInstance().convert(message.showBody), true);

        showTimeLabel(imageMessageViewHolder.timeView, message.Time);

        if (avatarUrl != null && (avatarUrl.length() > 0)) {
            // Same avatar rule as the text row, written with the condition inverted: the bundled
            // icon is used only for the two listed senders when AppConfig.isCpsChannel() is true.
            if ((message.FromUserId != 33597L) && (message.FromUserId != 215147885L))
                GlideLoaderUtil.loadDefault(imageMessageViewHolder.headView, avatarUrl);
            else if (AppConfig.isCpsChannel())
                imageMessageViewHolder.headView.setImageResource(R.drawable.icon_msg_cps);
            else
                GlideLoaderUtil.loadDefault(imageMessageViewHolder.headView, avatarUrl);
        }
        if ((message.ActionUrl != null)
                && (message.ActionUrl.length() > 0)
                && !"null".equals(message.ActionUrl)) {
            if ((message.ActionText != null)
                    && !"null".equals(message.ActionText)
                    && !"".equals(message.ActionText))
                imageMessageViewHolder.moreTextView.setText(message.ActionText);
            imageMessageViewHolder.moreLayout.setVisibility(View.VISIBLE);
        } else {
            imageMessageViewHolder.moreLayout.setVisibility(View.GONE);
        }
        // Unlike the text row, this tap passes ActionUrl straight to handleUrl, with no
        // query-parameter or TypeId check.
        imageMessageViewHolder.textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.handleUrl(message.ActionUrl,
                        message, false);
            }
        });
    }

    private void bindInBookMessage(final RecyclerView.ViewHolder holder,
                                   final Message message, int position) {
        BookListViewHolder bookListViewHolder = (BookListViewHolder) holder;
        showTimeLabel(bookListViewHolder.timeView, message.Time);
        if (avatarUrl != null && (avatarUrl.length() > 0)) {
            if ((message.FromUserId == 33597L)
                    || (message.FromUserId == 215147885L)) {
                if (AppConfig.isCpsChannel())
                    bookListViewHolder.headView.setImageResource(R.drawable.icon_msg_cps);
                else {
                    GlideLoaderUtil.loadDefault(bookListViewHolder.headView, avatarUrl);
                }
            } else {
                GlideLoaderUtil.loadDefault(bookListViewHolder.headView, avatarUrl);
            }
        }
        if (!"null".equalsIgnoreCase(message.MessageTitle) && !"".equalsIgnoreCase(message.MessageTitle)) {
            bookListViewHolder.titleView.setText(message.MessageTitle);
            bookListViewHolder.titleView.setVisibility(View.VISIBLE);
        } else
            bookListViewHolder.titleView.setVisibility(View.GONE);
        bookListViewHolder.bodyView.setText(message.showBody);
        if ((message.ActionUrl != null)
                && (message.ActionUrl.length() > 0)
                && !"null".equals(message.ActionUrl)) {
            if ((message.ActionText != null)
                    && !"null".equals(message.ActionText)
                    && !"".equals(message.ActionText))
                bookListViewHolder.moreTextView.setText(message.ActionText);
            bookListViewHolder.moreLayout.setVisibility(View.GONE);
        } else {
            bookListViewHolder.moreLayout.setVisibility(View.GONE);
        }
        // Old book views are removed first, since a reused holder still contains the previous
        // message's books. Each book then gets a newly inflated view and its own click listener.
        bookListViewHolder.bookListLayout.removeAllViews();
        for (Message.Book book : message.bookList) {
            View layout = createBookView(book);
            bookListViewHolder.bookListLayout.addView(layout);
            setBookClickListener(layout, book.mBookId);
        }
        bookListViewHolder.textLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.handleUrl(message.ActionUrl,
                        message, false);

            }
        });

    }

    private void bindOutMessage(final RecyclerView.ViewHolder holder,
                                final Message message) {
        OutMessageViewHolder outMessageViewHolder = (OutMessageViewHolder) holder;
        outMessageViewHolder.bodyView.setRichText(ChineseConverter.getInstance().convert(message.MessageBody), true);
        // State 0 with showingProgressbar shows the spinner, and State 0 without it shows the
        // failure icon. Any other State shows neither. INVISIBLE rather than GONE keeps their
        // space, so the bubble does not shift between states.
        if (message.State == 0 && message.showingProgressbar)
            outMessageViewHolder.sendingProgress.setVisibility(View.VISIBLE);
        else
            outMessageViewHolder.sendingProgress.setVisibility(View.INVISIBLE);

        if ((message.State == 0) && !message.showingProgressbar)
            outMessageViewHolder.sendFailView.setVisibility(View.VISIBLE);
        else
            outMessageViewHolder.sendFailView.setVisibility(View.INVISIBLE);

        outMessageViewHolder.bodyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a failed message reacts to a tap. It is resent through the activity, and
                // then every row is redrawn so the new state can show.
                if ((message.State == 0) && !message.showingProgressbar) {
                    activity.submitMessage(message);
                    notifyDataSetChanged();
                }
            }

        });

        outMessageViewHolder.textLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The outgoing head is the signed-in user's icon from QDUserManager, not avatarUrl, with
        // user_default in both fallback slots.
        GlideLoaderUtil.loadWithPlaceholder(outMessageViewHolder.headView, QDUserManager.getInstance().getUserHeadIcon(), R.drawable.user_default, R.drawable.user_default);
        showTimeLabel(outMessageViewHolder.timeView, message.Time);
    }

    /**
     * Builds one standalone book entry for a book-list row; the caller adds it to the layout. The
     * BookItemHolder tag set first is replaced by a BookViewTag holding the cover view and book
     * id, which setBookClickListener casts back.
     */
    public View createBookView(Message.Book book) {
        BookItemHolder itemHolder = new BookItemHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(
                R.layout.message_in_and_book_item, null);
        itemHolder.bookTextView = (TextView) view
                .findViewById(R.id.textview_in_and_book_view);
        itemHolder.coverView = (ImageView) view
                .findViewById(R.id.image_book_icon_new);
        itemHolder.nameView = (TextView) view
                .findViewById(R.id.text_book_name);
        itemHolder.authorView = (TextView) view
                .findViewById(R.id.text_book_author);
        itemHolder.introView = (TextView) view
                .findViewById(R.id.text_book_introduction);
        view.setTag(itemHolder);

        itemHolder.nameView.setText(book.mName);
        itemHolder.authorView.setText(book.mAuthor);
        itemHolder.introView.setText(book.mIntroduction);
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, book.mBookId, itemHolder.coverView, R.drawable.defaultcover, R.drawable.defaultcover);
        view.setTag(new BookViewTag(itemHolder.coverView, book.mBookId));

        return view;
    }

    /**
     * The view's tag must be a BookViewTag, as createBookView leaves it, and the adapter's context
     * must be a BaseActivity. A tap sets the token string, then opens the book's detail from its
     * cover image.
     */
    public void setBookClickListener(final View view, final long mBookId) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                BookViewTag tag = (BookViewTag) view1.getTag();
                AppConfigHolder.getInstance().setToken("消息");
                ShowBookDetailItem item = new ShowBookDetailItem(mBookId);
                ((BaseActivity) MessageListAdapter.this.context).openBookDetailFromImage(
                        tag.getImageView(), null, item
                );
            }
        });
    }

    /**
     * No header or footer rows. The matching create methods return null and the bind methods do
     * nothing.
     */
    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getFooterItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return messages.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Any viewType outside 0 to 3 returns null. getContentItemViewType only produces these
        // four values.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view1 = inflater.inflate(R.layout.item_message_item_in, parent, false);
                viewHolder = new InMessageViewHolder(view1);
                break;
            case 1:
                View view2 = inflater.inflate(R.layout.item_message_item_out, parent, false);
                viewHolder = new OutMessageViewHolder(view2);
                break;
            case 2:
                View view3 = inflater.inflate(R.layout.message_item_in_img, parent, false);
                viewHolder = new ImageMessageViewHolder(view3);
                break;
            case 3:
                View view4 = inflater.inflate(R.layout.message_item_in_and_book, parent, false);
                viewHolder = new BookListViewHolder(view4);
                break;
        }
        return viewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, which matches the view type chosen for this position.
        Message message = getMessage(position);
        if (message != null) {
            if (holder instanceof InMessageViewHolder) {
                bindInMessage(holder, message, position);
            } else if (holder instanceof OutMessageViewHolder) {
                bindOutMessage(holder, message);
            } else if (holder instanceof ImageMessageViewHolder) {
                bindImageMessage(holder, message);
            } else if (holder instanceof BookListViewHolder) {
                bindInBookMessage(holder, message, position);
            }
        }

    }

    public Message getMessage(int index) {
        // Guards only a null list. An index outside the list still throws from ArrayList.get.
        return messages == null ? null : messages.get(index);
    }


    /**
     * Holder for view type 0, with each field looked up once from item_message_item_in.
     */
    class InMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout allLayout, moreLayout;
        RelativeLayout textLayout;
        RelativeLayout adLayout;
        TextView timeView;
        ImageView headView;
        TextView titleView;
        TextView moreTextView, adTextView;
        MessageTextView bodyView;

        public InMessageViewHolder(View view1) {
            super(view1);
            headView = (ImageView) view1.findViewById(R.id.message_item_head);
            timeView = (TextView) view1.findViewById(R.id.message_item_time);
            titleView = (TextView) view1.findViewById(R.id.message_item_title);
            bodyView = (MessageTextView) view1.findViewById(R.id.message_item_text);
            moreTextView = (TextView) view1.findViewById(R.id.message_item_more);
            moreLayout = (RelativeLayout) view1.findViewById(R.id.layout_message_more);
            textLayout = (RelativeLayout) view1.findViewById(R.id.message_item_text_lay);
            allLayout = (RelativeLayout) view1.findViewById(R.id.all_layout);
            adLayout = (RelativeLayout) view1.findViewById(R.id.layout_advertisement);
            adTextView = (TextView) view1.findViewById(R.id.advertisement);
        }
    }

    /**
     * Holder for view type 1. Its body view routes links, numbers and actions through
     * linkListener.
     */
    class OutMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout textLayout;
        TextView timeView;
        ImageView headView;
        MessageTextView bodyView;
        ProgressBar sendingProgress;
        ImageView sendFailView;

        public OutMessageViewHolder(View view1) {
            super(view1);
            bodyView = (MessageTextView) view1.findViewById(R.id.message_item_text);
            bodyView.setListener(linkListener);
            sendingProgress = (ProgressBar) view1.findViewById(R.id.message_item_sending);
            headView = (ImageView) view1.findViewById(R.id.message_item_head);
            sendFailView = (ImageView) view1.findViewById(R.id.message_item_sendfail);
            timeView = (TextView) view1.findViewById(R.id.message_item_time);
            textLayout = (RelativeLayout) view1.findViewById(R.id.message_item_text_lay);
        }
    }

    /**
     * Holder for view type 3. bookListLayout receives one view per book at bind time.
     */
    class BookListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout moreLayout;
        View textLayout;
        LinearLayout bookListLayout;
        TextView timeView, moreTextView;
        ImageView headView;
        TextView titleView;
        TextView bodyView;

        public BookListViewHolder(View view1) {
            super(view1);
            timeView = (TextView) view1.findViewById(R.id.message_item_time);
            headView = (ImageView) view1.findViewById(R.id.message_item_head);
            titleView = (TextView) view1.findViewById(R.id.message_item_title);
            bodyView = (TextView) view1.findViewById(R.id.message_item_text);
            bookListLayout = (LinearLayout) view1.findViewById(R.id.message_item_list_book_new);
            moreLayout = (RelativeLayout) view1.findViewById(R.id.layout_message_more);
            moreTextView = (TextView) view1.findViewById(R.id.message_item_more);
            textLayout = view1.findViewById(R.id.message_item_text_lay);
        }
    }

    /**
     * Holder for view type 2, with the same linkListener on its body.
     */
    class ImageMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView headView, imageView;
        TextView timeView;
        TextView titleView;
        MessageTextView bodyView;
        RelativeLayout textLayout, moreLayout;
        TextView moreTextView;

        public ImageMessageViewHolder(View view1) {
            super(view1);
            headView = (ImageView) view1.findViewById(R.id.message_item_head);
            timeView = (TextView) view1.findViewById(R.id.message_item_time);
            titleView = (TextView) view1.findViewById(R.id.message_item_title);
            bodyView = (MessageTextView) view1.findViewById(R.id.message_item_text);
            bodyView.setListener(linkListener);
            moreLayout = (RelativeLayout) view1.findViewById(R.id.layout_message_more);
            moreTextView = (TextView) view1.findViewById(R.id.message_item_more);
            textLayout = (RelativeLayout) view1.findViewById(R.id.message_item_text_lay);
            imageView = (ImageView) view1.findViewById(R.id.message_item_img);
        }
    }

    class BookItemHolder {
        TextView bookTextView;
        ImageView coverView;
        TextView nameView;
        TextView authorView;
        TextView introView;
    }

    /**
     * A window running from startTime to five minutes later. contains excludes both ends: with a
     * start of 1,000,000, both 1,000,000 and 1,300,000 are outside and 1,299,999 is inside. That
     * is why the message that opened a window still shows its own label.
     */
    private class TimeSegment {
        public long startTime;
        private long endTime;

        public TimeSegment(long startTime) {
            this.startTime = startTime;
            // Each segment spans five minutes.
            this.endTime = startTime + 300000L;
        }

        public boolean contains(long time) {
            return time < endTime && time > startTime;
        }
    }

    /**
     * Shared by the outgoing and image rows. Web links open in an ACTION_VIEW intent, with
     * failures logged; phone numbers open the dialer with a tel: URI; action schemes go through
     * DeepLinkRouter.
     */
    private MessageTextView.TextClickListener linkListener = new MessageTextView.TextClickListener() {
        @Override
        public void onUrlClick(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        @Override
        public void onNumberClick(String phone) {
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
        }

        @Override
        public void onActionClick(String scheme) {
            DeepLinkRouter.updateConfig(activity, Uri.parse(scheme));
        }
    };
}
