/*
 * Keeps a small most-recently-used list of decoded images and recycles the oldest bitmap once more
 * than five are held. StreamImage registers itself through addImage after each successful scaled
 * decode, so the list order follows drawing use. createImage turns generic images into ScaledImage
 * instances that the cache can hold. totalSize tracks the byte size of bitmaps, counted when each
 * one is first inserted. All of this state lives in one lazily created instance.
 */
package format.epub.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.jaltelio.QDReader.framework.core.AppContext;

import format.epub.common.image.Image;
import format.epub.common.image.ImageManager;
import format.epub.common.image.InputStreamImage;

import java.util.ArrayList;
import java.util.List;

public final class BitmapCache extends ImageManager {

    /**
     * Byte budget worked out once from the application's memory class when the class loads; see
     * computeMemoryLimit.
     */
    static final int MAX_CACHE_SIZE = computeMemoryLimit(AppContext.getApplication());

    private static BitmapCache instance;

    /**
     * Sum of bitmap byte sizes measured when each image was first added; it is lowered on eviction
     * and zeroed by clear.
     */
    private int totalSize;

    /**
     * Ordered oldest first; the last element is the most recently used image.
     */
    private List<ScaledImage> images = new ArrayList<ScaledImage>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * Passes ScaledImage instances through unchanged and wraps stream-backed images in a
     * StreamImage. A stream whose MIME type is "image/palm", or any other kind of image, yields
     * null, so callers must handle a missing result.
     */
    public ScaledImage createImage(Image image) {
        if (image instanceof ScaledImage) {
            return (ScaledImage) image;
        } else if (image instanceof InputStreamImage) {
            if ("image/palm".equals(((InputStreamImage) image).getMimeType())) {
                return null;
            }
            return new StreamImage((InputStreamImage) image);
        } else {
            return null;
        }
    }

    /**
     * An image already in the list is moved to the end without recounting its size; a new one is
     * appended and its current bitmap size is added. At most one image is evicted per call, and
     * each call adds at most one, so the list never grows past five while every insertion goes
     * through here.
     */
    public void addImage(ScaledImage scaledImage) {
        if (images.contains(scaledImage)) {
            if (images.indexOf(scaledImage) != (images.size() - 1)) {
                images.remove(scaledImage);
                images.add(scaledImage);
            }
        } else {
            images.add(scaledImage);
            totalSize += getBitmapSize(scaledImage.getBitmap());
        }
        if (images.size() > 1) {
            if (images.size() > 5) {
                ScaledImage rBitmap = images.get(0);
                if (rBitmap != null) {
                    // 先扣除大小再回收，回收后位图为 null
                    totalSize -= getBitmapSize(rBitmap.getBitmap());
                    rBitmap.recycle();
                }
                images.remove(0);
            }
        }
    }

    public void clear() {
        for (ScaledImage rBitmap : images) {
            if (rBitmap != null) {
                rBitmap.recycle();
            }
        }
        totalSize = 0;
        images.clear();
    }

    private static int computeMemoryLimit(Context context) {
        if (context != null) {
            // One mebibyte. memoryClass is reported in megabytes, so memoryClass * i / 3 is a
            // third of the heap in bytes; for example, 192 gives 67108864.
            long i = 1048576L;
            ActivityManager am = getSystemService(context, "activity");
            // Tests the bit the code names largeHeap in the application flags; when it is set, the
            // larger memory class is used.
            boolean largeHeap =
                    ( context.getApplicationInfo().flags & 0x100000) != 0;
            int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
            return (int) (memoryClass * i / 3L);
        }
        // Without a context the limit falls back to 10 × 1048576 bytes.
        return 10485760;
    }

    @SuppressWarnings("unchecked")
    private static <T> T getSystemService(Context context, String name) {
        return (T)context.getSystemService(name);
    }

    /**
     * Counts the bytes behind a bitmap: zero for null, the allocation size on KitKat and later,
     * and the pixel byte count before that. A negative result throws instead of corrupting
     * totalSize.
     */
    private static int getBitmapSize(Bitmap bitmap) {
        int result;
        if (bitmap == null) {
            result = 0;
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            result = bitmap.getAllocationByteCount();
        }
        else {
            result = bitmap.getByteCount();
        }

        if (result < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }
        return result;
    }
}
