/*
 * Shows topics in a dialog with a title, a close button and a details panel. Callers configure it
 * through chained setters, and bindViews, run from createContentView, sets the title and attaches
 * a TopicAdapter over the dialog's own copy of the topics. Each row marks the topic whose id
 * matches the constructor's topicId. Tapping a row's right icon replaces the list with that
 * topic's description, and tapping the row reports its position to the listener. The close button
 * either goes back from the details panel to the list or dismisses the dialog.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TopicListDialog extends BaseDialogBuilder implements DialogInterface.OnClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private String title;
    private List<SpecialTopicItem> topics = new ArrayList<>();
    private TextView detailsView;//话题详情
    private int limit = 3;
    /**
     * When true, a row tap dismisses the dialog before the listener is called.
     */
    private boolean dismissOnSelect = true;
    private LayoutInflater inflater3 = LayoutInflater.from(context);
    ImageView closeButton;
    private OnTopicSelectedListener listener;
    /**
     * Rows whose topicId equals this value show the check icon.
     */
    long topicId = 0;

    public TopicListDialog(Context context, long topicId) {
        super(context);
        this.topicId = topicId;
    }

    public TopicListDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TopicListDialog setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
        return this;
    }

    public TopicListDialog setOnTopicSelectedListener(OnTopicSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Copies the given items into the dialog's own list, so later changes to the caller's list do
     * not reach the adapter. A null argument throws a NullPointerException from addAll.
     */
    public TopicListDialog setTopics(List<SpecialTopicItem> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
        return this;
    }

    @Override
    public void show() {
        // Inside the reader, the window stays non-focusable while it is shown. On API 21 and
        // later, if the reader is in full-screen mode, the full-screen UI is applied to its decor
        // view, and then the flag is cleared so the dialog can take focus. In any other context it
        // is shown normally.
        Context ctx = context;
        if (ctx instanceof QDReaderActivity) {
            getBuilder().getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();
            if (Build.VERSION.SDK_INT >= 21) {
                if (QDReaderUserSetting.getInstance().getFullScreen() == 1) {
                    SystemUiHelper.setFullScreenView(getBuilder().getDialog().getWindow().getDecorView(), true);
                }
            }
            getBuilder().getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.v7_topic_list_dialog_layout, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rvList);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        closeButton = (ImageView) contentView.findViewById(R.id.imgLeftBtn);
        detailsView = (TextView) contentView.findViewById(R.id.tvDetails);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible details panel means the list is hidden. This branch restores the list
                // and the close icon instead of dismissing.
                if (detailsView.getVisibility() == View.VISIBLE) {
                    detailsView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    closeButton.setImageResource(R.drawable.v7_ic_guanbi_heise);
                    // Writes the dialog title back to titleView, replacing the topic title shown
                    // in details mode.
                    titleView.setText(title);
                } else {
                    dismiss();
                }
            }
        });
        bindViews();
        return contentView;
    }

    private void bindViews() {
        // A blank title hides the title view. The title is read here when the content view is
        // built, so setTitle must run before that to take effect.
        if (FormatUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        TopicAdapter adapter = new TopicAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    class TopicViewHolder extends BaseViewHolder {
        private View iconView;
        private View rightIconView;
        private TextView textView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rightIconView = itemView.findViewById(R.id.ivRightIcon);
            iconView = itemView.findViewById(R.id.ivIcon);
            textView = (TextView) itemView.findViewById(R.id.tvText);
        }

        public void bind(final int position) {
            // position indexes topics, and the same index is later passed to the listener.
            final SpecialTopicItem topic = topics.get(position);

            rightIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switches into details mode by hiding the list, showing this topic's title
                    // and description, and swapping the close icon. The close button's handler
                    // checks this mode to go back.
                    detailsView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    titleView.setText(topic.title);
                    detailsView.setText(topic.desc);
                    closeButton.setImageResource(R.drawable.v7_ic_zuojiantou_heise);
                }
            });

            if (!FormatUtils.isBlank(topic.title)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(topic.title);
            } else {
                textView.setVisibility(View.GONE);
            }

            if (topicId == topic.topicId) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            // A topicId of 0 gets no details icon, though its check icon still appears when the
            // dialog's topicId is also 0.
            if (topic.topicId == 0) {
                rightIconView.setVisibility(View.GONE);
            } else {
                rightIconView.setVisibility(View.VISIBLE);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then notifies, so with dismissOnSelect set the listener
                    // runs after the dialog has closed.
                    if (TopicListDialog.this.dismissOnSelect) {
                        TopicListDialog.this.dismiss();
                    }
                    if (TopicListDialog.this.listener != null) {
                        TopicListDialog.this.listener.onTopicSelected(position);
                    }
                }
            });

        }
    }


    /**
     * Serves the dialog's topics list: the count comes straight from it, and each holder's bind
     * looks up its own topic by position.
     */
    class TopicAdapter extends BaseRecyclerAdapter {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getContentItemCount() {
            return topics.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
            // Inflates with inflater3, which is created from the dialog's context when the dialog
            // is constructed.
            android.view.View view = inflater3.inflate(R.layout.v7_topic_list_dialog_list_item, parent, false);
            return new TopicViewHolder(view);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TopicViewHolder)holder).bind(position);
        }

        /**
         * An out-of-range position throws from List.get rather than returning null.
         */
        public SpecialTopicItem getTopic(int position) {
            return topics == null ? null : topics.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }
    }

    /**
     * Receives the index of the tapped row within the list passed to setTopics.
     */
    public interface OnTopicSelectedListener {
        void onTopicSelected(int position);
    }

}
