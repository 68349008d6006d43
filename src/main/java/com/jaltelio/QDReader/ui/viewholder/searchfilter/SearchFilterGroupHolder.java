/*
 * Shows one filter group: a title, an optional expand arrow, and a three-column grid of child
 * chips fed by SearchFilterAdapter2. bind with the option item and a pipe-separated id string must
 * run before bind(), which builds the grid from the parsed ids. The holder is the adapter's
 * ToggleListener, so chip taps come back to onEnabled and onDisabled. Those methods update the id
 * list and report the new pipe-joined string to changeListener under the group's KeyName.
 */
package com.jaltelio.QDReader.ui.viewholder.searchfilter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.ToggleListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchOptionItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchFilterAdapter2;

import java.util.ArrayList;

public class SearchFilterGroupHolder extends BaseSearchFilterHolder implements ToggleListener {

    private TextView group_name;
    private ImageView group_more;
    private RecyclerView group_content;

    private RelativeLayout group_layout;

    private SearchFilterItem filterItem;

    private ArrayList<Long> selectedIds;
    private SearchFilterAdapter2 adapter;


    /**
     * Expansion is toggled from the arrow's selected flag. The arrow is looked up inside the
     * clicked view, and the whole grid is redrawn afterwards.
     */
    private View.OnClickListener expandClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView ivMore = (ImageView) v.findViewById(R.id.group_more);
            if (!ivMore.isSelected()) {
                ivMore.setSelected(true);
                adapter.setExpanded(true);
            } else {
                ivMore.setSelected(false);
                adapter.setExpanded(false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    public SearchFilterGroupHolder(Context context, View itemView) {
        super(context, itemView);

        group_name = (TextView) itemView.findViewById(R.id.group_name);
        group_more = (ImageView) itemView.findViewById(R.id.group_more);
        group_layout = (RelativeLayout) itemView.findViewById(R.id.group_layout);
        group_content = (RecyclerView) itemView.findViewById(R.id.group_content);
    }

    @Override
    public void bind(SearchOptionItem optionItem, String selectIds) {
        super.bind(optionItem, selectIds);

        if (optionItem instanceof SearchFilterItem) {
            filterItem = (SearchFilterItem) optionItem;
        }

        // A new list is built on each bind, and bind() passes this list to the adapter. "12|x|34"
        // becomes [12, 34], because pieces that FormatUtils reports as blank or not all digits are
        // dropped.
        selectedIds = new ArrayList<>();
        if (selectIds != null && !FormatUtils.isBlank(selectIds)) {
            String[] sIds = selectIds.split("\\|");
            for (String id : sIds) {
                if (!FormatUtils.isBlank(id) && FormatUtils.isAllDigits(id)) {
                    long lId = Long.parseLong(id);
                    selectedIds.add(lId);
                }
            }
        }
    }

    @Override
    public void bind() {

        if (filterItem == null) {
            return;
        }

        int selectType = filterItem.SelectType;
        group_name.setText(filterItem.Name);

        //绑定Adapter
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        group_content.setLayoutManager(gridLayoutManager);
        adapter = new SearchFilterAdapter2(context);
        adapter.setListener(this);
        adapter.setData(filterItem.Childs,selectedIds);
        //单选：不能展开，默认展开
        if (selectType == 0) {
            //单选
            group_more.setVisibility(View.GONE);
            adapter.setExpanded(true);
        } else {
            //多选
            if (filterItem.Childs.size() > 3) {
                group_more.setVisibility(View.VISIBLE);
            } else {
                group_more.setVisibility(View.GONE);
            }
            //再检查子tag是否选中，如果选中就展开
            if (!anyChildSelected()) {
                group_more.setSelected(false);
                adapter.setExpanded(false);
            } else {
                group_more.setSelected(true);
                adapter.setExpanded(true);
            }
        }
        group_content.setAdapter(adapter);
        //绑定属性展开的监听
        group_layout.setOnClickListener(selectType == 0 ? null : expandClickListener);
    }


    /**
     * Each child is checked in turn against the selected list. Any exception is logged and counts
     * as nothing selected.
     */
    private boolean anyChildSelected() {
        boolean isAnychildSelected = false;
        try {
            int count = filterItem.Childs.size();
            for (int i = 0; i < count; i++) {
                long id = filterItem.Childs.get(i).Id;
                if (selectedIds.contains(id)) {
                    isAnychildSelected = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return isAnychildSelected;
    }

    /**
     * Ids are joined with "|" and no trailing separator: [3, 7] gives "3|7", and an empty list
     * gives "".
     */
    private String buildSelectedIdsString() {
        StringBuilder selectedIdsString = new StringBuilder();
        String ids = "";
        int count = selectedIds.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                selectedIdsString.append(selectedIds.get(i));
                if (i != count - 1) {
                    selectedIdsString.append("|");
                }
            }
            ids = selectedIdsString.toString();
        }
        return ids;
    }
    @Override
    public void onEnabled(int position) {
        String keyName = filterItem.KeyName;
        int selectType = filterItem.SelectType;
        long Id = filterItem.Childs.get(position).Id;
        //单选处理逻辑
        if (selectType == 0) {
            if (!selectedIds.contains(Id)) {
                selectedIds.clear();
                selectedIds.add(Id);
            }
            adapter.notifyDataSetChanged();
            //多选
        } else if (selectType == 1){
            if (!selectedIds.contains(Id)) {
                selectedIds.add(Id);
            }
        }

        String ids=buildSelectedIdsString();
        changeListener.onSuccess(keyName,ids);
    }

    @Override
    public void onDisabled(int position) {
        String keyName = filterItem.KeyName;
        long Id = filterItem.Childs.get(position).Id;
        // Id is a primitive long, so it is boxed and remove(Object) runs, which removes by value
        // rather than by index.
        if (selectedIds.contains(Id)) {
            selectedIds.remove(Id);
        }

        String ids=buildSelectedIdsString();
        // Clearing the last chip reports onError with the empty string instead of onSuccess.
        if(FormatUtils.isBlank(ids)){
            changeListener.onError(keyName, ids);
        }else {
            changeListener.onSuccess(keyName, ids);
        }

    }
}
