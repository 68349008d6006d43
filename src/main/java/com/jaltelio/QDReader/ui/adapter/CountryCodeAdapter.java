/*
 * Lists country names grouped by the first letter of each item's sort letters, with a letter
 * heading only above the first item of each group. getSectionForPosition uses the first char of an
 * item's sort letters as its section number. getPositionForSection scans from the top for the
 * first item whose uppercased first char equals that number. getView compares that position with
 * its own to decide whether to show the heading, so the grouping reads right when the list is
 * sorted by those letters.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.jaltelio.QDReader.component.entity.CountryCodeItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.CategoryNameViewHolder;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<CountryCodeItem> countryCodes;

    public CountryCodeAdapter(Context context, List<CountryCodeItem> countryCodes) {
        this.context = context;
        this.countryCodes = countryCodes;
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final CountryCodeItem codeItem = countryCodes.get(position);
        CategoryNameViewHolder holderView;
        // Rows are recycled: a new view is inflated and its holder stored as the tag only when no
        // view is passed in; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.countrycode_listview_item, null);
            holderView = new CategoryNameViewHolder(view, position);
            view.setTag(holderView);
        } else {
            holderView = (CategoryNameViewHolder) view.getTag();
        }

        // Example: with sort letters "A", "A", "B", position 1 has section 'A', whose first
        // position is 0, so its heading is hidden, while positions 0 and 2 show "A" and "B".
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            holderView.categoryText.setVisibility(View.VISIBLE);
            holderView.categoryText.setText(codeItem.getSortLetters());
        } else {
            holderView.categoryText.setVisibility(View.GONE);
        }

        holderView.nameText2.setText(countryCodes.get(position).getCountryName());

        return view;

    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan on every call, so each getView walks the list up to the start of its group;
        // -1 means no item has that first char, and every item's sort letters need at least one
        // char.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = countryCodes.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return countryCodes.get(position).getSortLetters().charAt(0);
    }
}
