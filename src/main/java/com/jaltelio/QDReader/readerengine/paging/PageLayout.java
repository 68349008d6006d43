/*
 * Paginates a book read through UmdReader, whose chapters load as byte blocks scanned two bytes at
 * a time, into PageInfo pages of ReadPage lines measured with the body Paint from settings.
 * createPage dispatches to buildNextPage or buildPreviousPage, which pull whole paragraphs with
 * readBytesForward or readBytesBackward, strip line-break characters, wrap them with breakText and
 * lay each line out. startPosition and currentPosition bracket the page just built: a forward page
 * starts at currentPosition and replaces it with its end, a backward page ends at startPosition
 * and replaces it with its own start. buffer and cachedChapter cache the loaded block for both
 * readers, and setBuffer and setPosition set this state before paging.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.graphics.Paint;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.umd.ContentIndex;
import com.jaltelio.QDReader.readerengine.entity.umd.UmdReader;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

public class PageLayout extends BasePaginator {

    /**
     * Source of the byte blocks; blocks.size() is the forward bound on chapterIndex.
     */
    private UmdReader chapters;
    /**
     * First byte of the page last built; buildPreviousPage reads back from here.
     */
    private ContentIndex startPosition = new ContentIndex(0, 0);
    /**
     * Position just past the page last built; buildNextPage reads on from here.
     */
    private ContentIndex currentPosition = new ContentIndex(0, 0);
    private byte[] buffer;

    /**
     * Leftover text of the last forward page, cut after its first listed punctuation mark and
     * stored as that page's text.
     */
    private String overflow = "";
    /**
     * Index of the block held in buffer; the readers reload only when the cursor's chapterIndex
     * differs.
     */
    private int cachedChapter;

    public PageLayout(int w, int h) {
        super(w, h);
    }

    @Override
    public PageInfo createPage(boolean isForward) {
        // page stays null, so when either builder throws, the exception is logged and null is
        // returned.
        PageInfo page = null;
        try {
            if (isForward) {
                return buildNextPage();
            } else {
                return buildPreviousPage();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return page;
    }

    private PageInfo buildNextPage() {
        // The new page begins where the previous forward page stopped.
        startPosition = currentPosition.copy();
        int num = settings.getLineCount();
        int textWidth = settings.getContentWidth();
        float textY = settings.getHeaderHeight();
        float mTextM = settings.getLineAdvance();
        Paint mPaint = settings.getBodyPaint();

        boolean chapterFirstLine = false;
        // Counts lines placed, blank paragraphs included, against the page's line count.
        int paragraphs = 0;

        int p = startPosition.position;

        String bs = "";
        PageInfo page = new PageInfo();
        page.setParagraphIndex(p);
        page.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
        page.setCategory(QDPageCategory.PAGE_CATEGORY_UMD);
        // Working cursor advanced by readBytesForward; it becomes currentPosition at the end.
        ContentIndex loadIndex = currentPosition.copy();
        int end;
        // build page line with its text
        while (paragraphs < num && loadIndex.chapterIndex < chapters.blocks.size()) {
            byte[] bytes = new byte[0];
            try {
                bytes = readBytesForward(loadIndex);
                bs = new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            } catch (DataFormatException e) {
                Logger.exception(e);
            }

            // Bytes taken by the stripped break at two per character: 4 for CR LF, 2 for LF or
            // U+2029; the step back below adds them.
            int clrfCount = 0;
            if (bs.indexOf("\r\n") != -1) {
                bs = bs.replaceAll("\r\n", "");
                clrfCount = 4;
            } else if (bs.indexOf("\n") != -1) {
                bs = bs.replaceAll("\n", "");
                clrfCount = 2;
            }
            if (bs.indexOf("\u2029") != -1) {
                clrfCount = 2;
                bs = bs.replace("\u2029", "");
            }

            // A blank paragraph costs one line of height and marks the next line as a paragraph
            // start through setVisible(true).
            if (bs.length() == 0) {
                textY += mTextM;
                paragraphs++;
                chapterFirstLine = true;
            }

            int nextBlockLoadPosition = loadIndex.position - bytes.length;
            while (bs.length() > 0) {
                // breakText gives how many characters fit the content width; the loop below lets
                // up to two listed punctuation marks overhang, e.g. 20 fitting plus marks at 20
                // and 21 gives end 22.
                end = mPaint.breakText(bs, true, textWidth, null);
                //避免标点符号躺在第一位
                int tmpLongEndCount = 0;
                while (tmpLongEndCount < 2 && end < bs.length()
                        && "\uff0c\u3002\uff1f\uff01\u3001\uff1b\uff1a\u201d)>".contains(bs.substring(end, end + 1))) {
                    end++;
                    tmpLongEndCount++;
                }
                String text = "";
                try {
                    text = bs.substring(0, end);
                    nextBlockLoadPosition += text.getBytes(charset).length;
                    ReadPage dataLine = new ReadPage();
                    // Y is advanced before it is set, so the first line sits one line advance
                    // below the header height.
                    textY += mTextM;
                    dataLine.setPageType(1);
                    dataLine.setText(text);
                    dataLine.setOffsetY(textY);
                    dataLine.setVisible(chapterFirstLine);
                    layoutTextLine(dataLine);

                    page.addLine(dataLine);
                    paragraphs++;
                    bs = bs.substring(end);
                    chapterFirstLine = false;
                    if (paragraphs >= num) {
                        break;
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.exception(e);
                }
            }

            // step back over the text that did not fit on this page
            if (bs.length() != 0) {
                try {
                    // Rewinds by the unplaced bytes so the next page rereads them: 5 leftover
                    // characters from a paragraph ended by LF give drop 10 - 2 + 2 = 10; a rewind
                    // below 0 wraps into the previous block.
                    int drop = bs.getBytes(charset).length - 2 + clrfCount;
                    if (loadIndex.position - drop < 0) {
                        loadIndex.chapterIndex--;
                        loadIndex.position = 32768 + loadIndex.position - drop;
                    } else {
                        loadIndex.position -= drop;
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.exception(e);
                }
            }

        }

        // Keeps the leftover through its first comma, full stop, colon, question or exclamation
        // mark, e.g. "abc，def" gives "abc，"; with none the whole leftover stays.
        overflow = bs;
        for (int i = 0; i < bs.length(); i++) {
            char tmp = bs.charAt(i);
            if (tmp == '，' || tmp == '。' || tmp == '：' || tmp == '？' || tmp == '！') {
                overflow = bs.substring(0, i + 1);
                break;
            }
        }
        page.setText(overflow);
        // The char offset records where the page ends within its block, and currentPosition takes
        // the cursor object itself.
        page.setCharOffset(loadIndex.position);
        currentPosition = loadIndex;
        return page;
    }

    private PageInfo buildPreviousPage() throws UnsupportedEncodingException, DataFormatException {
        // The earlier page ends where the current one starts.
        currentPosition = startPosition.copy();
        int num = settings.getLineCount();
        int textWidth = settings.getContentWidth();
        float textY = settings.getHeaderHeight();
        float mTextM = settings.getLineAdvance();
        Paint mPaint = settings.getBodyPaint();
        int paragraphs = 0;

        String bs = "";
        PageInfo page = new PageInfo();
        page.setCharOffset(startPosition.position);
        page.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
        page.setCategory(QDPageCategory.PAGE_CATEGORY_UMD);
        ContentIndex loadIndex = startPosition.copy();

        while (paragraphs < num && loadIndex.chapterIndex >= 0 && loadIndex.position >= 0) {
            byte[] bytes = readBytesBackward(loadIndex);
            try {
                bs = new String(bytes, "unicode");
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }
            bs = bs.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\u2029", "");
            // A blank paragraph marks the first line collected so far, the one following it, as a
            // paragraph start, which adds the extra gap in the layout pass below.
            if (bs.length() == 0) {
                paragraphs++;
                if (page.getLines().size() > 0) {
                    page.getLines().get(0).setVisible(true);
                }
            }
            // Lines of each paragraph are gathered in order and then inserted at the front, so the
            // page keeps reading order while paragraphs are read backwards.
            ArrayList<ReadPage> lines = new ArrayList<ReadPage>();
            while (bs.length() > 0) {
                int end = mPaint.breakText(bs, true, textWidth, null);
                //避免标点符号躺在第一位
                int tmpLongEndCount = 0;
                while (tmpLongEndCount < 2 && end < bs.length()
                        && "\uff0c\u3002\uff1f\uff01\u3001\uff1b\uff1a\u201d)>".contains(bs.substring(end, end + 1))) {
                    end++;
                    tmpLongEndCount++;
                }
                String text = bs.substring(0, end);
                ReadPage dataLine = new ReadPage();
                dataLine.setPageType(1);
                dataLine.setText(text);
                lines.add(dataLine);
                paragraphs++;
                bs = bs.substring(end);
            }
            page.insertLines(0, lines);
        }

        // drop surplus lines from the top and move the start position past them
        while (paragraphs > num) {
            try {
                // Each dropped line moves the start forward by its byte length less two; a result
                // past the buffer moves into the next block.
                int len = loadIndex.position + page.getLines().get(0).getText().getBytes(charset).length - 2;
                if (len >= buffer.length) {
                    loadIndex.chapterIndex++;
                    len -= 32768;
                    loadIndex.position = len;
                } else {
                    loadIndex.position = len;
                }
                page.removeLine(0);
                paragraphs--;
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }
        }

        // Offsets are set only now that the first line is known: lines after the first that start
        // a paragraph get a double advance, e.g. with header 40 and advance 30, lines sit at 70,
        // then 130 for a paragraph start.
        for (int j = 0; j < page.getLines().size(); j++) {
            ReadPage line = page.getLines().get(j);
            if (j > 0 && line.isVisibleFlag()) {
                textY += 2 * mTextM;
            } else {
                textY += mTextM;
            }
            line.setOffsetY(textY);
            layoutTextLine(line);
        }
        // The page's start becomes the new startPosition for the next backward step.
        page.setParagraphIndex(loadIndex.position);
        startPosition = loadIndex;
        return page;
    }

    /**
     * Returns one paragraph's bytes including its separator, leaving loadIndex just past it; a
     * paragraph running off a block's end continues in the next block.
     */
    protected byte[] readBytesForward(ContentIndex loadIndex) throws UnsupportedEncodingException, DataFormatException {
        if (cachedChapter != loadIndex.chapterIndex) {
            buffer = chapters.loadChapter(loadIndex.chapterIndex);
            cachedChapter = loadIndex.chapterIndex;
        }
        // A cursor at the block's last byte or beyond moves to the start of the next block, when
        // one exists.
        if (loadIndex.position >= buffer.length - 1 && loadIndex.chapterIndex + 1 < chapters.blocks.size()) {
            loadIndex.chapterIndex++;
            buffer = chapters.loadChapter(loadIndex.chapterIndex);
            cachedChapter = loadIndex.chapterIndex;
            loadIndex.position = 0;
        }
        int start = loadIndex.position;
        ArrayList<byte[]> bytesArray = new ArrayList<byte[]>();
        while (loadIndex.position < buffer.length - 1) {
            byte[] bytes = new byte[2];
            bytes[0] = buffer[loadIndex.position++];
            bytes[1] = buffer[loadIndex.position++];
            // BigInteger reads the pair big-endian, so {0x20, 0x29} gives 0x2029; that code unit
            // or the pair 00 0A ends the paragraph.
            if (new BigInteger(bytes).shortValue() == 0x2029 || bytes[0] == 0x00 && bytes[1] == 0x0a) {
                int end = loadIndex.position;
                int length = end - start;
                byte[] rByte = new byte[length];
                for (int i = 0; i < length; i++) {
                    rByte[i] = buffer[start + i];
                }
                bytesArray.add(rByte);
                break;
            } else if (loadIndex.position >= buffer.length - 1) {
                int length = loadIndex.position - start;
                byte[] rByte = new byte[length];
                System.arraycopy(buffer, start + 0, rByte, 0, length);
                bytesArray.add(rByte);
                if (loadIndex.chapterIndex + 1 < chapters.blocks.size()) {
                    loadIndex.chapterIndex++;
                    buffer = chapters.loadChapter(loadIndex.chapterIndex);
                    cachedChapter = loadIndex.chapterIndex;
                    loadIndex.position = 0;
                    start = 0;
                }
            }
        }

        // Joins the collected pieces in order into one array.
        ArrayList<Byte> builder = new ArrayList<Byte>();
        for (int i = 0; i < bytesArray.size(); i++) {
            byte[] array = bytesArray.get(i);
            for (int j = 0; j < array.length; j++) {
                Byte aByte = array[j];
                builder.add(aByte);
            }
        }
        byte[] outArray = new byte[builder.size()];
        for (int i = 0; i < outArray.length; i++) {
            outArray[i] = builder.get(i).byteValue();
        }
        return outArray;
    }

    /**
     * Returns bytes from just after the nearest earlier separator up to loadIndex's old position,
     * leaving loadIndex at that paragraph's first byte.
     */
    protected byte[] readBytesBackward(ContentIndex loadIndex) throws UnsupportedEncodingException, DataFormatException {
        if (cachedChapter != loadIndex.chapterIndex) {
            buffer = chapters.loadChapter(loadIndex.chapterIndex);
            cachedChapter = loadIndex.chapterIndex;
        }
        int start = loadIndex.position;
        loadIndex.position = loadIndex.position - 2;//避免回到上一个
        ArrayList<byte[]> bytesArray = new ArrayList<byte[]>();
        // Scans back one byte at a time; the separator at start - 2, which ends the paragraph
        // itself, is skipped so the scan does not stop at once.
        while (loadIndex.position > 0) {
            byte mbyte1 = buffer[loadIndex.position];
            byte mbyte2 = buffer[loadIndex.position + 1];
            BigInteger bi = new BigInteger(new byte[]{mbyte1, mbyte2});
            int code = bi.shortValue();
            if ((mbyte1 == 0x00 && mbyte2 == 0x0a || code == 0x2029) && loadIndex.position != start - 2) {
                // Moves past the found separator onto the paragraph's first byte.
                loadIndex.position += 2;
                break;
            } else {
                loadIndex.position--;
            }
            // At the block's start the chunk read so far is kept and the scan resumes at the last
            // two-byte unit of the previous block.
            if (loadIndex.position <= 0) {
                int length = start - loadIndex.position;
                byte[] rByte = new byte[length];
                for (int i = 0; i < length; i++) {
                    rByte[i] = buffer[loadIndex.position + i];
                }
                bytesArray.add(rByte);
                loadIndex.chapterIndex--;
                buffer = chapters.loadChapter(loadIndex.chapterIndex);
                cachedChapter = loadIndex.chapterIndex;
                loadIndex.position = buffer.length - 2;
                start = buffer.length - 2;
            }
        }
        // Clamps cursor, start and chapter index at zero before copying the final chunk.
        if (loadIndex.position < 0) {
            loadIndex.position = 0;
        }
        if (start < 0) {
            start = 0;
        }
        if (loadIndex.chapterIndex < 0) {
            loadIndex.chapterIndex = 0;
        }
        int length = start - loadIndex.position;
        byte[] rByte = new byte[length];
        for (int i = 0; i < length; i++) {
            rByte[i] = buffer[loadIndex.position + i];
        }
        bytesArray.add(rByte);

        ArrayList<Byte> builder = new ArrayList<Byte>();
        // Pieces were collected newest block first, so they are joined in reverse to restore file
        // order.
        for (int i = bytesArray.size() - 1; i >= 0; i--) {
            byte[] array = bytesArray.get(i);
            for (int j = 0; j < array.length; j++) {
                Byte aByte = array[j];
                builder.add(aByte);
            }
        }
        byte[] outArray = new byte[builder.size()];
        for (int i = 0; i < outArray.length; i++) {
            outArray[i] = builder.get(i).byteValue();
        }
        return outArray;
    }

    public void setPosition(int chapterIndex, int position) {
        // Updates startPosition in place and copies it to currentPosition, so the next forward
        // page starts here.
        startPosition.chapterIndex = chapterIndex;
        startPosition.position = position;
        currentPosition = startPosition.copy();
    }

    public void setBuffer(byte[] bytes, UmdReader hbook, int cachedChapter) {
        // cachedChapter names the block already in bytes, so the readers skip reloading it.
        this.buffer = bytes;
        this.chapters = hbook;
        this.cachedChapter = cachedChapter;
    }

    public ContentIndex getCurrentPosition() {
        // Returns the field itself, not a copy.
        return currentPosition;
    }

    public ContentIndex getStartPosition() {
        return startPosition;
    }

    public UmdReader getChapters() {
        return chapters;
    }
}
