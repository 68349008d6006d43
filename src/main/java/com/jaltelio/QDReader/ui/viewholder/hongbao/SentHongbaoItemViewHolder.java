/*
 * Binds one row of the sent red-packet list: a cover with a type badge, book name and author, an
 * optional naming time, a send summary and a status text. bind keeps only the packet id, which a
 * tap on the row passes to the sent-packet result page.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSentItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GetMyHourHongBaoResultActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class SentHongbaoItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    private ImageView coverImage;
    private ImageView bookTypeIcon;
    private TextView bookNameText;
    private TextView namingTimeText;
    private TextView authorText;
    private TextView timeText;
    private TextView hbInfoText;
    private TextView statusText;

    private long hbId;

    private Context context;

    /**
     * 8 dp in pixels, used as top padding for the first row only; it is reset to 0 for every other
     * position on each bind.
     */
    private int topPadding;

    public SentHongbaoItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        topPadding = DensityUtil.dp2px(8.0F);
        initViews();
    }

    private void initViews() {

        coverImage = (ImageView) rootView.findViewById(R.id.ivBookCover);
        bookTypeIcon = (ImageView) rootView.findViewById(R.id.ivBookTypeIcon);
        bookNameText = (TextView) rootView.findViewById(R.id.tvBookName);
        namingTimeText = (TextView) rootView.findViewById(R.id.tvNamingTime);
        authorText = (TextView) rootView.findViewById(R.id.tvAuthor);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        hbInfoText = (TextView) rootView.findViewById(R.id.tvHbInfo);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);

        rootView.setOnClickListener(this);
    }

    public void bind(HourHongBaoSentItem item) {
        if (item != null) {

            rootView.setPadding(0, item.getIndex() == 0 ? topPadding : 0, 0, 0);

            hbId = item.getHbId();

            // Type 2 shows a comic badge and 3 an audio badge. Other types hide the badge and set
            // it to a transparent drawable, so a recycled row keeps no old icon.
            if(item.getBookType() == 2){
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                bookTypeIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
                bookTypeIcon.setVisibility(View.VISIBLE);
            }else if (item.getBookType() == 3) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                bookTypeIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
                bookTypeIcon.setVisibility(View.VISIBLE);
            }else{
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                bookTypeIcon.setImageResource(R.drawable.transparent);
                bookTypeIcon.setVisibility(View.GONE);
            }

            bookNameText.setText(item.getBookName());
            // A blank naming time uses INVISIBLE rather than GONE, so the line keeps its space and
            // the layout does not shift between rows.
            if(FormatUtils.isBlank(item.getNamingTime())){
                namingTimeText.setVisibility(View.INVISIBLE);
            }else{
                namingTimeText.setVisibility(View.VISIBLE);
                namingTimeText.setText(item.getNamingTime());
            }
            authorText.setText(item.getBookAuthor());

            // The format resource takes the formatted send date, the packet count and the amount,
            // in that order. The result is parsed as HTML, so markup in the resource can style
            // parts of the line.
            hbInfoText.setText(Html.fromHtml(String.format(getString(R.string.shijian_geshu_dianshu),DateFormatUtil2.formatDate(item.getSendTime()),item.getSendHbNum(),item.getSendAmount())));

            statusText.setText(item.getStatusStr());

        }
    }

    @Override
    public void onClick(View v) {
        // Only the row itself was given this listener, so any other view is ignored.
        if(v == rootView){
            GetMyHourHongBaoResultActivity.start(context,hbId);
        }
    }

    protected String getString(int resId) {
        return context != null ? context.getString(resId) : "";
    }
}
