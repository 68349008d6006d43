/*
 * Turns a list of coupons and a list of events into rows for a RecyclerView and binds each row to
 * one of four view holders. buildItems produces CouponListItem rows, each tagged with a type code.
 * The base adapter's content hooks read that code to pick a layout and holder, then pass the row
 * to the holder's setItem and bind. setCouponCount must be given a positive value before
 * buildItems, or the coupon section is left out. buildItems rebuilds the public items list on each
 * call but calls no notify method, so refreshing the view is left to the caller.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.entity.bookorder.EventInfoItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.coupon.BaseCouponViewHolder;
import com.jaltelio.QDReader.ui.viewholder.coupon.CouponEventViewHolder;
import com.jaltelio.QDReader.ui.viewholder.coupon.CouponInfoViewHolder;
import com.jaltelio.QDReader.ui.viewholder.coupon.CouponRuleViewHolder;
import com.jaltelio.QDReader.ui.viewholder.coupon.CouponTypeViewHolder;

import java.util.ArrayList;

public class CouponListAdapter extends BaseRecyclerAdapter {
    public ArrayList<CouponListItem> items = new ArrayList<>();
    /**
     * Starts at -1 and changes only through setCouponCount. buildItems skips the whole coupon
     * section unless this is above zero, even when coupons are supplied.
     */
    private int couponCount = -1;

    @Override
    public Object getItem(int i) {
        return getListItem(i);
    }

    public CouponListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Positions outside the list fall back to the base adapter's view type instead of
        // throwing.
        if (position > -1 && position < items.size()) {
            return items.get(position).type;
        }
        return super.getContentItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View contentView;
        BaseCouponViewHolder viewHolder = null;
        // These codes match the ones buildItems assigns: 0 is a section header, 1 a coupon, 2 an
        // event and 3 the rule row. Codes 1 and 2 share a layout but use different holders. Any
        // other code leaves viewHolder null, and null is returned.
        if (viewType == 0) {
            contentView = LayoutInflater.from(context).inflate(R.layout.coupon_list_title_layout, parent, false);
            viewHolder = new CouponTypeViewHolder(contentView);
        } else if (viewType == 1) {
            contentView = LayoutInflater.from(context).inflate(R.layout.coupon_list_common_layout, parent, false);
            viewHolder = new CouponInfoViewHolder(contentView);
        } else if (viewType == 2) {
            contentView = LayoutInflater.from(context).inflate(R.layout.coupon_list_common_layout, parent, false);
            viewHolder = new CouponEventViewHolder(contentView);
        } else if (viewType == 3) {
            contentView = LayoutInflater.from(context).inflate(R.layout.coupon_list_rule_layout, parent, false);
            viewHolder = new CouponRuleViewHolder(contentView);
        }
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseCouponViewHolder viewHolder = (BaseCouponViewHolder) holder;
        CouponListItem item = getListItem(position);
        // getListItem returns null for an out-of-range position, so binding is skipped for that
        // position.
        if (item != null) {
            viewHolder.setItem(item);
            viewHolder.bind();
        }
    }

    public CouponListItem getListItem(int position) {
        CouponListItem item = null;
        if (position > -1 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    /**
     * Clears items, then adds an optional coupon section (header, one row per coupon, rule row)
     * followed by an optional event section (header, one row per event). For example, 2 coupons
     * with couponCount 2 plus 4 events gives 1+2+1 + 1+4 = 9 rows.
     */
    public void buildItems(ArrayList<CouponItem>coupons, ArrayList<EventInfoItem>events) {
        items.clear();
        if (coupons != null && coupons.size() > 0 && couponCount > 0) {
            int size = coupons.size();
            int totalPoint = 0;
            for (int i = 0; i < size; i++) {
                totalPoint += coupons.get(i).Point;
            }
            String countText = String.valueOf(couponCount);
            CouponListItem headerItem = new CouponListItem();
            // The header gets a blank CouponItem rather than null. Its title shows couponCount,
            // not coupons.size().
            headerItem.couponItem = new CouponItem();
            headerItem.title = context.getString(R.string.coupon_count_info, countText);
            headerItem.actionText = context.getString(R.string.di);
            headerItem.type = 0;
            items.add(headerItem);

            for (CouponItem couponItem : coupons) {
                CouponListItem item = new CouponListItem();
                item.couponItem = couponItem;
                item.type = 1;
                items.add(item);
            }

            CouponListItem ruleItem = new CouponListItem();
            ruleItem.type = 3;
            ruleItem.title = context.getString(R.string.coupon_rule);
            items.add(ruleItem);
        }
        if (events != null && events.size() > 0) {
            int eventSize = events.size();
            // Only the first three events go into the header's condition text, but every event
            // still gets its own row below. For example, events with minimum chapter counts 10,
            // 20, 30 and 50 produce text for 10, 20 and 30 only.
            if (eventSize > 3) {
                eventSize = 3;
            }
            StringBuilder minBuyChapters = new StringBuilder();
            for (int i = 0; i < eventSize; i++) {
                EventInfoItem item = events.get(i);
                // The "、" separator goes before every entry except the first, so there is no
                // leading or trailing separator.
                if (i != 0) {
                    minBuyChapters.append("、");
                }
                minBuyChapters.append(item.MinBuyChapterCount).append(context.getString(R.string.zhang));
            }
            String eventTitle = context.getString(R.string.event_title_condition, minBuyChapters.toString());

            CouponListItem headerItem = new CouponListItem();
            // As with the coupon header, the event header carries a blank EventInfoItem instead of
            // null.
            headerItem.eventItem = new EventInfoItem();
            headerItem.title = eventTitle;
            headerItem.actionText = context.getString(R.string.zeng);
            headerItem.type = 0;
            items.add(headerItem);

            for (EventInfoItem eventInfoItem : events) {
                CouponListItem item = new CouponListItem();
                item.eventItem = eventInfoItem;
                item.type = 2;
                items.add(item);
            }
        }
    }

    public void setCouponCount(int count) {
        couponCount = count;
    }

    /**
     * One row of the list. type selects the holder. title and actionText are set only on header
     * and rule rows. Coupon rows and the coupon header carry couponItem; event rows and the event
     * header carry eventItem. As a non-static inner class, each instance is tied to an adapter
     * instance.
     */
    public class CouponListItem {
        public int type;
        public String title;
        public String actionText;
        public CouponItem couponItem;
        public EventInfoItem eventItem;
    }
}
