/*
 * Shows a book's details under a parallax cover header. The book item comes from the launching
 * intent and is handed to the detail view. When the category callback reports an image URL, the
 * first non-blank one is loaded into the cover, and the blurred copy is made visible only after a
 * load succeeds. Scroll events drive updateParallax, which moves both header images up at half the
 * scroll speed, stopping at a fixed dimension. Once scrolling passes that limit, the title text
 * slides into view. The back button and the bottom button both just close the screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.ShowBookForNotQdView;

import java.util.HashMap;

/**
 * Serves as the scroll listener and the category callback for its own detail view, so scrolling
 * and the cover URL both come back through this class.
 */
public class ShowBookForNotQdActivity extends BaseActivity implements View.OnClickListener, QDScrollView.OnScrollListener, ShowBookForNotQdView.CategoryCallback {
    private ShowBookDetailItem bookItem;
    private ImageView coverImage;//封面图
    private String coverUrl;
    private ImageView blurImage;//模糊封面图
    private TextView titleView;
    private ShowBookForNotQdView bookView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so bookItem is already set when onNoticeClick passes it to
        // the detail view.
        parseIntent(getIntent());

        setContentView(R.layout.showbook_activity_for_notqd);
        setImmersive(true);
        onNoticeClick();
        showLoadingMore();

        // Starting at 0 puts the header images at their rest position and hides the title before
        // any scroll event arrives.
        updateParallax(0);
        withParams(this, new HashMap<String, Object>());
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void parseIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("ShowBookDetailItem")) {//若无此参数则关闭页面
            finish();
        }

        bookItem = intent.getParcelableExtra("ShowBookDetailItem");
        // A missing item or a negative book id also makes the screen finish.
        if (bookItem == null || bookItem.mQDBookId < 0)
            finish();
    }

    private void onNoticeClick() {
        LinearLayout toolbar = (LinearLayout) findViewById(R.id.layoutTitleBar);
        titleView = (TextView) findViewById(R.id.tvActivityTitle);

        coverImage = (ImageView) findViewById(R.id.book_category_image);//头部背景图
        blurImage = (ImageView) findViewById(R.id.book_category_image_blur);//头部模糊背景图
        // Stays invisible until a cover bitmap loads, so the blurred layer never shows over an
        // empty header.
        blurImage.setVisibility(View.INVISIBLE);
        ImageLoader.loadWithConfig(coverImage, coverUrl, ImageLoader.defaultConfig, new GlideImageLoaderConfig.LoadCallback() {
            @Override
            public void onSuccess(Bitmap resource) {
                if (blurImage != null) {
                    blurImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

        bookView = (ShowBookForNotQdView) findViewById(R.id.viewShowBookForNotQd);
        // The activity is given for both listener arguments, since it implements OnScrollListener
        // and CategoryCallback.
        bookView.setData(bookItem, this, this);
    }


    private void showLoadingMore() {
        findViewById(R.id.tvBackBtn).setOnClickListener(this);
        findViewById(R.id.tvBottomBtn).setOnClickListener(this);
    }

    @Override
    public void onScrolled(QDScrollView scrollView, int x, int y, int oldx, int oldy) {
        updateParallax(y);
    }

    /**
     * Worked example, taking maxOverlapY as 300 px and height as 150 px. At y=400 the images move
     * by -200 and the title sits at 150-(400-300)=50. At y=500 the title value is -50, which is
     * clamped to 0. At y=800 the images stop at -300.
     */
    public void updateParallax(int y) {
        //视差
        int parallaxAmount = (int) (y * 0.5);
        int maxOverlapY = getResources().getDimensionPixelSize(R.dimen.length_100);
        if (parallaxAmount > maxOverlapY) {
            ViewHelper.setTranslationY(coverImage, -maxOverlapY);
            ViewHelper.setTranslationY(blurImage, -maxOverlapY);
        } else {
            ViewHelper.setTranslationY(coverImage, -parallaxAmount);
            ViewHelper.setTranslationY(blurImage, -parallaxAmount);
        }

        //改变头部文字位置
        if (y > maxOverlapY) {
            int height = DensityUtil.dpToPx(50.0F);
            int translationY = height - (y - maxOverlapY);
            // Clamped to [0, height] so the title never goes above its rest position or further
            // below it than height.
            if (translationY < 0)
                translationY = 0;
            if (translationY > height)
                translationY = height;
            Logger.d("y:" + y + ",translationY:" + translationY + ",height:" + height);
            ViewHelper.setTranslationY(titleView, translationY);
            titleView.setVisibility(View.VISIBLE);
            // The name is set again on every scroll past the limit, and it is read from bookItem,
            // which must be non-null here.
            titleView.setText(bookItem.mBookName);

        } else
            titleView.setVisibility(View.GONE);
    }

    @Override
    public void onCategoryImageUrl(String url) {
        // Only the first non-blank URL is used. Once coverUrl is set, later callbacks change
        // nothing.
        if (FormatUtils.isBlank(coverUrl)) {
            coverUrl = url;
            ImageLoader.loadWithConfig(coverImage, coverUrl, ImageLoader.defaultConfig, new GlideImageLoaderConfig.LoadCallback() {
                @Override
                public void onSuccess(Bitmap resource) {
                    if (blurImage != null) {
                        blurImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons lead to the same finish.
        switch (v.getId()) {
            case R.id.tvBackBtn:
            case R.id.tvBottomBtn:
                finish();
                break;
        }
    }
}
