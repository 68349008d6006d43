/*
 * Lists a user's tasks. Each row shows the name, an HTML reward description and an action area
 * whose look depends on completion status. The adapter is tied to a UserTaskActivity: the
 * constructor casts the context, and opening a task goes through that activity's
 * openBrowserForResult with a task-detail URL. Clicks are handled by the adapter itself, which
 * reads the task back from the clicked view's tag. setItems only stores the list, and refresh()
 * redraws it.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.UserTaskItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.UserTaskActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

public class UserTaskAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    private List<UserTaskItem> items;
    /**
     * Obtained by casting the constructor context, so the adapter must be created with a
     * UserTaskActivity.
     */
    private UserTaskActivity activity;
    /**
     * When true, the base adapter counts one footer row after the tasks.
     */
    private boolean showFooter = false;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public UserTaskAdapter(Context ctx,boolean showFooter){
        super(ctx);
        activity = (UserTaskActivity) ctx;
        this.showFooter = showFooter;
    }

    public void setItems(List<UserTaskItem> items){
        // Stores the reference only; call refresh() afterwards to redraw.
        this.items = items;
    }

    public UserTaskItem getItemAt(int position){
         // Returns null only when no list is set; an out-of-range position throws.
         return items != null ? items.get(position) : null;
    }

    public void refresh(){
         notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
         return items == null ? 0 : items.size();
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int headerPos) {
    }

    @Override
    protected int getFooterItemCount() {
        return showFooter ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int footerPos) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.user_task_list_item, parent, false);
        TaskViewHolder holder = new TaskViewHolder(itemView);
        // Hidden at creation; binding then sets it per row according to task status.
        holder.arrowIcon.setVisibility(View.GONE);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        UserTaskItem taskItem = getItemAt(position);
        if(taskItem != null){
            taskHolder.taskNameView.setText(taskItem.getTaskName());
            // The reward text is parsed as HTML, so markup such as colour tags in it is rendered
            // rather than shown as text.
            taskHolder.taskDescView.setText(Html.fromHtml(taskItem.getRewardContent()));

            // Status 2 shows the completed label, and holders are recycled, so each branch resets
            // text, colour, arrow and listener together.
            if(taskItem.getStatus() == 2){
                taskHolder.actionText.setText(R.string.yiwancheng);
                taskHolder.arrowIcon.setVisibility(View.GONE);
                taskHolder.actionText.setTextColor(Color.parseColor("#9b9b9b"));
                // Completed tasks drop the action click, but the whole row below stays clickable.
                taskHolder.actionLayout.setOnClickListener(null);
            } else {
                taskHolder.actionText.setText("");
                taskHolder.arrowIcon.setVisibility(View.VISIBLE);
                taskHolder.actionText.setTextColor(ContextCompat.getColor(activity,R.color.color_cb0b3e));
                taskHolder.actionLayout.setOnClickListener(this);
                // The tag carries the task to onClick, because a single listener serves every row.
                taskHolder.actionLayout.setTag(taskItem);
            }
            taskHolder.itemLayout.setOnClickListener(this);
            // Set for every status, so tapping any row opens its task detail.
            taskHolder.itemLayout.setTag(taskItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row and the action area are handled; any other view that reaches this listener
        // is ignored.
        if(v.getId() == R.id.mTaskItemMainLayout || v.getId() == R.id.mBtnDoTaskLayout){
            openTask(v);
        }
    }

    private void openTask(View v) {
        UserTaskItem taskItem = (UserTaskItem) v.getTag();
        // The major task id and task id build the detail URL, and 116 is passed as the request
        // code.
        activity.openBrowserForResult(Urls.getUserTaskDetailUrl(taskItem.getMajorTaskId(),taskItem.getTaskId()), 116);
    }

    class TaskViewHolder extends BaseViewHolder{
        public RelativeLayout itemLayout;
        public TextView taskNameView;
        public TextView taskDescView;
        public LinearLayout actionLayout;
        public TextView actionText;
        public ImageView arrowIcon;

        /**
         * Fields are looked up once here, so binding does no view searches.
         */
        public TaskViewHolder(View view){
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.mTaskItemMainLayout);
            taskNameView = (TextView) view.findViewById(R.id.taskName);
            taskDescView = (TextView) view.findViewById(R.id.taskDesc1);
            actionLayout = (LinearLayout) view.findViewById(R.id.mBtnDoTaskLayout);
            actionText = (TextView) view.findViewById(R.id.taskBtn);
            arrowIcon = (ImageView) view.findViewById(R.id.mRightArrow);
        }
    }

}
