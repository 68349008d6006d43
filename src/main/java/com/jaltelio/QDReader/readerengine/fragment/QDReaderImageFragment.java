/*
 * Shows one page image full screen with zoom, an enter and exit animation, and back, share and
 * save buttons. After the view is created, loadImage tries the memory cache keyed by the image
 * URL, then a local file in the image directory, and otherwise downloads the URL, with
 * DownloadCallback showing the result. Once a bitmap is set, showEnterAnimation grows the photo
 * view from the image's on-page bounds. The transform listener brings back the dim background and
 * buttons, or reports the close to ImageListener. setPageLayout must be called before the view is
 * created, because loadImage reads pageLayout without a null check.
 */
package com.jaltelio.QDReader.readerengine.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.photoview.PhotoViewAttacher;
import com.jaltelio.QDReader.framework.widget.photoview.SmoothPhotoView;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QDReaderImageFragment extends Fragment
  implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener
{
  private PageLayout pageLayout;
  private PhotoViewAttacher photoAttacher;
  private RelativeLayout rootLayout;
  /**
   * Host callbacks; it may stay null, and most calls check for that first.
   */
  private QDReaderImageFragment.ImageListener imageListener;
  private SmoothPhotoView photoView;
  private ImageView btnBack;
  private ImageView btnShare;
  private ImageView btnSave;
  private ProgressBar progressBar;
  /**
   * Set to true only when a downloaded bitmap is shown, and passed to every onClose call.
   */
  private boolean loadedFromNetwork;

  // Shows the image from the memory cache or the local file, otherwise downloads it.
  private void loadImage()
  {
    // The chapter-name field serves as the image URL, used both as the cache key and as the
    // download address; the content field is the local file name.
    String url = this.pageLayout.getChapterName();
    String fileName = this.pageLayout.getContent();
    Bitmap bitmap = ImageCache.get(url);
    // On a cache miss, the code tries to decode the cached file before going to the network.
    if (bitmap == null)
    {
      String imageDir = StoragePaths.getImagePath();
      File file = new File(imageDir, fileName);
      if (file.exists())
      {
        InputStream inputStream = null;
        try
        {
          inputStream = new FileInputStream(file);
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = this.pageLayout.getPageWidth();
          bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        }
        catch (Exception exception)
        {
          Logger.exception(exception);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
        }
        finally
        {
          // The stream is closed on every path, including a failed decode, so the file handle is
          // not held.
          if (inputStream != null)
          {
            try
            {
              inputStream.close();
            }
            catch (IOException ioException)
            {
              ThrowableExtension.printStackTrace(ioException);
            }
          }
        }
      }
    }
    // A cache miss with no file, a decode that threw, or an out-of-memory error all leave bitmap
    // null and lead to a download.
    if (bitmap == null)
    {
      downloadImage(url);
      return;
    }
    this.photoView.setImageBitmap(bitmap);
    // Passing false clears the background so the image grows over a transparent backdrop; the dim
    // background comes back when the transform reports status 1.
    showEnterAnimation(false);
    // Save stays disabled from onCreateView until a bitmap is actually on screen.
    this.btnSave.setEnabled(true);
  }

  public void close()
  {
    // A tap during a running animation is ignored, so no second exit animation starts on top of
    // it.
    if ((this.photoView == null) || (this.photoView.isAnimating()))
      return;
    this.rootLayout.getBackground().setAlpha(0);
    this.btnSave.setVisibility(View.INVISIBLE);
    this.btnBack.setVisibility(View.INVISIBLE);
    // With no drawable, for example while a download is pending or after it failed, no exit
    // animation would ever report status 2, so the listener is told directly.
    if (this.photoView.getDrawable() != null)
      this.photoView.startExitAnimation();
    else if (this.imageListener != null)
      this.imageListener.onClose(this.loadedFromNetwork);
  }

  public void setPageLayout(PageLayout pageLayout)
  {
    this.pageLayout = pageLayout;
  }

  public void setImageListener(QDReaderImageFragment.ImageListener imageListener)
  {
    this.imageListener = imageListener;
  }

  /**
   * keepBackground is true only on the download path, where downloadImage has already dimmed the
   * background to alpha 200.
   */
  private void showEnterAnimation(boolean keepBackground)
  {
    if ((this.pageLayout == null) || (this.photoView == null))
      return;
    Rect bounds = this.pageLayout.getBounds();
    // Without source bounds there is nothing to animate from, so the image just stays where it is.
    if ((bounds == null) || (this.photoView.isAnimating()))
      return;
    if (!keepBackground)
      this.rootLayout.getBackground().setAlpha(0);
    this.btnSave.setVisibility(View.INVISIBLE);
    this.btnBack.setVisibility(View.INVISIBLE);
    // With bounds (20, 100, 320, 500) and a status bar 60 pixels high, the start frame is 300 by
    // 400 at left 20 and top 160.
    int width = bounds.right - bounds.left;
    int height = bounds.bottom - bounds.top;
    int left = bounds.left;
    int top = bounds.top + ScreenUtil.getStatusBarHeight();
    this.photoView.animateFrom(width, height, left, top);
    this.photoView.startAnimation();
  }

  private void downloadImage(String url)
  {
    StoragePaths.getImageDownloadPath();
    this.progressBar.setVisibility(View.VISIBLE);
    // The background is dimmed while the progress bar runs, so the download isn't shown over a
    // see-through screen.
    this.rootLayout.getBackground().setAlpha(200);
    // The request tag is built from the host activity.
    new QDHttpClient.Builder().build().enqueueCachedGet(getActivity().toString(), url, new DownloadCallback());
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == ReaderResources.ViewIds.btnShare)
    {
      if (this.pageLayout != null)
      {
      }
    }
    else if (view.getId() == ReaderResources.ViewIds.btnSave)
    {
      if (this.pageLayout != null)
        this.imageListener.onSave(this.pageLayout.getChapterName());
    }
    else if (view.getId() == ReaderResources.ViewIds.btnBack)
      close();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is inflated with no parent; the fragment manager attaches the returned view.
    View view = inflater.inflate(ReaderResources.LayoutIds.text_read_image_fragment_layout, null);
    this.rootLayout = ((RelativeLayout)view.findViewById(ReaderResources.ViewIds.layoutRoot));
    this.photoView = ((SmoothPhotoView)view.findViewById(ReaderResources.ViewIds.imgTest));
    this.photoView.setMaxScale(2.0F);
    this.photoAttacher = new PhotoViewAttacher(this.photoView);
    this.photoAttacher.setOnViewTapListener(this);
    this.btnBack = ((ImageView)view.findViewById(ReaderResources.ViewIds.btnBack));
    this.btnBack.setOnClickListener(this);
    this.btnShare = ((ImageView)view.findViewById(ReaderResources.ViewIds.btnShare));
    this.btnShare.setOnClickListener(this);
    this.btnSave = ((ImageView)view.findViewById(ReaderResources.ViewIds.btnSave));
    this.btnSave.setOnClickListener(this);
    // Save is enabled only after an image is shown, either from loadImage or from a successful
    // download.
    this.btnSave.setEnabled(false);
    this.progressBar = ((ProgressBar)view.findViewById(ReaderResources.ViewIds.pbLoading));
    this.photoView.setOnTransformListener(new SmoothPhotoView.OnTransformListener()
    {
      @Override
      public void onTransform(int status)
      {
        // Status 1 brings back the dim background and the buttons that showEnterAnimation and
        // close hide; status 2 ends the close by telling the listener.
        if (status == 1)
        {
          QDReaderImageFragment.this.rootLayout.getBackground().setAlpha(200);
          QDReaderImageFragment.this.btnSave.setVisibility(View.VISIBLE);
          QDReaderImageFragment.this.btnBack.setVisibility(View.VISIBLE);
        }
        else if ((status == 2) && (QDReaderImageFragment.this.imageListener != null))
        {
          QDReaderImageFragment.this.imageListener.onClose(QDReaderImageFragment.this.loadedFromNetwork);
        }
      }
    });
    return view;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // A failure while loading is logged instead of thrown, so the fragment still shows its empty
    // view and buttons.
    try
    {
      loadImage();
    }
    catch (Exception exception)
    {
      Logger.exception(exception);
    }
  }

  @Override
  public void onViewTap(View view, float x, float y)
  {
    // A tap anywhere on the photo closes the viewer, like the back button does.
    close();
  }

  private class DownloadCallback extends ResponseListener
  {
    @Override
    public void onFailure(QDHttpResp resp)
    {
      QDReaderImageFragment.this.progressBar.setVisibility(View.INVISIBLE);
      // After a failure, save stays disabled and the host shows the download error string
      // resource.
      QDReaderImageFragment.this.btnSave.setEnabled(false);
      if (QDReaderImageFragment.this.imageListener != null)
        QDReaderImageFragment.this.imageListener.showError(ReaderResources.ReaderStringRes.download_reader_img_error);
    }

    @Override
    public void onSuccess(QDHttpResp resp)
    {
      QDReaderImageFragment.this.progressBar.setVisibility(View.INVISIBLE);
      QDReaderImageFragment.this.btnSave.setEnabled(true);
      if (resp != null)
      {
        try
        {
          Bitmap bitmap = resp.getBitmap();
          // A recycled bitmap can't be drawn, so only a live bitmap replaces the empty view and
          // sets the network flag.
          if ((bitmap != null) && (!bitmap.isRecycled()))
          {
            QDReaderImageFragment.this.photoView.setImageBitmap(bitmap);
            // The background is already dimmed from downloadImage, so it is kept during the enter
            // animation.
            QDReaderImageFragment.this.showEnterAnimation(true);
            QDReaderImageFragment.this.photoAttacher.update();
            QDReaderImageFragment.this.loadedFromNetwork = true;
          }
        }
        catch (Exception exception)
        {
          Logger.exception(exception);
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
        }
      }
    }
  }

  /**
   * Host contract: onSave gets the image URL, showError gets a string resource id, and onClose
   * gets whether the image came from the network.
   */
  public interface ImageListener
  {
    void showError(int messageRes);

    void onSave(String url);

    void onClose(boolean loadedFromNetwork);
  }
}
