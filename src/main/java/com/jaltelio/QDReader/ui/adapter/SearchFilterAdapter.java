/*
 * Presents one kind of search menu row, either filter groups or sort-order choices, and turns the
 * user's choices back into a shared ContentValues. bindOptions must run first: it stores the rows
 * and adopts the caller's ContentValues as resultValues, parsing its "filters" string into the
 * private filters map and its "order" integer into orderType. Each row holder gets this adapter as
 * its ResultListener. When a filter is set or cleared, or an order is picked, the adapter rewrites
 * "filters" or "order" inside that same ContentValues and hands it to the DataChangeListener,
 * which must be set before any choice is made.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.bll.listener.DataChangeListener;
import com.jaltelio.QDReader.bll.listener.ResultListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchOptionItem;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchfilter.BaseSearchFilterHolder;
import com.jaltelio.QDReader.ui.viewholder.searchfilter.SearchFilterGroupHolder;
import com.jaltelio.QDReader.ui.viewholder.searchfilter.SearchOrderHolder;

import java.util.ArrayList;
import java.util.Set;

public class SearchFilterAdapter extends BaseRecyclerAdapter implements ResultListener {
    /**
     * Holds the list passed to bindOptions by reference, so clearOptions empties the caller's list
     * as well.
     */
    private ArrayList<SearchOptionItem> options = new ArrayList<>();
    /**
     * One view type for every row, set by bindOptions: 1 builds filter-group rows, 0 builds order
     * rows, and any other value builds an empty placeholder view.
     */
    private int viewType;
    /**
     * Selected sort order, reset to -1 by initValues when the incoming values carry no "order"
     * entry.
     */
    private int orderType;
    private Context context;
    /**
     * The very ContentValues given to bindOptions; putOrder and putFilters write into it and the
     * listener receives it, so the caller sees each change without a copy.
     */
    private ContentValues resultValues;
    /**
     * Parsed filter pairs from key to value; null until bindOptions runs, and the ResultListener
     * callbacks depend on it being set.
     */
    private ContentValues filters;
    private DataChangeListener changeListener;

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public SearchFilterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The options list is raw, so its elements are taken to be SearchOptionItem; values are loaded
     * before notifyDataSetChanged so that freshly bound rows read the new filters and order.
     */
    public void bindOptions(ContentValues values, ArrayList options, int type) {
        this.options = options;
        this.viewType = type;
        initValues(values);
        this.notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder itemViewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.search_menu_filter_view, parent, false);
            itemViewHolder = new SearchFilterGroupHolder(context, view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.search_menu_order_view, parent, false);
            itemViewHolder = new SearchOrderHolder(context, view);
        } else {
            itemViewHolder = new BaseViewHolder(new View(context));
        }
        return itemViewHolder;
    }

    /**
     * Each bound holder gets this adapter as its ResultListener, so choices made in a row come
     * back through onSuccess, onError and onCodeResult.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseSearchFilterHolder viewHolder = (BaseSearchFilterHolder) holder;
        if (position < options.size()) {
            SearchOptionItem optionItem = options.get(position);
            viewHolder.setChangeListener(this);
            String value = "";
            if (optionItem instanceof SearchFilterItem) {
                // A filter key that was never set yields null from the map, which the holder
                // receives as its value.
                value = getFilterValue(optionItem.KeyName);
            } else if (optionItem instanceof SearchOrderItem) {
                // Order rows get orderType as text, for example "-1" when no order was loaded, and
                // show a divider unless they are the last row: with three options, rows 0 and 1
                // get one and row 2 does not.
                value = String.valueOf(orderType);
                ((SearchOrderHolder) viewHolder).setDividerVisible(position < (options.size() - 1));
            }
            viewHolder.bind(optionItem, value);
        }
        // The no-argument bind runs for every position, including any beyond the options list.
        viewHolder.bind();
    }

    public SearchOptionItem getOption(int position) {
        return options != null ? options.get(position) : null;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return viewType;
    }

    public void setChangeListener(DataChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Records or replaces one filter choice, rebuilds the "filters" string and reports the updated
     * values through onInsert.
     */
    @Override
    public void onSuccess(String orderKey, String orderValue) {
        filters.put(orderKey, orderValue);
        putFilters();
        this.changeListener.onInsert(resultValues);
    }

    /**
     * Drops one filter choice; if none remain, putFilters removes the "filters" entry entirely.
     */
    @Override
    public void onError(String orderKey, String orderValue) {
        filters.remove(orderKey);
        putFilters();
        this.changeListener.onInsert(resultValues);
    }

    /**
     * The result code becomes the new sort order, written as "order" and reported through onUpdate
     * rather than onInsert.
     */
    @Override
    public void onCodeResult(int result, String message) {
        orderType = result;
        putOrder();
        this.changeListener.onUpdate(resultValues);
    }

    private void putOrder() {
        resultValues.put("order", orderType);
    }

    // 以 key=value 形式用逗号拼接所有筛选项
    private void putFilters() {
        // An empty map removes the key instead of storing an empty string.
        if (filters.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = filters.keySet();
            String ft;
            for (String key : keys) {
                sb.append(key).append("=").append(filters.get(key)).append(",");
            }
            // Cuts the trailing comma: pairs a=1 and b=2 build "a=1,b=2," and store "a=1,b=2"; the
            // pair order follows keySet iteration.
            ft = sb.toString().substring(0, sb.toString().length() - 1);
            resultValues.put("filters", ft);
        } else {
            resultValues.remove("filters");
        }
    }

    private String getFilterValue(String fKey) {
        String value;
        value = (String) filters.get(fKey);
        return value;
    }

    /**
     * Inverse of putFilters: "a=1,,b=2" yields a=1 and b=2 because blank pieces are skipped, "c="
     * is dropped since split leaves only "c", and "c=3=4" keeps only c=3.
     */
    private void loadFilters(ContentValues values) {
        if (values != null && values.get("filters") != null) {
            String text = (String) values.get("filters");
            String[] items = text.split(",");
            if (items.length > 0) {
                for (String s : items) {
                    if (!FormatUtils.isBlank(s)) {
                        String[] pair = s.split("=");
                        if (pair.length >= 2) {
                            filters.put(pair[0], pair[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * The "order" entry must hold an Integer, or the cast throws.
     */
    private void loadOrder(ContentValues values) {
        if (values != null && values.get("order") != null) {
            orderType = (Integer) values.get("order");
        }
    }

    /**
     * Starts from a fresh filters map and order -1 on each bind, so nothing from an earlier
     * bindOptions carries over.
     */
    private void initValues(ContentValues values) {
        resultValues = values;
        filters = new ContentValues();
        orderType = -1;
        loadFilters(values);
        loadOrder(values);
    }

    /**
     * Empties the shared list in place and refreshes; the filters and order are kept.
     */
    public void clearOptions() {
        if(options != null){
            options.clear();
        }
        notifyDataSetChanged();
    }
}
