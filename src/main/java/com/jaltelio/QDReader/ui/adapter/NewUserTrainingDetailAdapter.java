/*
 * Lists the sections of a new-user training page; each item's type picks one of six layouts and
 * holders: gift, freshman task, daily reading, daily check-in, daily Q&A and rules. setItems
 * supplies the list. Creation and binding both cast by that type number, so each item's getType
 * must agree with its concrete class. The gift, freshman and reading holders get this adapter as
 * their callback, and onAction redraws the whole list, so an action in one of them refreshes every
 * row.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailBaseItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyCheckInTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyQaTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyReadingTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailFreshmanTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailGiftItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailRulesItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.BaseNewUserViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.DailyCheckInViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.DailyQaViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.FreshmanTaskViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.GiftViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.ReadingTaskViewHolder;
import com.jaltelio.QDReader.ui.viewholder.newuser.RulesViewHolder;

import java.util.ArrayList;

public class NewUserTrainingDetailAdapter extends BaseRecyclerAdapter implements BaseNewUserViewHolder.Callback {

    private ArrayList<NewUserTrainingDetailBaseItem> items;

    public NewUserTrainingDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected int getContentItemViewType(int position) {
            // No list or an out-of-range position gives -1, which falls through to the placeholder
            // branch in onCreateContentItemViewHolder.
            return items == null || position < 0 || position >= items.size() ? -1 : items.get(position).getType();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType) {
       BaseViewHolder holder;
        // Types 0 to 4 and 9 map to section holders; only types 0, 1 and 2 receive this adapter as
        // callback.
        if (viewType == 0) {
            View giftView = inflater.inflate(R.layout.newusertrainingdetail_gift_layout, viewGroup, false);
            holder = new GiftViewHolder(giftView, this);
        } else if(viewType == 1) {
            View freshmanTaskView = inflater.inflate(R.layout.newusertrainingdetail_freshman_task_layout, viewGroup, false);
            holder = new FreshmanTaskViewHolder(freshmanTaskView, this);
        } else if(viewType == 2) {
            View readingTaskView = inflater.inflate(R.layout.newusertrainingdetail_daily_reading_task_layout, viewGroup, false);
            holder = new ReadingTaskViewHolder(readingTaskView, this);
        }
        else if(viewType == 3){
            View checkInTaskView = inflater.inflate(R.layout.newusertrainingdetail_daily_checkin_task_layout, viewGroup, false);
            holder = new DailyCheckInViewHolder(checkInTaskView);
        }
        else if(viewType == 4){
            View dailyQaView = inflater.inflate(R.layout.newusertrainingdetail_daily_qa_task_layout, viewGroup, false);
            holder = new DailyQaViewHolder(dailyQaView);
        }
        else if(viewType == 9) {
            View rulesView = inflater.inflate(R.layout.newusertrainingdetail_rules_layout, viewGroup, false);
            holder = new RulesViewHolder(rulesView);
        }
        else {
            // Any other type, including -1, gets a plain empty View so the list still has a holder
            // to place.
            View dummyView = new View(context);
            holder = new BaseViewHolder(dummyView);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions are checked against getContentItemCount() before getItem, which would throw on an
        // out-of-range index.
        if (!(position <= -1 || position >= getContentItemCount())) {
            NewUserTrainingDetailBaseItem item = getItem(position);
            // The holder cast matches the holder created for the same type above. The item must be
            // the class named in its branch, or the cast throws ClassCastException.
            if(item.getType() == 0) {
                ((GiftViewHolder) viewHolder).bindData((NewUserTrainingDetailGiftItem) item);
            }
            else if(item.getType() == 1){
                ((FreshmanTaskViewHolder) viewHolder).bindData((NewUserTrainingDetailFreshmanTaskItem) item);
            }
            else if(item.getType() == 2){
                ((ReadingTaskViewHolder) viewHolder).bindData((NewUserTrainingDetailDailyReadingTaskItem) item);
            }
            else if(item.getType() == 3){
                ((DailyCheckInViewHolder) viewHolder).setCheckInTask((NewUserTrainingDetailDailyCheckInTaskItem)item);
            }
            else if(item.getType() == 4){
                ((DailyQaViewHolder) viewHolder).setQaTask((NewUserTrainingDetailDailyQaTaskItem)item);
            }
            else if(item.getType() == 9) {
                ((RulesViewHolder) viewHolder).bindData((NewUserTrainingDetailRulesItem) item);
            }
            else {
                // An unknown type arrives here with the empty placeholder holder and is only
                // logged.
                Logger.e("NewUserTrainingDetailViewAdapter : Wrong View Holder Type!!!!");
            }
        }
    }

    public NewUserTrainingDetailBaseItem getItem(int position) {
        // Returns null only when no list is set; with a list, an out-of-range index throws.
        return items == null ? null : items.get(position);
    }

    public void setItems(ArrayList<NewUserTrainingDetailBaseItem> items) {
        this.items = items;
    }

    @Override
    public void onAction() {
        // Rebinds every row, not only the one whose holder fired the callback.
        notifyDataSetChanged();
    }
}
