/*
 * Builds the portrait reader's whole view tree in code: a scrolling picture list for reading type
 * 0, and a pager for types 1 and 2, with a top bar and a bottom bar laid over both in one
 * FrameLayout. Both readers run on the shared readState from the base activity: onDataReady asks
 * bookManager for the section's pictures, and onSectionLoaded hands them to whichever reader is
 * showing. The pager never really moves. It sits on item pagerOffset, turnTo turns each swipe into
 * a change of readState.currentPicIndex, and refreshCurrentPage rebuilds the pages and snaps back
 * to the middle. initView must run before initData, because showReaderView and every later step
 * touch the views it creates.
 */
package com.jaltelio.QDReader.comic.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.R;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.app.ReadPageOptions;
import com.jaltelio.QDReader.comic.bll.PicLoadCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.scroller.ComicScrollAdapter;
import com.jaltelio.QDReader.comic.scroller.DalsaTorScrollReaderListView;
import com.jaltelio.QDReader.comic.ui.widget.DalsaTorReaderBottomBar;
import com.jaltelio.QDReader.comic.util.ComicUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * Portrait comic reader. Reading type 0 scrolls through the pictures in a list; 1 turns pages
 * left to right and 2 right to left in a pager.
 */
public class DalsaTorReadingVerticalActivity extends DalsaTorReadingBaseActivity {

    /**
     * Set before the reader is replaced by another one, so this one closes.
     */
    public boolean finishRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity leaves app null, no view is built at all, so nothing after
        // onCreate may be reached in that state.
        if (app == null) {
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void initView() {
        FrameLayout root = new FrameLayout(this);

        scrollReaderList = new DalsaTorScrollReaderListView(this);
        scrollReaderList.setDivider(null);
        scrollReaderList.setOnComicPageChangeListener(scrollListener);
        scrollReaderList.setOnComicTouchListener(touchListener);
        root.addView(scrollReaderList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The adapter gets screenWidth, the same width loadPic passes to the decoder, so list rows
        // and pager pictures are sized alike.
        scrollAdapter = new ComicScrollAdapter(scrollReaderList, this, screenWidth);

        verticalPager = new DalsaTorReaderViewPager(this);
        verticalPager.setAdapter(new PicPagerAdapter());
        verticalPager.setPageChangeListener(new DalsaTorReaderViewPager.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turnTo(position);
            }

            @Override
            public void loadNextSection() {
                // Both directions use the same options, switching section and updating progress,
                // and report to the same sectionLoadCallback. turnTo reaches these methods through
                // getPageChangeListener when a swipe passes either end of the picture list.
                ReadPageOptions options = ReadPageOptions.newBuilder().withSwitchSection().withUpdateProgress().build();
                readState.loadNextSection(options, sectionLoadCallback);
            }

            @Override
            public void loadPrevSection() {
                ReadPageOptions options = ReadPageOptions.newBuilder().withSwitchSection().withUpdateProgress().build();
                readState.loadPrevSection(options, sectionLoadCallback);
            }
        });
        root.addView(verticalPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        topBarLayout = new RelativeLayout(this);
        topBarLayout.setBackgroundColor(0xee222222);
        TextView back = barText("返回", R.id.tvBack);
        topBarLayout.addView(back);
        ImageView more = new ImageView(this);
        more.setId(R.id.imgMore);
        more.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topBarLayout.addView(more, moreParams);
        // Both bars start hidden; showMenu and hideMenu are the only places here that change them
        // together.
        topBarLayout.setVisibility(View.GONE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the width, is as tall as
        // its content and sits at the top edge.
        root.addView(topBarLayout, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        bottomBar = new DalsaTorReaderBottomBar(this);
        bottomBar.attachActivity(this);
        bottomBar.setBackgroundColor(0xee222222);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // Id 0 makes barText skip both the id and the click listener, so these two labels only
        // display text.
        sectionNameText = barText("", 0);
        currentImageText = barText("", 0);
        column.addView(sectionNameText);
        column.addView(currentImageText);
        pageSeekBar = new SeekBar(this);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The jump happens only when the thumb is released, so dragging across many pictures
            // starts one load, not one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                jumpToPic(seekBar.getProgress());
            }
        });
        column.addView(pageSeekBar);
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(barText("上一话", R.id.tvPreChapter));
        // Its text is left empty here and filled in by updateNightText at the end of initView.
        initOverlay = barText("", 0);
        initOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNightMode();
            }
        });
        buttons.addView(initOverlay);
        buttons.addView(barText("下一话", R.id.tvNextChapter));
        TextView setting = barText(getString(R.string.yuedushezhi), 0);
        setting.setId(R.id.tvSetting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });
        buttons.addView(setting);
        column.addView(buttons);
        bottomBar.addView(column);
        bottomBar.setVisibility(View.GONE);
        root.addView(bottomBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        setContentView(root);
        initLoadingView();
        showLoading();
        updateNightText();
    }

    @Override
    public void onClick(View v) {
        // Menu views created with a nonzero id send their taps to clickListener, and taps that
        // reach the activity itself take the same route.
        clickListener.onClick(v);
    }

    /**
     * The reading settings (brightness, page modes, landscape) take the bottom bar's place.
     */
    private void showSettingDialog() {
        // The menu is built once, on first use, and then reused, so it keeps the comicId it was
        // given first.
        if (readerDialog == null) {
            readerDialog = new ComicReaderMenu(this, 0, null, readState.comicId);
        }
        // The bars and system bars are hidden before the settings menu opens, so the two never
        // show at the same time.
        hideMenu();
        readerDialog.showMenu();
    }

    /**
     * Nonzero ids get both the id and the shared clickListener; the padding is 24 raw pixels, not
     * dp.
     */
    private TextView barText(String text, int id) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setPadding(24, 24, 24, 24);
        if (id != 0) {
            view.setId(id);
            view.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    protected void initData() {
        updateReadingType();
        showReaderView();
    }

    private void showReaderView() {
        // Only one reader is visible at a time: type 0 shows the list, and types 1 and 2 both use
        // the pager.
        boolean scroll = readingType == 0;
        scrollReaderList.setVisibility(scroll ? View.VISIBLE : View.GONE);
        verticalPager.setVisibility(scroll ? View.GONE : View.VISIBLE);
    }

    /**
     * The comic is open: its pictures load, and the section shows once they are there.
     */
    @Override
    protected void onDataReady() {
        // Called again after initData so the visible reader matches the reading type once the
        // comic's data is in.
        updateReadingType();
        showReaderView();
        bookManager.loadSectionPics(readState, new PicLoadCallback() {
            @Override
            public void onSuccess() {
                // Success and error both send message 0, so the UI handler goes on even when a
                // picture fails, rather than waiting.
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(ComicSectionPicInfo picInfo) {
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onSectionLoaded() {
        // Nothing happens until the picture list exists, so an early message leaves both readers
        // untouched.
        if (readState.picList == null) {
            return;
        }
        if (readingType == 0) {
            // The list reader gets the whole picture list and then scrolls to the current section
            // and picture. The pager instead rebuilds its pages around currentPicIndex.
            scrollAdapter.setData(readState.picList);
            scrollAdapter.scrollTo(readState.currentSectionId, readState.currentPicIndex);
        } else {
            refreshCurrentPage();
        }
        updateProgressBar();
    }

    @Override
    protected void updateProgress() {
        updateProgressBar();
    }

    @Override
    protected void refreshReaderUi() {
        if (bottomBar != null) {
            bottomBar.refreshState();
        }
    }

    @Override
    protected void hideTopBar() {
        topBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMenu() {
        topBarLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // barsVisible is also what isSwipeEnabled returns.
        barsVisible = true;
        showSystemBar(getWindow().getDecorView());
        updateProgressBar();
    }

    @Override
    public void hideMenu() {
        topBarLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        barsVisible = false;
        hideSystemBar(getWindow().getDecorView());
    }

    /**
     * While the bars are up a tap closes them instead of reading on.
     */
    @Override
    public boolean isSwipeEnabled() {
        return barsVisible;
    }

    @Override
    public void hideSystemBar(View onScreenView) {
        // The onScreenView argument is ignored and the decor view is always used. With
        // IMMERSIVE_STICKY, a swipe from the edge shows the system bars only for a moment before
        // they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void showSystemBar(View onScreenView) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Keeps the new page reading type and opens the reader again in it.
     */
    public void switchReadingType(int type) {
        // The type is stored in preferences before the reload, so readers opened later start in
        // it.
        ComicUtil.ScrollTypeSetter.set(type);
        readingType = type;
        reloadReader();
        // The flag is read only after reloadReader returns, so if it is set by then, this instance
        // closes.
        if (finishRequested) {
            finish();
        }
    }

    /**
     * Decodes the picture if it has no bitmap, then shows the current page again.
     */
    public void loadPic(final ComicSectionPicInfo picInfo) {
        // A live bitmap needs no work; a missing or recycled one is decoded again.
        if (picInfo.bitmap != null && !picInfo.bitmap.isRecycled()) {
            refreshCurrentPage();
            return;
        }
        // Decoding runs on ComicExecutor, away from the caller's thread. The result is written
        // into picInfo, with mState 0 on success and 1 on failure. The refresh is then posted to
        // uiHandler whether or not decoding worked, so a failed picture still leads to a redraw of
        // the current page.
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                try {
                    picInfo.bitmap = ((ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA)).loadPicBitmap(picInfo, screenWidth);
                    picInfo.mState = 0;
                } catch (Exception e) {
                    Logger.exception(e);
                    picInfo.mState = 1;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCurrentPage();
                    }
                });
            }
        });
    }

    public void refreshCurrentPage() {
        // getItemPosition returns POSITION_NONE, so this call rebuilds every page from the new
        // currentPicIndex. The jump back to the middle then happens without animation.
        verticalPager.getAdapter().notifyDataSetChanged();
        verticalPager.setCurrentItem(pagerOffset, false);
    }

    private void jumpToPic(int index) {
        // Out-of-range progress is ignored; for example, with 20 pictures, index 20 does nothing.
        if (readState.picList == null || index < 0 || index >= readState.picList.size()) {
            return;
        }
        // The index and picId are both kept in step, as turnTo does.
        readState.setCurrentPicIndex(index);
        readState.currentPicId = readState.picList.get(index).picId;
        if (readingType == 0) {
            scrollAdapter.scrollTo(readState.currentSectionId, index);
        } else {
            // Page modes have nothing to scroll: loading the picture ends in refreshCurrentPage,
            // which shows it in the middle page.
            loadPic(readState.picList.get(index));
        }
        updateProgressBar();
    }

    /**
     * A swipe lands one page off the middle: the reader moves a picture on or back (the other way
     * round when reading right to left), or to the next or previous section at the ends.
     */
    private void turnTo(int position) {
        // Landing on the middle item is not a move. The pager is put back there after every
        // refresh.
        if (position == pagerOffset || readState.picList == null) {
            return;
        }
        // Example: with pagerOffset 3, position 4 gives step +1. In reading type 2 that becomes
        // -1, so from picture 5 the target is picture 4.
        int step = position > pagerOffset ? 1 : -1;
        if (readingType == 2) {
            step = -step;
        }
        int target = readState.currentPicIndex + step;
        // With 10 pictures, moving on from index 9 gives target 10, which loads the next section
        // instead of a picture.
        if (target >= readState.picList.size()) {
            verticalPager.getPageChangeListener().loadNextSection();
        } else if (target < 0) {
            verticalPager.getPageChangeListener().loadPrevSection();
        } else {
            // The normal case returns early; the pager is recentred later by loadPic's
            // refreshCurrentPage.
            readState.setCurrentPicIndex(target);
            readState.currentPicId = readState.picList.get(target).picId;
            updateReadingRecord(readState.comicId, readState.currentSectionId);
            loadPic(readState.picList.get(target));
            updateProgressBar();
            return;
        }
        // At a section edge the pager goes straight back to the middle, so it does not stay on a
        // neighbour that has no picture.
        verticalPager.setCurrentItem(pagerOffset, false);
    }

    /**
     * Pages around the middle show the picture that many steps from the current one.
     */
    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Positions run from 0 to 2*pagerOffset-1 with the middle at pagerOffset. That leaves
            // pagerOffset pages before it and one fewer after; with pagerOffset 3, the steps run
            // from -3 to +2.
            return pagerOffset * 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged throw away and rebuild every page, which
            // refreshCurrentPage relies on.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(DalsaTorReadingVerticalActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The step is mirrored exactly as in turnTo, so each neighbour shows the picture a
            // swipe there would open. For example, in type 2, position 4 with pagerOffset 3 shows
            // currentPicIndex-1.
            int step = position - pagerOffset;
            if (readingType == 2) {
                step = -step;
            }
            int index = readState == null ? -1 : readState.currentPicIndex + step;
            // A position outside the list, or a picture with no live bitmap, stays an empty
            // ImageView; nothing starts decoding here.
            if (readState != null && readState.picList != null && index >= 0 && index < readState.picList.size()) {
                ComicSectionPicInfo pic = readState.picList.get(index);
                if (pic.bitmap != null && !pic.bitmap.isRecycled()) {
                    bindPicture(pic, null, view);
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
