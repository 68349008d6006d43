/*
 * Binds one flower-reward tip row: the date, the name followed by the booklist_flowers text, and
 * the book-list name. It also shows either the get-award button or the awarded amount, depending
 * on whether the reward was already taken.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookListTipInfoItem;
import com.jaltelio.QDReader.traditional.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookListTipViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    public View topDivider;
    public TextView monthText;
    private TextView showText;
    private TextView timesText;
    private TextView nameText;
    private TextView getsText;
    private TextView descriptionText;

    private View.OnClickListener clickListener;

    public BookListTipViewHolder(Context mContext, View rootView) {
        super(rootView);
        context = mContext;
        topDivider = rootView.findViewById(R.id.top_divider);
        monthText = (TextView) rootView.findViewById(R.id.month);
        timesText = (TextView) rootView.findViewById(R.id.times);
        nameText = (TextView) rootView.findViewById(R.id.name);
        showText = (TextView) rootView.findViewById(R.id.show);
        getsText = (TextView) rootView.findViewById(R.id.gets);
        descriptionText = (TextView) rootView.findViewById(R.id.description);

    }

    /**
     * tipInfoItem.time is read as epoch milliseconds. The yue and ri strings are spliced into the
     * SimpleDateFormat pattern unquoted, so they must not contain pattern letters.
     */
    public void bindData(BookListTipInfoItem tipInfoItem) {
        Date date = new Date(tipInfoItem.time);
        String time = new SimpleDateFormat("MM" + context.getString(R.string.yue) + "dd" + context.getString(R.string.ri)).format(date);
        timesText.setText(time);

        String txt = tipInfoItem.name + " " + context.getString(R.string.booklist_flowers);
        nameText.setText(txt);

        txt = tipInfoItem.bookListName;
        descriptionText.setText(txt);

        txt = context.getString(R.string.booklist_tips_getaward);
        getsText.setText(txt);

        // The amount is "+", the count and the unit string. Every character except the last is
        // bold, full size and color_ed424b, and the last is shrunk to 0.8. E.g. flowerCount 12
        // gives "+12" plus the unit; with a one-character unit, only the unit is shrunk.
        txt = "+" + tipInfoItem.flowerCount + context.getString(R.string.flowers_shu_one);
        SpannableString ss = new SpannableString(txt);
        RelativeSizeSpan normalSize = new RelativeSizeSpan(1.0f); //1.0f代表正常大小
        RelativeSizeSpan restSize = new RelativeSizeSpan(0.8f);
        StyleSpan ssb = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan foreground = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b));
        ss.setSpan(normalSize, 0, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(foreground, 0, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(ssb, 0, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(restSize, ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        showText.setText(ss);

        // isGet 1 shows the amount; any other value shows the button. The button is tagged with
        // the item so the click listener can tell which reward was tapped.
        if (tipInfoItem.isGet == 1) {
            getsText.setVisibility(View.GONE);
            showText.setVisibility(View.VISIBLE);
        } else {
            getsText.setVisibility(View.VISIBLE);
            showText.setVisibility(View.GONE);
        }
        getsText.setTag(tipInfoItem);
        if (this.clickListener != null) {
            getsText.setOnClickListener(clickListener);
        }
    }

}
