/*
 * Reads a fixed trailer at the end of a book file to classify it, and rewrites the file's first
 * 128 bytes in place. readFooter returns a FileFooter only for the two recognised type tags,
 * otherwise null. decryptFile and writeHeaderBuffer share the static buffer. decryptFile leaves
 * the file's original header bytes there while writing decrypted bytes into the file. A later
 * writeHeaderBuffer puts those saved bytes back. Any decryptFile call on another file in between
 * replaces what the buffer holds, because the buffer is shared across all calls and threads.
 */
package com.jaltelio.QDReader.framework.epubengine.teb;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.qq.reader.common.drm.teb.TeaTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TebFileUtil {
    /**
     * 128 bytes, a multiple of 8, so decryptFile's block loop covers it exactly.
     */
    static byte[] buffer = new byte[128];

    public static FileFooter readFooter(String path) {

        File file = new File(path);
        FileFooter footer = null;
        // A missing file yields null, the same result as an unrecognised trailer.
        if (file == null || !file.exists()) {
            return footer;
        }
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            long len = file.length();
            // Reads 16 + 1 + 4 + 1 = 22 bytes starting 40 bytes before the end; a file shorter
            // than 40 bytes gives a negative seek, which throws IOException and returns null.
            long nextEnd = len - 40;//(共长度为40byte)
            rf.seek(nextEnd);
            //readbook key(16byte)
            byte[] cmdBuffer = new byte[16];
            rf.read(cmdBuffer);
            // trim also strips NUL padding, since it removes every char at or below a space.
            String cBookKey = new String(cmdBuffer, "utf-8").trim();
            //(1byte)
            int charLen = rf.read();
            //read file type(4byte)
            byte[] strBuffer = new byte[4];
            rf.read(strBuffer);
            String bookType = new String(strBuffer, "utf-8");
            //read file interval(1byte)
            int interval = rf.read();
            int type = 0;
            // Lowercasing first means "EPU0" also maps to 101, and "PDA0" to 102.
            if ("epu0".equals(bookType.toLowerCase())) {
                type = 101;
            } else if ("pda0".equals(bookType.toLowerCase())) {
                type = 102;
            } else {
                type = 0;
            }

            // Any other tag leaves type 0 and footer null, so callers cannot tell a foreign file
            // from a read error.
            if (type != 0) {
                footer = new FileFooter();
                footer.setFormatFlag(interval);
                footer.setType(type);
                footer.setBookKey(cBookKey);
                footer.setSizeTag(charLen);
            }



        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            footer = null;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            footer = null;
        } finally {
            if (rf != null)
                try {
                    rf.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }


        }

        return footer;
    }

    // Decrypts the file's first buffer.length bytes in place; the original bytes stay in buffer.
    public static boolean decryptFile(String path) {
        FileInputStream fIn = null;
        ByteArrayOutputStream baos = null;
        RandomAccessFile rf = null;
        try {
            baos = new ByteArrayOutputStream();
            int pos = 0;
            File file = FileUtil.getFile(path);
            if (file == null || !file.exists()) {
                // A missing file reports true, the same as a successful decryption.
                return true;
            }
            fIn = new FileInputStream(file);
            fIn.read(buffer);
            fIn.close();
            fIn = null;
            // The same key is used for every 8-byte block, each decrypted independently.
            int[] key = TeaTool.initTebFileKey();
            byte[] chippertext = new byte[8];
            // pos advances by the length of the returned array; with 8-byte results the loop runs
            // at pos 0, 8, ..., 120, 16 blocks in all.
            while (pos <= (buffer.length - 8)) {
                System.arraycopy(buffer, pos, chippertext, 0, 8);
                // The result replaces chippertext, so the next arraycopy fills the array decrypt
                // returned.
                chippertext = TeaTool.decrypt(chippertext, key);
                baos.write(chippertext);
                pos += chippertext.length;
            }
            rf = new RandomAccessFile(file, "rw");
            rf.seek(0);
            // Only the leading bytes are overwritten; the rest of the file, including the trailer
            // readFooter reads, is unchanged.
            rf.write(baos.toByteArray());
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
                if (rf != null) {
                    rf.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    // Writes the bytes held in buffer back to the start of the file.
    public static void writeHeaderBuffer(String path) {
        FileOutputStream fout = null;
        RandomAccessFile rf = null;
        try {
            File file = FileUtil.getFile(path);
            if (file == null || !file.exists()) {
                return;
            }
            rf = new RandomAccessFile(file, "rw");
            rf.seek(0);
            // All 128 buffer bytes are written, so this restores the original header only if the
            // last decryptFile read this same file.
            rf.write(buffer);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                if (rf != null) {
                    rf.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * Holds the trailer fields parsed by readFooter; type is 101 or 102 whenever readFooter
     * returns one.
     */
    public static class FileFooter {
        String bookKey;
        int type;
        int formatFlag;
        int sizeTag;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getFormatFlag() {
            return formatFlag;
        }

        public void setFormatFlag(int formatFlag) {
            this.formatFlag = formatFlag;
        }

        public String getBookKey() {
            return bookKey;
        }

        public void setBookKey(String bookKey) {
            this.bookKey = bookKey;
        }

        public void setSizeTag(int sizeTag) {
            this.sizeTag = sizeTag;
        }
    }
}
