/*
 * One page of an image-picking activity: it shows the activity's current image in a clip layout
 * and lets the user confirm the crop, cancel, or step back. The context must be that activity,
 * since it is cast to it and its path, type and page switching are used directly. onEmpty loads a
 * thumbnail sized to the clip area into the layout. Confirming saves the crop to the same path and
 * finishes the activity with RESULT_OK only when saving reports success.
 */
package com.jaltelio.QDReader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.api.LocalImageHelper;
import com.jaltelio.QDReader.other.EmptyCallback;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ImageScanActivity;

public class ClipImageView extends RelativeLayout implements View.OnClickListener, EmptyCallback {
    private ImageScanActivity activity;
    private QDClipImageLayout clipLayout;

    public ClipImageView(Context context) {
        super(context);
        // Throws ClassCastException if the view is created with any other context.
        activity = (ImageScanActivity) context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.clip_image_activity, this, true);

        clipLayout = (QDClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipLayout.setHorizontalPadding(20);

        findViewById(R.id.mLoginBack).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLoginBack) {
            // Type 0 returns to page 1 of the activity; any other type closes the activity without
            // setting a result here.
            if (activity.type == 0)
                activity.goToPage(1);
            else
                activity.finish();
        }
        else if (v.getId() == R.id.sure)
            confirmClip();
        else if (v.getId() == R.id.cancel) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onEmpty() {
        int w = clipLayout.getWidth();
        int h = clipLayout.getHeight();

        // fall back to the screen size before the layout has been measured
        if (clipLayout.getWidth() == 0 || clipLayout.getHeight() == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            w = wm.getDefaultDisplay().getWidth();
            h = wm.getDefaultDisplay().getHeight();
        }

        Point size = new Point();
        size.set(w, h);

        // The returned bitmap, if usable, is shown at once; the callback also sets the image
        // whenever the helper delivers one through it.
        final Bitmap bitmap = LocalImageHelper.loadThumbnail(activity,
                activity.getCurrentPath(), size, new LocalImageHelper.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String key) {
                clipLayout.setImage(bitmap);
            }
        });

        // A recycled bitmap is not given to the layout.
        if (bitmap != null && !bitmap.isRecycled())
            clipLayout.setImage(bitmap);
    }

    private void confirmClip() {
        if (clipLayout != null) {
            // On a failed save nothing happens and the page stays open, so the user can try again.
            if (clipLayout.clipAndSave(activity.getCurrentPath())) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
