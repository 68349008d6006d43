/*
 * Runs a two-page photo picker inside a QDNoScrollViewPager: page 0 is the PhotoPickerFragment
 * grid of the current album's photos, and page 1 is the PhotoAlbumListFragment list of albums.
 * AlbumLoader loads the albums asynchronously into the PhotoAlbumManager singleton, which both
 * pages read from. currentAlbumIndex picks the album whose photos fill the grid, and the manager
 * is cleared in onDestroy. Checking photos enables the preview and submit buttons: preview opens a
 * gallery for request 7003, and submit returns the chosen paths under "SELECTED_PHOTOS". onCreate
 * must read the launch options before building views, because the grid fragment is created from
 * them.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.component.entity.photo.OnPhotoCheckListener;
import com.jaltelio.QDReader.component.entity.photo.OnPhotoClickListener;
import com.jaltelio.QDReader.component.entity.photo.Photo;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbum;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbumManager;
import com.jaltelio.QDReader.framework.core.util.PermissionHelper;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.viewpager.QDNoScrollViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;
import com.jaltelio.QDReader.ui.fragment.PhotoAlbumListFragment;
import com.jaltelio.QDReader.ui.fragment.PhotoPickerFragment;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.AlbumLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：图片选择活动
 *
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener, OnPhotoCheckListener, OnPhotoClickListener {
    private PhotoPickerFragment photoPickerFragment;// 图片选择页面
    private PhotoAlbumListFragment albumListFragment;// 相册列表页

    private TextView titleView;// 标题
    private TextView albumButton;// 选择相册按钮

    private TextView previewButton;// 预览按钮
    private TextView submitButton;// 提交按钮

    private QDNoScrollViewPager viewPager;
    private View bottomBar;// 底部栏

    /**
     * Index into PhotoAlbumManager's album list. It is set only when an album is tapped on page 1,
     * so it stays 0 and the first album is shown after loading.
     */
    private int currentAlbumIndex;// 当前相册下标

    private boolean showGif;
    private boolean previewEnabled;
    private int maxCount;
    private int columnCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker);

        // Launch options must be read first, because showLoadingMore passes showGif,
        // previewEnabled, columnCount and maxCount to PhotoPickerFragment.newInstance.
        onNoticeClick();

        // Views and fragments must exist before loadAlbums, because its spinner and its callback
        // go through photoPickerFragment and the title and bottom views.
        showLoadingMore();

        loadAlbums();

        HashMap<String, Object> properties = new HashMap<>();
        withParams(this, properties);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 7003 is the gallery opened by openPreview. RESULT_OK is forwarded to the grid
        // fragment, while result code 1100 ends picking and passes the gallery's data straight
        // back as this activity's result.
        if (requestCode == 7003) {
            if (resultCode == RESULT_OK) {
                if (photoPickerFragment != null) {
                    photoPickerFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == 1100) {
                // 完成选择
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 4, the picker closes when a permission check applies and
        // PermissionHelper.requestDefaultPermissions returns false. Otherwise the albums are
        // loaded again.
        if (requestCode == 4) {
            if (ScreenUtil.isPermissionCheckNeeded() && !PermissionHelper.requestDefaultPermissions(this, 4, false)) {
                finish();
            } else {
                loadAlbums();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PhotoAlbumManager is reached through getInstance() rather than held by this activity, so
        // the album list loaded here is cleared when the activity is destroyed.
        PhotoAlbumManager.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back on the album page (item 1) returns to the photo grid and consumes the key instead
        // of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() == 1) {
            showHeader();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 读取启动参数
     */
    protected void onNoticeClick() {
        Intent intent = getIntent();
        if (intent != null) {
            showGif = intent.getBooleanExtra("SHOW_GIF", false);
            previewEnabled = intent.getBooleanExtra("PREVIEW_ENABLED", true);
            // Only maxCount is clamped: a negative MAX_COUNT such as -5 becomes 0, while COLUMN is
            // used as given. Without an intent, the same defaults as the extras apply.
            maxCount = Math.max(0, intent.getIntExtra("MAX_COUNT", 9));
            columnCount = intent.getIntExtra("COLUMN", 3);
        } else {
            showGif = false;
            previewEnabled = true;
            maxCount = 9;
            columnCount = 3;
        }
    }

    /**
     * 初始化视图
     */
    protected void showLoadingMore() {

        albumButton = (TextView) findViewById(R.id.tv_album);
        albumButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.tv_cancel).setOnClickListener(this);

        viewPager = (QDNoScrollViewPager) findViewById(R.id.container);
        // These instances can be replaced in the PhotoPagerAdapter constructor when the
        // FragmentManager already holds restored fragments.
        photoPickerFragment = PhotoPickerFragment.newInstance(showGif, previewEnabled, columnCount, maxCount, null);
        albumListFragment = PhotoAlbumListFragment.newInstance();

        viewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        bottomBar = findViewById(R.id.bottom);

        previewButton = (TextView) findViewById(R.id.tv_preview);
        // Both buttons start disabled and are enabled only by onPhotoCheck once at least one photo
        // is checked.
        previewButton.setEnabled(false);
        previewButton.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.submit_txt);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    /**
     * 显示加载动画
     *
     * @param loading 加载状态
     */
    private void setPickerLoading(boolean loading) {
        if (photoPickerFragment != null) {
            photoPickerFragment.setRefreshing(loading);
        }
    }

    /**
     * 返回图片选择页
     */
    protected void showHeader() {
        // Refills the grid from the current album before switching back, so an album chosen on
        // page 1 is the one shown.
        notifyLanguageChanged();

        viewPager.setCurrentItem(0);
        updateTitleAndBottom();
    }

    /**
     * 刷新显示
     */
    private void notifyLanguageChanged() {
        if (photoPickerFragment != null) {
            // initRiskHandler returns null when no album exists at currentAlbumIndex, for example
            // before loading finishes, and that null is passed to setPhotos as is.
            photoPickerFragment.setPhotos(initRiskHandler());
            photoPickerFragment.refreshAdapter();
        }
    }

    /**
     * 显示相册列表页
     */
    protected void showFooter() {
        // The album list is refreshed from PhotoAlbumManager before page 1 is shown.
        showPrepare();

        viewPager.setCurrentItem(1);
        updateTitleAndBottom();
    }

    /**
     * 刷新相册列表
     */
    private void showPrepare() {
        if (albumListFragment != null) {
            albumListFragment.setAlbums(PhotoAlbumManager.getInstance().getAlbumList());
            albumListFragment.refreshAlbums();
        }
    }

    /**
     * 更新标题与底部
     */
    private void updateTitleAndBottom() {
        // On the album page, the album button is made INVISIBLE (keeping its space), the title is
        // R.string.xiangce and the bottom bar is gone. On the photo page, the title is the album
        // name (or R.string.xiangce when there is no album), and the bottom bar shows only when
        // the album has at least one photo.
        if (viewPager.getCurrentItem() == 1) {
            albumButton.setVisibility(View.INVISIBLE);
            titleView.setText(getString(R.string.xiangce));
            bottomBar.setVisibility(View.GONE);
        } else {
            albumButton.setVisibility(View.VISIBLE);

            PhotoAlbum album = getCurrentAlbum();
            titleView.setText((album == null) ? getString(R.string.xiangce) : album.getName());

            List<Photo> photoArray = initRiskHandler();
            if (photoArray == null || photoArray.size() < 1) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * 更新预览与提交按钮
     *
     * @param available 是否可用
     */
    private void updateBottomButtons(boolean available) {
        previewButton.setEnabled(available);
        // One flag drives both the enabled state and the text colour of both buttons, so they
        // always change together.
        previewButton.setTextColor(getColorById(available ? R.color.color_3b3f47 : R.color.color_838a96));
        submitButton.setEnabled(available);
        submitButton.setTextColor(getColorById(available ? R.color.color_3b3f47 : R.color.color_838a96));
    }

    /**
     * 异步加载相册列表
     */
    protected void loadAlbums() {
        // The spinner is turned off again in the load callback. AlbumLoader receives only SHOW_GIF
        // from the launch options.
        setPickerLoading(true);
        Bundle args = new Bundle();
        args.putBoolean("SHOW_GIF", showGif);

        AlbumLoader.load(this, args, new AlbumLoader.AlbumLoadCallback() {
            @Override
            public void onAlbumsLoaded(List<PhotoAlbum> albumList) {
                // The list must be stored first, because notifyLanguageChanged, showPrepare and
                // updateTitleAndBottom all read it back through getCurrentAlbum or getAlbumList.
                PhotoAlbumManager.getInstance().setAlbumList(albumList);

                setPickerLoading(false);
                notifyLanguageChanged();
                showPrepare();
                updateTitleAndBottom();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album:
                showFooter();
                break;
            case R.id.tv_preview:
                // -1 tells openPreview to start from the fragment's selected index rather than
                // from a clicked position.
                openPreview(-1);
                break;
            case R.id.tv_cancel:
                // Cancel on the album page only goes back to the grid; on the grid it closes the
                // picker.
                if (viewPager.getCurrentItem() == 1) {
                    showHeader();
                } else {
                    finish();
                }
                break;
            case R.id.submit_txt:
                Intent intent = new Intent();
                ArrayList<String> selectedPhotos = null;
                if (photoPickerFragment != null) {
                    selectedPhotos = photoPickerFragment.getSelectedPaths();
                }
                // With no selected paths no result is set, so the caller receives the default
                // RESULT_CANCELED.
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhotoClick(View v, int pos) {
        // This callback serves both pages. On page 1, pos is an album index, so the album is
        // switched, the old selection is cleared and the buttons are disabled before returning to
        // the grid. On page 0, pos is a photo position to preview.
        if (viewPager.getCurrentItem() == 1) {
            currentAlbumIndex = pos;
            photoPickerFragment.clearSelection();
            updateBottomButtons(false);
            showHeader();
        } else {
            openPreview(pos);
        }
    }

    @Override
    public boolean onPhotoCheck(int pos, Photo photo, int checkedNum) {
        // The buttons follow the checked count: 0 disables them, and any positive count enables
        // them.
        updateBottomButtons(checkedNum > 0);
        return true;
    }

    /**
     * 获取当前相册
     *
     * @return 当前相册
     */
    private PhotoAlbum getCurrentAlbum() {
        return PhotoAlbumManager.getInstance().getAlbumByIndex(currentAlbumIndex);
    }

    /**
     * 获取当前相册下的照片
     *
     * @return 当前相册下的照片
     */
    public List<Photo> initRiskHandler() {
        PhotoAlbum album = getCurrentAlbum();
        // Returns null rather than an empty list when getAlbumByIndex finds no album.
        return (album == null) ? null : album.getPhotos();
    }

    /**
     * 打开照片预览页面
     *
     * @param initIndex 初始下标
     */
    private void openPreview(int initIndex) {
        ArrayList<ImageGalleryItem> imgs = new ArrayList<>();

        ArrayList<String> selectedPhotos = (photoPickerFragment == null) ? null : photoPickerFragment.getSelectedPaths();
        // A negative initIndex (the preview button's -1) starts at
        // photoPickerFragment.getSelectedIndex(), or at 0 when there is no fragment. A clicked
        // position such as 4 is used as is.
        int previewIndex = (initIndex < 0) ? ((photoPickerFragment == null) ? 0 : photoPickerFragment.getSelectedIndex()) : initIndex;
        int count = (selectedPhotos == null) ? 0 : selectedPhotos.size();
        // Only the selected paths become gallery items, each with an empty string as its second
        // argument.
        for (int i = 0; i < count; i++) {
            imgs.add(new ImageGalleryItem(selectedPhotos.get(i), ""));
        }

        // Request code 7003 is the one matched in onActivityResult.
        ActivityLauncher.openImageSelectionGallery(PhotoPickerActivity.this,
                7003,
                imgs,
                currentAlbumIndex,
                previewIndex,
                maxCount);
    }

    /**
     * There are two fixed pages: position 0 is the grid and 1 is the album list. Any other
     * position falls to the grid through the default case.
     */
    private class PhotoPagerAdapter extends FragmentPagerAdapter {
        PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            List<Fragment> fragments = (fm == null) ? null : fm.getFragments();
            // After the activity is recreated, the FragmentManager already holds the fragments.
            // When exactly two are found, they replace the fields so the activity talks to the
            // attached instances. A failed cast is logged, and any field not yet assigned keeps
            // its earlier value.
            if (fragments != null && fragments.size() == 2) {
                try {
                    photoPickerFragment = (PhotoPickerFragment) fragments.get(0);
                    albumListFragment = (PhotoAlbumListFragment) fragments.get(1);
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            BasePagerFragment fragment;
            switch (position) {
                default:
                case 0:
                    // Each page's fragment is created here only when its field is still null.
                    if (photoPickerFragment == null) {
                        photoPickerFragment = PhotoPickerFragment.newInstance(showGif, previewEnabled, columnCount, maxCount, null);
                    }
                    fragment = photoPickerFragment;
                    break;
                case 1:
                    if (albumListFragment == null) {
                        albumListFragment = PhotoAlbumListFragment.newInstance();
                    }
                    fragment = albumListFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
