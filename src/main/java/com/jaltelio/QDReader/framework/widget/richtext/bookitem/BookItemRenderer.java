/*
 * Renders a book card off-screen into a Bitmap. The layout is inflated and filled with the cached
 * cover, the book name and an author line joined with "·". It is then measured and laid out at
 * screen width by a fixed dimension height, and the resulting view is handed to
 * ViewUtil.createBitmap. Nothing is attached to a window, so the explicit measure and layout are
 * what give the view its size.
 */
package com.jaltelio.QDReader.framework.widget.richtext.bookitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ViewUtil;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.richtext.b.BookItemData;

public class BookItemRenderer
{
    public static Bitmap renderItem(Context context, BookItemData data)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, no root layout params are applied; the size comes only from the
        // exact specs set further down.
        View itemView = inflater.inflate(R.layout.richtext_book_item_new_layout, null);

        ImageView ivCover = (ImageView)itemView.findViewById(R.id.qdivCover);
        TextView tvBookName = (TextView)itemView.findViewById(R.id.tvBookName);
        TextView tvAuthorName = (TextView)itemView.findViewById(R.id.tvAuthorName);

        /**
         * 封面处理
         */
        Bitmap coverBitmap = null;
        // Any exception from building the URL or reading the cache is printed and swallowed, so
        // the card still renders. Without a bitmap, the cover view keeps whatever the layout
        // supplies.
        try {
            String coverUrl = CoverUrlBuilder.getBookCoverUrl(data.bookId);
            coverBitmap = ImageCache.getBitmap(coverUrl);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (coverBitmap != null)
        {
            ivCover.setImageBitmap(coverBitmap);
        }

        /**
         * 名称
         */
        tvBookName.setText(data.bookName);

        /**
         * 作者 分类 连载
         */
        StringBuffer buf = new StringBuffer();
        // For example, a null author, category "X" and an empty status give "佚名·X". Empty category
        // or status parts add no separator.
        if (data.authorName != null && data.authorName.length() != 0) {
            buf.append(data.authorName);
        } else {
            buf.append("佚名");
        }
        if (data.categoryName != null && data.categoryName.length() > 0) {
            buf.append("·" + data.categoryName);
        }
        if (data.bookStatus != null && data.bookStatus.length() > 0) {
            buf.append("·" + data.bookStatus);
        }
        tvAuthorName.setText(buf.toString());

        // Both specs are EXACTLY, so the card is always screen-wide and length_168 tall, whatever
        // its content needs.
        int width = ScreenUtil.getScreenWidth(); // 最大宽度
        int height = context.getResources().getDimensionPixelSize(R.dimen.length_168); // 固定了图片规格比例
        int widthSpec =  View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec =  View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        itemView.measure(widthSpec, heightSpec);
        itemView.layout(0, 0, width, height);

        return ViewUtil.createBitmap(itemView);
    }
}
