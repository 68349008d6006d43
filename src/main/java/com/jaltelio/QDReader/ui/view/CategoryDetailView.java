/*
 * Deprecated container that pairs the category filter bar with a book list. A URL produced by the
 * bar is loaded into BookItemView. The list's load callbacks in turn disable the bar while
 * loading, hide it on failure or a null response, and rebind it with the response object on
 * success. Only the attribute-set constructor exists, so the view is created from layout XML.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

@Deprecated
public class CategoryDetailView extends LinearLayout {

    BookStoreCategoryDetailToolbar toolbar;
    BookItemView bookItemView;
    LayoutInflater inflater;
    private String addfrom;
    private int site;

    public CategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);

        initView();
    }

    private void initView() {
        this.setOrientation(VERTICAL);

        inflater.inflate(R.layout.category_detail_view, this, true);

        toolbar = (BookStoreCategoryDetailToolbar) findViewById(R.id.filter_bar);
        // Each confirmed filter change reloads the list with the new URL.
        toolbar.setOnChangedListener(new BookStoreCategoryDetailToolbar.CategoryChangeListener() {
            @Override
            public void onUrlChanged(String url) {
                // 分类详情页
                loadUrl(url);
            }
        });
        bookItemView = (BookItemView) findViewById(R.id.main_container);
        if (addfrom != null && !addfrom.equals("")) {
            bookItemView.setAddfrom(addfrom);
        }

        // 分类详情页不显示子标签
        bookItemView.setIsShowSubTag(false);
        bookItemView.setOnBookItemLoadListener(new BookItemView.OnBookItemLoadListener() {
            @Override
            public void onLoadFailed() {
                toolbar.setVisibility(GONE);
            }

            // Showing, binding and re-enabling the bar happen together on success, so its dialogs
            // get the data from the response the list just loaded.
            @Override
            public void onLoadSuccess(JSONObject obj) {
                if (obj != null) {
                    toolbar.setVisibility(VISIBLE);
                    toolbar.setJsonObject(obj);
                    toolbar.setEnabled(true);
                } else {
                    toolbar.setVisibility(GONE);
                }
            }

            @Override
            public void onLoadStart() {
                // The bar stays disabled from load start until a success re-enables it; on failure
                // it is hidden but not re-enabled.
                toolbar.setEnabled(false);
            }

            @Override
            public void onLoadProgress() {
                toolbar.setEnabled(false);
            }
        });
    }

    /**
     * The URL is set before init so that the reload uses it.
     */
    public void loadUrl(String url) {
        bookItemView.setUrl(url);
        bookItemView.init();
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setAddfrom(String addfrom) {
        this.addfrom = addfrom;
    }
}
