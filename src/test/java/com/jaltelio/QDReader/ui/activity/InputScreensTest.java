/*
 * Posts a new dynamic from the shelf's 动态 page as a signed-in user, going through image picking,
 * image removal and sending. Results from the photo picker and the remove gallery are handed back
 * by hand with receiveResult, and their intents are taken from getNextStartedActivity. The photo
 * is a real PNG written to external storage, so the picker's answer points to a file that exists.
 * After the photo is removed, the text alone is sent; the test checks the toast, the result code
 * and the isFirstCreate extra.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The input screen with images (a new dynamic, from the shelf's 动态 page): a picked photo shows in its strip, its
 * preview (the remove gallery) deletes it, and the text is posted to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputScreensTest {
    @Test
    public void newDynamicTakesAPhotoOffAndPostsItsText() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        AppRun.idle();
        View add = main.findViewById(R.id.btnTopAddTrend);
        assertTrue(add.isShown());
        add.performClick();
        QDUserDynamicPublishActivity publish = AppRun.next(QDUserDynamicPublishActivity.class);

        // The add-image button beside the emoji icon offers the camera or the gallery; the gallery's picker answers
        // with a photo of the device.
        View addImage = ((android.view.ViewGroup) publish.findViewById(R.id.emoji)).getChildAt(1);
        addImage.performClick();
        AppRun.idle();
        Dialog source = ShadowDialog.getLatestDialog();
        View gallery = AppRun.findText(source.getWindow().getDecorView(), publish.getString(R.string.select_from_gallery));
        // The label is not itself clickable, so the walk goes up to the first clickable ancestor,
        // the option's row.
        while (!gallery.isClickable()) {
            gallery = (View) gallery.getParent();
        }
        gallery.performClick();
        AppRun.idle();
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        // A 120×120 PNG in one colour is written where the picker's answer points, so the screen
        // can load a real image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3b6fd4);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo).toString());
        // Answers the picker's intent as the picker would, with the photo's file URI under
        // SELECTED_PHOTOS.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        AppRun.idle();
        // The image strip has no id of its own: it is taken as the view right after edit_content
        // inside layoutContent.
        RecyclerView strip = (RecyclerView) ((android.view.ViewGroup) publish.findViewById(R.id.layoutContent))
                .getChildAt(((android.view.ViewGroup) publish.findViewById(R.id.layoutContent)).indexOfChild(publish.findViewById(R.id.edit_content)) + 1);
        ((EditText) publish.findViewById(R.id.edittext)).setText("今天读完了第一卷");
        AppRun.idle();
        assertTrue(strip.isShown());
        // With one photo picked, the strip's adapter reports two items.
        assertEquals(2, strip.getAdapter().getItemCount());
        AppRun.screenshot(publish, "input-dynamic-image");

        // The photo's preview deletes it: the strip is empty again.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image).performClick();
        AppRun.idle();
        Intent preview = shadowOf(publish).getNextStartedActivity();
        QDImageRemoveGalleryActivity removal = (QDImageRemoveGalleryActivity) AppRun.open(preview);
        AppRun.screenshot(removal, "input-remove-gallery");
        removal.findViewById(R.id.layout_right_btn).performClick();
        AppRun.idle();
        assertTrue(removal.isFinishing());
        // The remove gallery's result tells the screen the photo is gone, and the strip then
        // hides.
        shadowOf(publish).receiveResult(preview, shadowOf(removal).getResultCode(), shadowOf(removal).getResultIntent());
        AppRun.idle();
        assertFalse(strip.isShown());

        // Sent, the text reaches the stand-in, which tells the screen whether it is the reader's first dynamic (this
        // reader has posted before).
        AppRun.tap(publish, publish.getString(R.string.user_dynamic_publish_submit));
        assertTrue(AppRun.waitFor(publish::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(0, shadowOf(publish).getResultIntent().getIntExtra("isFirstCreate", -1));
    }
}
