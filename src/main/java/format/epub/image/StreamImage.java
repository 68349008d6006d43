/*
 * Serves images that come from an InputStreamImage, providing the stream-reading steps ScaledImage
 * needs for decoding and for copying the source to a file. Each decode and each save asks the
 * source for a stream and closes it afterwards. After a successful scaled decode the instance
 * registers itself with BitmapCache, which keeps it in the most-recently-used list and may recycle
 * older images.
 */
package format.epub.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.file.FileUtil;

import format.epub.common.image.InputStreamImage;
import format.epub.paint.ZLPaintContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamImage extends ScaledImage {
    private final InputStreamImage source;

    StreamImage(InputStreamImage source) {
        this.source = source;
    }

    /**
     * Deletes any file already at the path, then copies the source stream in 1024-byte blocks.
     * Returns null when the source has no stream, or when opening, writing or closing fails; the
     * copy may be left partly written in that case.
     */
    @Override
    protected File saveToFile(String string) {

        File file = new File(string);
        if (file.exists())
            file.delete();
        InputStream inputStream = source.getInputStream();
        if (inputStream == null)
            return null;
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        File baseAppFile = FileUtil.createFile(string);
        FileOutputStream fileOutputStream = null;
        DataOutputStream dataOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(baseAppFile);
            dataOutputStream = new DataOutputStream(fileOutputStream);
            int i = 0;
            byte[] bytes = new byte[1024];
            while ((i = dataInputStream.read(bytes)) != -1) {
                dataOutputStream.write(bytes, 0, i);
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        return baseAppFile;
    }

    /*按给定选项从源数据流解码位图*/
    @Override
    protected Bitmap decodeBitmap(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream inputStream = source.getInputStream();
        if (inputStream != null) {
            // The Rect receives the image padding as BitmapFactory's outPadding argument. With
            // inJustDecodeBounds set, decodeStream returns null but fills the bounds in options.
            // The stream is closed in every case, and close errors are ignored.
            bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return bitmap;
    }

    @Override
    public synchronized Bitmap getScaledBitmap(int width, int height, ZLPaintContext.ScalingType type) {
        Bitmap bitmap = super.getScaledBitmap(width, height, type);
        // Registers only when a bitmap came back, so a failed or zero-size request never enters
        // the cache; registering may recycle the oldest cached image.
        if (bitmap != null && source != null) {
            BitmapCache.getInstance().addImage(this); /*缓存最多保留 5 个*/
        }
        return bitmap;
    }
}
