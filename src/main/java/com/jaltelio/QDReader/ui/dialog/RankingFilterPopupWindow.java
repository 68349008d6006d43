/*
 * Shows a full-screen popup for picking a ranking filter in two levels: a grid of site categories
 * and a second grid of that site's sub-categories. The constructor builds two local categories and
 * requests the sub-category lists through RankingApi, which stores each list in
 * subCategoriesBySite by site id. refreshSubCategories swaps the second grid's items whenever the
 * chosen category changes or data arrives. selectBookType can run before or after that response,
 * because it records the wanted sub-category id in pendingSubCategoryId and onSuccess resolves it.
 * Every close goes through dismiss, which calls onFilterSelected only when both indexes point into
 * the current lists.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.RankingApi;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.RankingFilterItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingFilterPopupWindow extends AutoTrackerPopupWindow {
    private RankingFilterListener callback;
    private GridView categoryGrid;
    private GridView subCategoryGrid;
    private View contentView;
    private RankingFilterAdapter categoryAdapter;
    private RankingFilterAdapter subCategoryAdapter;
    /**
     * Index into categories. Values past the end of the list are tolerated by the range checks in
     * onSuccess, refreshSubCategories and dismiss.
     */
    private int selectedCategoryIndex = 0;
    /**
     * -1 means no sub-category is chosen; while it is -1, dismiss reports nothing.
     */
    private int selectedSubIndex = -1;
    /**
     * Sub-category id requested through selectBookType, kept so a response that arrives later can
     * find its position; -1 means none.
     */
    private long pendingSubCategoryId = -1;
    private TextView subTitleView;
    private View nightMaskView;

    /**
     * Keyed by site id (a category item's id cast to int) and filled only by the ranking-home
     * response.
     */
    private SparseArray<ArrayList<RankingFilterItem>> subCategoriesBySite;
    private ArrayList<RankingFilterItem> categories;
    /**
     * The list the second grid shows. It is the same object as the map entry, or null when the
     * site has no entry.
     */
    private ArrayList<RankingFilterItem> subCategories;

    public RankingFilterPopupWindow(Context context, RankingFilterListener callback) {
        super(context);
        this.callback = callback;
        contentView = layoutInflater.inflate(R.layout.view_ranking_filter_popupwindow, null);
        setContentView(contentView);
        initTracker();
        // The MATCH_PARENT height is replaced in showAsDropDown on API 24 and above.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.translucent_bg));
        setAnimationStyle(R.style.PopupAlphaAnimation);
        initTracker();
        // initInflater must run before initData, because initData attaches adapters to the grids
        // that initInflater looks up.
        initInflater();
        initData();

    }


    private void initInflater() {
        nightMaskView = contentView.findViewById(R.id.vNight);
        subTitleView = (TextView) contentView.findViewById(R.id.subTitle);
        categoryGrid = (GridView) contentView.findViewById(R.id.gridView1);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // getChildAt indexes the current child views, and the bounds check keeps it from
                // returning null when the old index is not among them.
                if (selectedCategoryIndex > -1
                        && selectedCategoryIndex < parent.getChildCount()) {
                    if (selectedCategoryIndex != position)
                        parent.getChildAt(selectedCategoryIndex).setSelected(false);
                }
                selectedCategoryIndex = position;
                categoryAdapter.setSelectedIndex(selectedCategoryIndex);

                // Redrawing lets bind bold and colour the newly selected cell.
                categoryAdapter.notifyDataSetChanged();

                //切换一级菜单后清空上次二级菜单选中
                selectedSubIndex = -1;

                // The id is read before refreshSubCategories replaces subCategories with this
                // site's list.
                int categoryId = (int) categories.get(position).getId();
                refreshSubCategories();

                // With no list for the site, or a single entry, no second choice is needed. The
                // category is reported at once with the "all" label. Setting selectedSubIndex to 0
                // lets dismiss also report that single entry, so a site with one entry fires
                // onCategorySelected and then onFilterSelected. With no list, dismiss's size check
                // fails and only onCategorySelected fires.
                if (subCategories == null || subCategories.size() <= 1) {
                    callback.onCategorySelected(categoryId, String.format("%1$s·%2$s%3$s"
                            , getStringOrEmpty(R.string.comic_rank)
                            , categories.get(selectedCategoryIndex).getName()
                            , getStringOrEmpty(R.string.quanbu)));

                    selectedSubIndex = 0;
                    dismiss();
                }

            }
        });

        subCategoryGrid = (GridView) contentView.findViewById(R.id.gridView2);
        subCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                if (selectedSubIndex > -1
                        && selectedSubIndex < parent.getChildCount()) {
                    if (selectedSubIndex != position)
                        parent.getChildAt(selectedSubIndex).setSelected(
                                false);
                }
                selectedSubIndex = position;
                // The adapter is not refreshed because the popup closes at once; dismiss reads
                // selectedSubIndex to report the choice.
                subCategoryAdapter.setSelectedIndex(selectedSubIndex);

                dismiss();
            }
        });

        // Tapping the shaded area closes the popup, still reporting any valid selection through
        // dismiss.
        contentView.findViewById(R.id.vShadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        subCategoriesBySite = new SparseArray<>();
        categories = new ArrayList<>();
        // The QDBookType values become the category ids, and those ids are also used as site ids
        // to look up sub-category lists.
        categories.add(new RankingFilterItem(QDBookType.TEXT_BOY.getValue(), getStringOrEmpty(R.string.nansheng)));
        categories.add(new RankingFilterItem(QDBookType.TEXT_GIRL.getValue(), getStringOrEmpty(R.string.nvsheng)));


        // Both callback bodies use categoryAdapter, which is assigned just after this call, so
        // they rely on the response arriving after initData returns.
        RankingApi.getRankingHome(context, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String msg, int code) {
                // Rebuilt from pendingSubCategoryId while parsing. Only the selected site's list
                // is checked.
                selectedSubIndex = -1;

                JSONArray list = result.optJSONArray("Data");
                // Each entry supplies a SiteId and a CategoryList. A missing CategoryList stores
                // an empty list for that site, and a repeated SiteId replaces the earlier list.
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject data = list.optJSONObject(i);
                        int siteId = data.optInt("SiteId");
                        ArrayList<RankingFilterItem> temp = new ArrayList<>();
                        JSONArray categoryList = data.optJSONArray("CategoryList");
                        int length = categoryList == null ? 0 : categoryList.length();
                        for (int j = 0; j < length; j++) {
                            RankingFilterItem categoryItem = new RankingFilterItem(categoryList.optJSONObject(j));
                            // Matches count only inside the list of the currently selected
                            // category's site. For example, pending id 12 found at j=3 there sets
                            // selectedSubIndex to 3. If no match is found, it stays -1.
                            if (categoryItem.getId() == pendingSubCategoryId
                                    && selectedCategoryIndex < categories.size()
                                    && siteId == categories.get(selectedCategoryIndex).getId())
                                selectedSubIndex = j;
                            temp.add(categoryItem);
                        }
                        subCategoriesBySite.put(siteId, temp);
                    }
                }
                // The selection is reapplied because selectBookType may have changed
                // selectedCategoryIndex before the data arrived.
                categoryAdapter.setSelectedIndex(selectedCategoryIndex);

                categoryAdapter.notifyDataSetChanged();
                refreshSubCategories();
            }

            @Override
            public void onFailure(QDHttpResp alias, String message) {
                QDToast.show(context, message, Toast.LENGTH_LONG);
                // Closing goes through dismiss, which reports nothing unless a valid sub-category
                // selection already exists.
                dismiss();
            }
        });

        categoryAdapter = new RankingFilterAdapter();
        categoryAdapter.setItems(categories);

        subCategoryAdapter = new RankingFilterAdapter();
        // subCategories is still null here, so the second grid starts empty until
        // refreshSubCategories fills it.
        subCategoryAdapter.setItems(subCategories);

        categoryGrid.setAdapter(categoryAdapter);
        subCategoryGrid.setAdapter(subCategoryAdapter);
    }

    /**
     * Maps the book type to a category index: girl 1, comic 2, audio 3, publication 4, anything
     * else 0. It sets the subtitle from the type's name, refreshes the second grid once adapters
     * exist, and then records the sub-category. For indexes 2 to 4, refreshSubCategories skips its
     * work because only two categories are built, so the subtitle set here remains.
     */
    public void selectBookType(int bookType, long categoryId) {
        String name;
        if (bookType == QDBookType.TEXT_GIRL.getValue()) {
            selectedCategoryIndex = 1;
            name = QDBookType.TEXT_GIRL.getName();
        } else if (bookType == QDBookType.COMIC.getValue()) {
            selectedCategoryIndex = 2;
            name = QDBookType.COMIC.getName();
        } else if (bookType == QDBookType.AUDIO.getValue()) {
            selectedCategoryIndex = 3;
            name = QDBookType.AUDIO.getName();
        } else if(bookType == QDBookType.PUBLICATION.getValue()) {
            selectedCategoryIndex = 4;
            name = QDBookType.PUBLICATION.getName();
        }
        else {
            selectedCategoryIndex = 0;
            name = QDBookType.TEXT_BOY.getName();
        }

        if (subTitleView != null) {
            subTitleView.setText(String.format("%1$s%2$s",
                    name, getStringOrEmpty(R.string.fenlei)));
        }
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedIndex(selectedCategoryIndex);
            categoryAdapter.notifyDataSetChanged();
            refreshSubCategories();
        }
        // The id is always recorded as pending even if no list has loaded, so onSuccess can
        // resolve it later.
        selectSubCategory(categoryId);
    }

    /**
     * Linear search by id; the first match wins. If nothing matches, selectedSubIndex keeps its
     * previous value.
     */
    private void selectSubCategory(long subCategoryId) {
        pendingSubCategoryId = subCategoryId;
        for (int i = 0; i < (subCategories == null ? 0 : subCategories.size()); i++) {
            if (subCategories.get(i).getId() == subCategoryId) {
                selectedSubIndex = i;
                if (subCategoryAdapter != null) {
                    subCategoryAdapter.setSelectedIndex(selectedSubIndex);
                    subCategoryAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private void refreshSubCategories() {
        // An index outside categories leaves the subtitle and the second grid untouched. A site
        // with no map entry gives null, which the adapter counts as empty.
        if (selectedCategoryIndex > -1
                && selectedCategoryIndex < (categories == null ? 0 : categories.size())) {
            String name = categories.get(selectedCategoryIndex).getName();
            long siteId = categories.get(selectedCategoryIndex).getId();
            subTitleView.setText(String.format("%1$s%2$s", name, getStringOrEmpty(R.string.fenlei)));
            subCategories = subCategoriesBySite.get((int) siteId);
            subCategoryAdapter.setItems(subCategories);
            // Carries over the current selectedSubIndex; the category click handler resets it to
            // -1 before calling here.
            subCategoryAdapter.setSelectedIndex(selectedSubIndex);
            subCategoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            // The overlay is shown only when the night mode value is 1.
            nightMaskView.setVisibility(ThemeSettings.getNightMode() == 1 ? View.VISIBLE : View.GONE);
            // Below API 24 the MATCH_PARENT height is kept. From API 24 the height is computed:
            // for example, a 1920 px display with the anchor's visible bottom at 300 gives 1620,
            // filling the space from under the anchor to the bottom. Any exception while showing
            // is logged, not thrown.
            if (Build.VERSION.SDK_INT < 24) {
                super.showAsDropDown(anchor);
            } else {
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);
                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                setHeight(height);

                super.showAsDropDown(anchor);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    @Override
    public void dismiss() {
        // This is the only place onFilterSelected fires. It runs on every closing path
        // (sub-category click, shadow tap, load failure, category with at most one entry) but
        // reports only when both indexes fit the current lists.
        if (selectedSubIndex > -1 && selectedCategoryIndex < categories.size() &&
                selectedSubIndex < (subCategories == null ? 0 : subCategories.size())) {
            String title = String.format("%1$s·%2$s%3$s"
                    , getStringOrEmpty(R.string.comic_rank)
                    , categories.get(selectedCategoryIndex).getName()
                    , subCategories.get(selectedSubIndex).getName());

            long categoryId = categories.get(selectedCategoryIndex).getId();
            long subCategoryId = subCategories.get(selectedSubIndex).getId();
            callback.onFilterSelected(categoryId, subCategoryId, title);
        }
        super.dismiss();
    }

    /**
     * The holder is stored as the view's tag so recycled views skip findViewById.
     */
    private static class RankingFilterViewHolder {
        View itemView;
        TextView nameView;

        RankingFilterViewHolder(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }

        /**
         * Both branches set boldness, colour and background, so a recycled view never keeps the
         * previous item's highlight. A null item leaves the old text in place.
         */
        void bind(RankingFilterItem item, boolean selected) {
            if (item != null) {
                nameView.setText(item.getName());
            }

            if (selected) {
                nameView.getPaint().setFakeBoldText(true);
                nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.color_ed424b));
                itemView.setBackgroundResource(R.drawable.rectangle_solid_fff5f5_radius_3_shape);
            } else {
                nameView.getPaint().setFakeBoldText(false);
                nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.color_3b3f47));
                itemView.setBackgroundResource(R.drawable.rectangle_solid_f5f7fa_radius_3_shape);
            }
        }
    }

    /**
     * A non-static inner class so getView can use the popup's context. setItems keeps the caller's
     * list reference rather than building its own.
     */
    private class RankingFilterAdapter extends BaseAdapter {
        private ArrayList<RankingFilterItem> items;
        private int selectedIndex;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public RankingFilterItem getItemAt(int position) {
            return position > -1 && position < getCount() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so the id passed to click listeners is the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankingFilterItem item = getItemAt(position);
            RankingFilterViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking_filter_popupwindow, parent, false);
                holder = new RankingFilterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RankingFilterViewHolder) convertView.getTag();
            }

            holder.bind(item, position == selectedIndex);
            return convertView;
        }

        private void setItems(ArrayList<RankingFilterItem> items) {
            this.items = items;
        }

        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Returns "" when context is null instead of calling getString.
     */
    private String getStringOrEmpty(@StringRes int resId) {
        return context == null ? "" : context.getString(resId);
    }

    /**
     * onCategorySelected fires from the category grid when the site has at most one sub-category;
     * onFilterSelected fires from dismiss with both ids and the built title.
     */
    public interface RankingFilterListener {
        void onFilterSelected(long categoryId, long subCategoryId, String title);
        void onCategorySelected(long categoryId, String title);
    }
}
