/*
 * Extends a dialog-style text input screen with up to nine attached images. On create it inserts a
 * horizontal image strip after the edit box, or, when that spot is missing, an add-image button
 * beside the emoji icon. Taps on the add slot or button open a camera-or-gallery chooser, and the
 * camera, the photo picker and the removable preview gallery each return through onActivityResult,
 * which appends to or replaces the list held by InputImageAdapter. The adapter reports each list
 * change back through ImageSelectListener, which shows the strip only while it holds images. The
 * camera file path is kept in cameraImagePath across recreation, and camera files sit in a temp
 * folder that is removed in the background on destroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.dialog.DialogWindow;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.dialog.PermissionRequestDialog;
import com.jaltelio.QDReader.ui.widget.RoundImageView;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.CameraIntentHelper;
import com.ixlefen.pay.core.network.ExecutorPool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class QDImageDialogInputActivity extends QDBaseDialogInputActivity {
  private static final String TAG = QDImageDialogInputActivity.class.getSimpleName();
  private RecyclerView imageRecyclerView;
  private InputImageAdapter imageAdapter;
  /**
   * True when the expected views could not be wired up; read only for the warning log in onCreate.
   */
  private boolean layoutChanged;
  /**
   * Target file of the last camera launch, set before the capture intent starts and checked on
   * request code 20; kept in saved state because the activity can be recreated while the camera
   * app is in front.
   */
  private String cameraImagePath;
  /**
   * Replaced each time the chooser opens; the previous one is dismissed first if it is still
   * showing.
   */
  private OptionListDialog imageSourceDialog;
  /**
   * Built on the first denied camera permission result and reused afterwards.
   */
  private PermissionRequestDialog permissionDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restoring the path lets a capture that finishes after recreation still be found on disk.
    if (savedInstanceState != null) {
      cameraImagePath = savedInstanceState.getString("cameraImagePath");
    }

    if (!isFinishing()) {
      View contentView = findViewById(R.id.layoutContent);
      LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
      if (contentParams != null) {
        contentParams.topMargin = 0;
      }
      if (contentView instanceof LinearLayout) {
        try {
          // The result of setupInputViews is negated into layoutChanged; an exception while wiring
          // the views is treated the same as a failed placement.
          layoutChanged = !setupInputViews(contentView);
        } catch (Exception ex) {
          layoutChanged = true;
        }
      } else {
        layoutChanged = true;
      }

      if (layoutChanged) {
        Logger.w(TAG, "parent layout maybe changed, restore all modified");
      }
    }

    withParams(this, new HashMap<>());
  }

  /**
   * Builds the adapter and the strip, then tries to place the strip directly after edit_content.
   * Only if edit_content is not a child of layoutContent does it put a select-image button after
   * the emoji icon, copying that icon's padding and layout params. inserted stays false unless
   * that fallback branch ran and placed the button.
   */
  private boolean setupInputViews(View contentView) {
    boolean inserted = false;
    LinearLayout layoutContent = (LinearLayout) contentView;
    View editContent = findViewById(R.id.edit_content);

    // 添加图片显示
    imageRecyclerView = createImageRecyclerView();
    imageAdapter = new InputImageAdapter();
    // The activity hears adapter events through this listener: the add slot opens the source
    // chooser, an image tap opens the preview at that index, and each list change toggles the
    // strip's visibility.
    imageAdapter.setListener(new ImageSelectListener() {
      @Override public void onAddClick(View view) {
        showImageSourceDialog(view);
      }

      @Override public void onImagePreview(int position) {
        openImagePreview(position);
      }

      @Override public void onImagesChanged(List<Uri> images) {
        // A null or empty list hides the whole strip, add slot included, which matches
        // getItemCount returning 0 in that case.
        boolean isVisible = images != null && !images.isEmpty();
        if (imageRecyclerView != null) {
          imageRecyclerView.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
        }
      }
    });

    imageRecyclerView.setAdapter(imageAdapter);
    // 初始隐藏，有图片再显示
    imageRecyclerView.setVisibility(View.GONE);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    if (!insertViewAfter(layoutContent, editContent, imageRecyclerView, layoutParams)) {
      LinearLayout emojiLinearLayout = (LinearLayout) findViewById(R.id.emoji);
      View emojiIcon = findViewById(R.id.emoji_icon);
      View addView = createSelectImageButton();
      addView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          showImageSourceDialog(v);
        }
      });

      // The button is placed only when the emoji icon has layout params to copy; otherwise
      // inserted stays false.
      if (emojiIcon.getLayoutParams() != null) {
        addView.setPadding(emojiIcon.getPaddingLeft(), emojiIcon.getPaddingTop(),
            emojiIcon.getPaddingRight(), emojiIcon.getPaddingBottom());
        inserted = !insertViewAfter(emojiLinearLayout, emojiIcon, addView,
            new LinearLayout.LayoutParams(emojiIcon.getLayoutParams()));
      }
    }
    return inserted;
  }

  // Returns true when afterView is not a child of parent, i.e. nothing was inserted.
  private boolean insertViewAfter(ViewGroup parent, View afterView, View newView,
      ViewGroup.LayoutParams layoutParams) {
    // Inserting at index + 1 puts newView directly after afterView and shifts later children down
    // one slot.
    int index = parent.indexOfChild(afterView);
    if (index < 0) {
      return true;
    }

    parent.addView(newView, index + 1, layoutParams);
    return false;
  }

  /**
   * Returns at most MAX_COUNT images, or null before setup created the adapter or before any list
   * was set.
   */
  protected final List<Uri> getSelectedImages() {
    return imageAdapter != null ? imageAdapter.getDisplayedImages() : null;
  }

  /**
   * Horizontal strip with no item animator and 16dp padding on the left and bottom only;
   * clipToPadding is off, so items scroll through the left padding instead of being cut at it.
   */
  protected RecyclerView createImageRecyclerView() {
    RecyclerView recyclerView = new RecyclerView(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    recyclerView.setItemAnimator(null);
    final int padding = DensityUtil.dp2px(16.0F);
    recyclerView.setPadding(padding, 0, 0, padding);
    recyclerView.setClipToPadding(false);
    return recyclerView;
  }

  protected View createSelectImageButton() {
    ImageView imageView = new ImageView(this);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setImageResource(R.drawable.icon_select_image);
    return imageView;
  }

  protected void showMaxImageCountTip() {
    showSection(getString(R.string.max_input_image_count, InputImageAdapter.MAX_COUNT));
  }

  /**
   * Any chooser still showing is dismissed first so two never stack. Because getDisplayedImages
   * caps at MAX_COUNT, the size check fires exactly when nine or more images are stored.
   */
  protected void showImageSourceDialog(View view) {
    if (imageSourceDialog != null && imageSourceDialog.isShowing()) {
      imageSourceDialog.dismiss();
    }

    if (imageAdapter.getDisplayedImages() != null
        && imageAdapter.getDisplayedImages().size() >= InputImageAdapter.MAX_COUNT) {
      showMaxImageCountTip();
    } else {
      imageSourceDialog = new OptionListDialog(this);
      List<OptionListDialog.OptionItem> items = new ArrayList<>();
      OptionListDialog.OptionItem firstItem = new OptionListDialog.OptionItem(getString(R.string.take_a_picture));
      OptionListDialog.OptionItem secondItem = new OptionListDialog.OptionItem(getString(R.string.select_from_gallery));
      items.add(firstItem);
      items.add(secondItem);

      imageSourceDialog.setItems(items);
      imageSourceDialog.setCancelOnItemClick(true);
      imageSourceDialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
        // Positions follow the order the items were added: 0 is the camera item and 1 is the
        // gallery item.
        @Override public void onOptionClick(int position) {
          if (position == 0) {
            openCamera();
          } else if (position == 1) {
            openPhotoPicker();
          } else {
            Logger.w(TAG, "unknown request way");
          }
        }
      });
      DialogWindow dialogWindow = imageSourceDialog.getBuilder().getDialog();
      if (dialogWindow != null) {
        dialogWindow.setRemoveDimFlag(false);
      }
      imageSourceDialog.show();
    }
  }

  /**
   * Tells the picker how many more images fit by subtracting the number of image items from
   * MAX_COUNT, leaving out the add slot when one is present.
   */
  protected void openPhotoPicker() {
    Intent intent = new Intent(this, PhotoPickerActivity.class);
    final int itemCount = imageAdapter == null ? 0 : imageAdapter.getItemCount();
    // The last item is the add button unless the list is already full
    final int selectedCount = itemCount > 0 && itemCount < InputImageAdapter.MAX_COUNT
        || itemCount == InputImageAdapter.MAX_COUNT && imageAdapter.getItemViewType(itemCount - 1) == 1
        ? itemCount - 1 : itemCount;
    // Traced: 0 images gives itemCount 0 and allows 9; 3 images gives itemCount 4 (three plus the
    // add slot) and allows 6; 8 images gives itemCount 9 with an add slot at index 8 and allows 1;
    // 9 images gives itemCount 9 with no add slot and allows 0.
    intent.putExtra("MAX_COUNT", InputImageAdapter.MAX_COUNT - selectedCount);
    // Request code 10 is handled in onActivityResult by appending the returned SELECTED_PHOTOS.
    startActivityForResult(intent, 10);
  }

  protected void openCamera() {
    // When this check fails nothing launches here; the permission result for request code 4 is
    // handled in onRequestPermissionsResult, which calls openCamera again when its re-check
    // passes.
    if (CameraIntentHelper.checkCameraPermission(this, 4, true)) {
      // The path is stored before launch so the capture result can check that the file was
      // written.
      cameraImagePath = createCameraImagePath();
      Intent imagePickerIntent =
          CameraIntentHelper.createCaptureIntent(this, cameraImagePath);
      // With no capture intent, or no app able to handle it, the method ends silently and
      // cameraImagePath keeps the new path.
      if (imagePickerIntent == null || imagePickerIntent.resolveActivity(getPackageManager()) == null) {
        return;
      }
      startActivityForResult(imagePickerIntent, 20);
    }
  }

  /**
   * Names the file JPEG_ plus a second-resolution timestamp and a trailing underscore inside the
   * temp folder, with no extension; two captures within the same second get the same path.
   */
  @SuppressLint("SimpleDateFormat") private String createCameraImagePath() {
    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    final String imageFileName = "JPEG_" + timeStamp + "_";
    return getTempImageDir() + imageFileName;
  }

  /**
   * Wraps each displayed image's Uri string in an ImageGalleryItem with an empty second field and
   * opens the removable gallery at the tapped index. Request code 30 later replaces the whole list
   * with what that gallery returns.
   */
  protected void openImagePreview(int position) {
    List<Uri> images = imageAdapter.getDisplayedImages();
    ArrayList<ImageGalleryItem> items = new ArrayList<>();
    for (int i = 0, count = images == null ? 0 : images.size(); i < count; i++) {
      items.add(new ImageGalleryItem(images.get(i).toString(), ""));
    }
    ActivityLauncher.openImageRemoveGallery(this, 30, items, position);
  }

  /**
   * The same folder receives camera captures and is emptied in onDestroy.
   */
  protected String getTempImageDir() {
    return StoragePaths.getRootPath() + "_input_temp" + File.separator;
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("cameraImagePath", cameraImagePath);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The temp folder is deleted on a pool thread so the file work stays off the main thread;
    // camera files taken on this screen go with it.
    ExecutorPool.getExecutor(2).submit(new Runnable() {
      @Override public void run() {
        FileUtil.deleteDir(getTempImageDir(), false);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results, and results that arrive before the adapter exists, are ignored.
    if (resultCode == RESULT_OK && imageAdapter != null) {
      if (requestCode == 10) {
        // Picker results are appended without trimming; anything past MAX_COUNT stays in the list
        // but is never displayed.
        imageAdapter.addImages(toUriList(data.getStringArrayListExtra("SELECTED_PHOTOS")));
      } else if (requestCode == 30) {
        // The preview gallery returns the images it kept, so its list replaces the current one; a
        // missing extra becomes an empty list and clears the strip.
        imageAdapter.setImages(toUriList(data.getStringArrayListExtra("SELECTED_PHOTOS")));
      } else if (requestCode == 20) {
        // The saved path is checked on disk instead of reading the result intent, and the plain
        // file path is parsed into a Uri as it is.
        if (new File(cameraImagePath).exists()) {
          List<Uri> uris  = new ArrayList<>(1);
          uris.add(Uri.parse(cameraImagePath));
          imageAdapter.addImages(uris);
        }
      }
    }
  }

  /**
   * A null input yields an empty list rather than null.
   */
  private List<Uri> toUriList(ArrayList<String> imageUrls) {
    List<Uri> result = new ArrayList<>();
    for (int i = 0, count = imageUrls == null ? 0 : imageUrls.size(); i < count ; i++) {
      result.add(Uri.parse(imageUrls.get(i)));
    }
    return result;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only code 4, the camera request, is handled, and only where runtime permissions are
    // supported.
    if (requestCode == 4) {
      if (ScreenUtil.supportsRuntimePermission()) {
        // If the re-check passes, the camera flow restarts. Otherwise a permission dialog is
        // shown; it is built once with the phone-state and storage rows hidden and a cancel button
        // shown, then reused on later denials.
        if (CameraIntentHelper.checkCameraPermission(this, 4, false)) {
          openCamera();
        } else {
          if (permissionDialog == null) {
            permissionDialog = new PermissionRequestDialog(this, false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setPhoneStatePermissionVisible(false)
                .setStoragePermissionVisible(false)
                .setCancelButtonVisible(true);
          }
          permissionDialog.show();
        }
      }
    }
  }

  /**
   * Holds either the add slot, whose deleteView stays null, or an image item with its delete icon;
   * each factory method looks up the ids of its own layout.
   */
  static class InputImageViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    ImageView deleteView;

    static InputImageViewHolder createAddViewHolder(View itemView) {
      InputImageViewHolder holder = new InputImageViewHolder(itemView);
      holder.imageView = (ImageView) itemView.findViewById(R.id.icon_add);
      return holder;
    }

    static InputImageViewHolder createImageViewHolder(View itemView) {
      InputImageViewHolder holder = new InputImageViewHolder(itemView);
      holder.imageView = (ImageView) itemView.findViewById(R.id.icon_image);
      holder.deleteView = (ImageView) itemView.findViewById(R.id.icon_delete);
      return holder;
    }

    InputImageViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Backs the strip with a mutable Uri list shared by reference: setImages adopts the caller's
   * list, addImages copies only when no list is held, and delete clicks remove from it in place.
   * Items past MAX_COUNT are kept in the list but never shown.
   */
  static class InputImageAdapter extends RecyclerView.Adapter<InputImageViewHolder> {
    public static final int MAX_COUNT = 9;
    private List<Uri> images;
    private ImageSelectListener listener;

    /**
     * Returns a subList view of the first MAX_COUNT entries when more are held, otherwise the list
     * itself, which may be null.
     */
    List<Uri> getDisplayedImages() {
      return images != null && images.size() > MAX_COUNT ? images.subList(0, MAX_COUNT) : images;
    }

    /**
     * Counts one extra slot for the add button, capped at MAX_COUNT: 0 images give 0, 5 give 6, 8
     * give 9, and 9 or 12 give 9 with no add slot.
     */
    @Override public int getItemCount() {
      return Math.min((images == null || images.size() <= 0) ? 0 : images.size() + 1, MAX_COUNT);
    }

    /**
     * Type 1 marks the add slot. It applies only at the last position and only when fewer images
     * are held than items, e.g. 5 images, 6 items, position 5. Every other position is type 0, an
     * image.
     */
    @Override public int getItemViewType(int position) {
      int itemCount = getItemCount();
      return (itemCount == position + 1) && images != null && images.size() < itemCount ?
          1 : 0;
    }

    @Override public InputImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      InputImageViewHolder viewHolder;
      switch (viewType) {
        case 1:
          View addView = inflater.inflate(R.layout.item_input_image_add, parent, false);
          viewHolder = InputImageViewHolder.createAddViewHolder(addView);
          break;
        default:
          View imageView = inflater.inflate(R.layout.item_input_image, parent, false);
          viewHolder = InputImageViewHolder.createImageViewHolder(imageView);
          break;
      }
      return viewHolder;
    }

    @Override public void onBindViewHolder(InputImageViewHolder holder, int position) {
      bindImageHolder(holder, position);
    }

    public void bindImageHolder(final InputImageViewHolder holder, int position) {
      // Branching on the holder's view type ensures add holders never touch their null deleteView.
      int viewType = holder.getItemViewType();
      if (viewType == 1) {
        holder.imageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            notifyAddClicked(v);
          }
        });
      } else {
        if (holder.imageView instanceof RoundImageView) {
          ((RoundImageView) holder.imageView).setHasBorder(false);
        }
        // images.get(position) is safe here because add slots never reach this branch and every
        // image position is below images.size().
        GlideLoaderUtil.loadWithPlaceholder(holder.imageView, images.get(position).toString(),
            R.drawable.defaultcover, R.drawable.defaultcover, 0);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // getAdapterPosition is read at click time because removals shift items after binding.
            notifyImageClicked(holder.getAdapterPosition());
          }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && images != null
                && images.size() > adapterPosition) {
              // Item counts are compared before and after removal. Going from 4 images (5 items)
              // to 3 (4 items) drops one row, so notifyItemRemoved is used. Going from 9 (9 items)
              // to 8 (still 9 items, with an add slot appearing), or from 1 (2 items) to 0 (no
              // items), refreshes the whole set.
              int oldCount = getItemCount();
              images.remove(adapterPosition);
              notifyImagesChanged();
              if (getItemCount() == oldCount - 1) {
                notifyItemRemoved(adapterPosition);
              } else {
                notifyDataSetChanged();
              }
            }
          }
        });
      }
    }

    void setListener(ImageSelectListener listener) {
      this.listener = listener;
    }

    /**
     * Adopts the given list without copying, so later adds and deletes mutate it.
     */
    void setImages(List<Uri> images) {
      this.images = images;
      notifyImagesChanged();
      notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing and sends no notifications. No cap is applied here, and
     * the listener receives the full list.
     */
    void addImages(List<Uri> addImages) {
      if (addImages != null && !addImages.isEmpty()) {
        if (images == null) {
          images = new ArrayList<>(addImages);
        } else {
          images.addAll(addImages);
        }
        notifyImagesChanged();
        notifyDataSetChanged();
      }
    }

    private void notifyAddClicked(View addView) {
      if (listener != null) {
        listener.onAddClick(addView);
      }
    }

    private void notifyImageClicked(int position) {
      if (listener != null) {
        listener.onImagePreview(position);
      }
    }

    private void notifyImagesChanged() {
      if (listener != null) {
        listener.onImagesChanged(images);
      }
    }
  }

  /**
   * Callbacks from the adapter to the activity; onImagesChanged receives the adapter's own list,
   * uncapped and not a copy.
   */
  interface ImageSelectListener {
    void onImagePreview(int position);

    void onAddClick(View view);

    void onImagesChanged(List<Uri> images);
  }
}
