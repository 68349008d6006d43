/*
 * Two UI tests run the new-dynamic screen's picture picker over pictures the test writes to
 * external storage. The tests also register a content provider that answers for the media store.
 * openPublish signs in and reaches the publish screen, and openPicker writes the files, registers
 * PictureStore and picks the gallery option. Each test then opens the picker from the returned
 * intent and hands results back by hand with receiveResult. It then checks the strip of picked
 * pictures on the publish screen. The first test also posts the dynamic and finds its images in
 * the user's dynamic list, and the second picks from the Camera album through the preview gallery.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture picker of a new dynamic (the shelf's 动态 page): it lists the device's pictures from its picture store,
 * picked ones (in the grid or in the preview gallery) go back to the input screen, and posted they go up to the
 * stand-in's storage, so the dynamic shows them among the reader's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {
    @Test
    public void picturesPickedInTheGridArePostedWithTheDynamic() throws Exception {
        // Set before AppRun.start. This is the only test here that posts pictures.
        System.setProperty("qd.cos.key", "photo-test-key16");
        MainGroupActivity main = AppRun.start();
        QDUserDynamicPublishActivity publish = openPublish(main);
        Intent started = openPicker(publish);
        PhotoPickerActivity picker = (PhotoPickerActivity) AppRun.open(started);
        RecyclerView grid = grid(picker);
        // The grid fills only after the picture query, so its count is polled rather than read at
        // once.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 2));
        // Clicking a cell's v_selected marker picks that picture. Idling after each click lets the
        // adapter rebind before the next holder is looked up.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_selected).performClick();
        AppRun.idle();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_selected).performClick();
        AppRun.idle();
        AppRun.screenshot(picker, "photo-picker");
        AppRun.tap(picker, picker.getString(R.string.wancheng));
        assertTrue(picker.isFinishing());
        // The shadowed activities don't pass results on by themselves, so the picker's result is
        // delivered to the publish screen here.
        shadowOf(publish).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle();
        // Two picked pictures give three strip items, so the strip holds one item besides the
        // pictures. The second test's one picture gives two.
        assertEquals(3, strip(publish).getAdapter().getItemCount());

        ((EditText) publish.findViewById(R.id.edittext)).setText("雨夜里拍的两张街灯");
        AppRun.screenshot(publish, "photo-picker-input");
        AppRun.tap(publish, publish.getString(R.string.user_dynamic_publish_submit));
        // Posting completes later, so the finish of the publish screen is polled.
        assertTrue(AppRun.waitFor(publish::isFinishing));

        MainTabsAccountTest.row(main, "我的动态").performClick();
        // The row's click only records a started activity on the application. Handing that intent
        // to main.onNewIntent is what brings up the dynamic list that AppRun.next waits for.
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        UserDynamicListActivity dynamics = AppRun.next(UserDynamicListActivity.class);
        assertTrue(StoreViews.shows(dynamics, "两张街灯"));
        RecyclerView images = dynamics.findViewById(R.id.image_container);
        // Two images, the two picked in the grid.
        assertEquals(2, images.getAdapter().getItemCount());
        AppRun.idle();
        AppRun.screenshot(dynamics, "photo-picker-posted");
    }

    @Test
    public void aPictureOfAnotherAlbumChosenInThePreviewGalleryGoesBackToTheInput() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDUserDynamicPublishActivity publish = openPublish(main);
        Intent started = openPicker(publish);
        PhotoPickerActivity picker = (PhotoPickerActivity) AppRun.open(started);
        RecyclerView grid = grid(picker);
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 2));
        // The album list opens from its label text. Choosing Camera narrows the grid to that
        // folder's one file, bridge.jpg.
        AppRun.tap(picker, picker.getString(R.string.xiangce));
        AppRun.screenshot(picker, "photo-picker-albums");
        AppRun.tap(picker, "Camera");
        assertEquals(1, grid.getAdapter().getItemCount());
        // Clicking the photo itself, not its v_selected marker, opens the preview gallery instead
        // of picking it.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        AppRun.idle();

        Intent preview = shadowOf(picker).getNextStartedActivity();
        QDImageSelectionGalleryActivity gallery = (QDImageSelectionGalleryActivity) AppRun.open(preview);
        // The gallery's right-hand button picks the picture being previewed.
        gallery.findViewById(R.id.layout_right_btn).performClick();
        AppRun.idle();
        AppRun.screenshot(gallery, "photo-picker-gallery");
        AppRun.tap(gallery, gallery.getString(R.string.wancheng));
        assertTrue(gallery.isFinishing());
        // The gallery's result goes back to the picker by hand as well, after which the picker
        // finishes at once with RESULT_OK.
        shadowOf(picker).receiveResult(preview, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppRun.idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Index 2 of pictures() is the camera folder's file, the only picture in that album.
        assertEquals(Arrays.asList(pictures()[2].getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
        shadowOf(publish).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle();
        assertEquals(2, strip(publish).getAdapter().getItemCount());
    }

    /** Signed in, the shelf's 动态 page's add button opens the input screen of a new dynamic. */
    private static QDUserDynamicPublishActivity openPublish(MainGroupActivity main) throws Exception {
        ChargeTest.signIn(main, "13800138000");
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        AppRun.idle();
        // Tab 0 is the shelf and pager page 1 is its 动态 page. The add button is clicked only after
        // both have idled.
        main.findViewById(R.id.btnTopAddTrend).performClick();
        return AppRun.next(QDUserDynamicPublishActivity.class);
    }

    /** Lays pictures in the device's Pictures and camera folders, listed by its picture store, and asks for the gallery. */
    private static Intent openPicker(QDUserDynamicPublishActivity publish) throws Exception {
        // One colour per entry of pictures(), in the same order, so the three files differ in
        // content.
        int[] colours = {0xff3b6fd4, 0xffd4a13b, 0xff3bd46f};
        File[] pictures = pictures();
        for (int i = 0; i < pictures.length; i++) {
            pictures[i].getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colours[i]);
                // Each file is encoded as its extension names it: JPEG for .jpg, PNG otherwise, at
                // full quality.
                bitmap.compress(pictures[i].getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each file is dated one minute older than the one before. street.png is newest and
            // bridge.jpg two minutes back, which sets PictureStore's newest-first order.
            pictures[i].setLastModified(System.currentTimeMillis() - i * 60000L);
        }
        // Registered only after the files exist, under the media store's authority, so the
        // picker's media queries reach PictureStore.
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);

        ((ViewGroup) publish.findViewById(R.id.emoji)).getChildAt(1).performClick();
        // The emoji bar's second child opens a dialog. The gallery option is then found by its
        // text in the latest dialog's window.
        AppRun.idle();
        View gallery = AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                publish.getString(R.string.select_from_gallery));
        // The found text view may not be clickable itself, so parents are climbed up to the
        // clickable row whose click runs the option.
        while (!gallery.isClickable()) {
            gallery = (View) gallery.getParent();
        }
        gallery.performClick();
        AppRun.idle();
        // The picker isn't opened here. Its intent is returned so the caller can open it and later
        // pass its result back with receiveResult.
        return shadowOf(publish).getNextStartedActivity();
    }

    /**
     * The same three paths serve for writing the files and for checking the picker's result. Index
     * 2 is the camera folder's picture.
     */
    private static File[] pictures() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        return new File[]{new File(folder, "street.png"), new File(folder, "lamp.png"), new File(camera, "bridge.jpg")};
    }

    private static RecyclerView grid(PhotoPickerActivity picker) {
        // The picker's first fragment holds the grid inside a QDRefreshLayout. Its view exists
        // only once the picker is open, so this is called after AppRun.open.
        View page = picker.getSupportFragmentManager().getFragments().get(0).getView();
        return ((QDRefreshLayout) page.findViewById(R.id.qdRefreshRecycleView)).getQDRecycleView();
    }

    /** The strip of picked pictures under the input's text. */
    private static RecyclerView strip(QDUserDynamicPublishActivity publish) {
        ViewGroup content = publish.findViewById(R.id.layoutContent);
        // The strip is found by position: it is the child of layoutContent right after
        // edit_content. Reordering that layout breaks this lookup.
        return (RecyclerView) content.getChildAt(content.indexOfChild(publish.findViewById(R.id.edit_content)) + 1);
    }

    /** The device's picture store: a row (its file's path) for each picture of the Pictures and camera folders, newest
     * first. */
    public static class PictureStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column, the file's path, is returned for every query. Projection, selection and
            // sortOrder are not read.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            List<File> pictures = new ArrayList<>();
            for (File folder : new File[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")}) {
                // listFiles gives null for a missing folder, which counts as an empty one.
                File[] files = folder.listFiles();
                pictures.addAll(Arrays.asList(files == null ? new File[0] : files));
            }
            // Newest first by last-modified time: street.png, lamp.png, bridge.jpg.
            pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File picture : pictures) {
                String name = picture.getName();
                // The type is the extension after the last dot, with jpg turned into jpeg.
                // lamp.png gives image/png and bridge.jpg gives image/jpeg.
                String type = "image/" + name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg");
                // Directories are skipped, and so are files whose type isn't among the query's
                // selectionArgs.
                if (picture.isFile() && Arrays.asList(selectionArgs).contains(type)) {
                    rows.addRow(new Object[]{picture.getPath()});
                }
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries. Type, insert, delete and update return null or
            // zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
