/*
 * Pages through a plain-text file held in a MappedByteBuffer, one page per call, building a
 * PageInfo with one ReadPage per displayed line. startPos and endPos are byte offsets shared
 * across calls. paginateForward lays out from endPos and moves endPos past the text it used.
 * paginateBackward walks back from startPos to where the previous page begins and sets endPos
 * there, so the forward pass that follows rebuilds that page. setData, the inherited charset and
 * the settings must be set first; without the buffer or charset, line reads return empty arrays.
 * Lines are cut with Paint.breakText at the content width, and up to two trailing punctuation
 * marks are pulled onto a line. Byte offsets come from re-encoding the shown text in the charset.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.graphics.Paint;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

public class TxtPaginator extends BasePaginator {

    /**
     * Byte offset in the buffer where the current page starts; paginateBackward moves it back and
     * paginateForward resets it to endPos.
     */
    private int startPos;
    /**
     * Byte offset where the next forward pass begins; after paginateForward it is the byte just
     * past the last text shown.
     */
    private int endPos;
    private int fileLength;
    private MappedByteBuffer buffer = null;
    /**
     * Text kept with the page, taken from the part of the last paragraph that did not fit.
     */
    private String pageTail = "";
    /**
     * Counter stamped on each page; it goes up for a forward page and down, never below 0, for a
     * backward one.
     */
    private int pageIndex;

    public TxtPaginator(int width, int height) {
        super(width, height);
    }

    /**
     * Any exception is logged and null is returned. A backward page is built in two steps: find
     * the previous start, then lay out forward from it.
     */
    @Override
    public PageInfo createPage(boolean paginateForward) {
        PageInfo page = null;

        try {
            if (paginateForward) {
                pageIndex++;
                page = paginateForward();
            } else {
                pageIndex--;
                if (pageIndex < 0)
                    pageIndex = 0;

                /**
                 * 往前分页，先找到上一页的起点位置，然后再用往下分页的方式才真正计算得到分页数据
                 */
                paginateBackward();
                page = paginateForward();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return page;
    }

    /**
     * 根据当前TXT分页设置，在该方式下，分页器会查找上一页的起始位置
     */
    private void paginateBackward() {

        int lines = 0;
        String currentLine = "";

        // Despite its name this holds the number of lines per page, which is the budget both
        // passes count against.
        int lineHeight = settings.getLineCount();
        int lineWidth = settings.getContentWidth();

        Paint curPaint = settings.getBodyPaint();

        if (startPos < 0)
            startPos = 0;

        // 结束位置先设为当前起始位置
        endPos = startPos;

        PageInfo currentPage = new PageInfo();
        currentPage.setCharOffset(startPos);

        // Whole lines are read backward until the line budget is filled or the file start is
        // reached. A blank line counts as one line and marks the earliest line gathered so far as
        // visible.
        while (lines < lineHeight && startPos > 0) {

            byte[] lineBuf = readLineBackward(startPos);
            startPos -= lineBuf.length;
            try {
                currentLine = new String(lineBuf, charset);
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }

            currentLine = currentLine.replaceAll("\r\n", "");
            currentLine = currentLine.replaceAll("\n", "");

            if (currentLine.length() == 0) {
                // space separator.
                lines++;

                if (currentPage.getLines().size() > 0) {
                    currentPage.getLines().get(0).setVisible(true);
                }
            }

            int absolutePos = (startPos - lineBuf.length);

            ArrayList<ReadPage> rowList = new ArrayList<ReadPage>();
            while (currentLine.length() > 0) {


                int length = curPaint.breakText(currentLine, true, lineWidth, null);

                // Up to two closing punctuation marks are allowed past the width so they do not
                // start a line. For example, if breakText returns 10 and chars 10 and 11 are "。"
                // and "”", the cut moves to 12.
                for (int k = 0; k < 2 && length < currentLine.length(); ++k) {
                    if ("，。？！、；：”)>".contains(currentLine.substring(length, length + 1)))
                        length++;
                    else
                        break;
                }

                if (length > currentLine.length())
                    length = currentLine.length() - 1;

                String line = currentLine.substring(0, length);

                try {
                    int index = absolutePos - line.getBytes(charset).length;
                    ReadPage readPage = new ReadPage();
                    readPage.setPageType(1);
                    readPage.setText(line);
                    readPage.setLineIndex(index);
                    readPage.setColumnIndex(absolutePos);
                    rowList.add(readPage);
                    lines++;
                    // Remove the processed line
                    currentLine = currentLine.substring(length);
                } catch (UnsupportedEncodingException e) {
                    Logger.exception(e);
                }
            }

            // 在第一的位置插入
            currentPage.insertLines(0, rowList);
        }

        //可能一行过长，导致要前移多行,去除前面不合适的行
        while (lines > lineHeight) {
            try {
                if (currentPage.getLines().size() > 0) {
                    startPos += currentPage.getLines().get(0).getText().getBytes(charset).length;
                    currentPage.removeLine(0);
                    lines--;
                }
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }
        }

        // 将结束位置重新指定为当前起始位置，供下面分页使用
        endPos = startPos;
    }

    /**
     * 根据当前TXT分页设置，在该方式下，分页器会生成一个新的Page
     */
    private PageInfo paginateForward() {

        boolean isEndPage = false;
        boolean isSpaceLine = false;
        int lineNumber = 0;
        String currentLine = "";

        int lineHeight = settings.getLineCount();
        int lineWidth = settings.getContentWidth();
        float lineY = settings.getHeaderHeight();
        float lineAdvance = settings.getLineAdvance();
        Paint curPaint = settings.getBodyPaint();

        // Each page begins where the last forward pass ended, or where paginateBackward placed
        // endPos.
        startPos = endPos;

        PageInfo currentPage = new PageInfo();
        currentPage.setPageIndex(pageIndex);
        // The paragraph index field holds the page's starting byte offset, not a paragraph number.
        currentPage.setParagraphIndex(startPos);
        currentPage.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
        currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_TXT);

        /*
         * 从lineIndex处向后读取有效字符，并将可换行的字符追加到当前片段后面。
         */
        String strParagraph = "";

        //段尾空字符串
        String strParagraphAppend = "";

        // Stops when the line budget is filled, the file is exhausted, or a paragraph overflowed
        // the page.
        while (lineNumber < lineHeight && endPos < fileLength && !isEndPage) {
            //每读取一行数据
            byte[] bParagraph = readLineForward(endPos);
            endPos += bParagraph.length;

            String rawParagraph = "";
            try {
                rawParagraph = new String(bParagraph, charset);
                strParagraph = rawParagraph;
                // Markup tokens are removed from the shown text; rawPrefixLength later skips the
                // same tokens when mapping a cut point back to bytes.
                strParagraph = strParagraph.replaceAll("<br/>", "");
                strParagraph = strParagraph.replaceAll("&nbsp;", "");
            } catch (UnsupportedEncodingException e) {
                Logger.exception(e);
            }

            if (strParagraph.indexOf("\r\n") != -1) {
                strParagraphAppend = "\r\n";
                strParagraph = strParagraph.replaceAll("\r\n", "");
            } else if (strParagraph.indexOf("\n") != -1) {
                strParagraphAppend = "\n";
                strParagraph = strParagraph.replaceAll("\n", "");
            } else {
                strParagraphAppend = "";
            }

            int paragraphLength = strParagraph.length();

            // 空行插入空缺的位置
            if (strParagraph.length() == 0) {
                lineY += lineAdvance;
                lineNumber++;
                isSpaceLine = true;
            }

            // Byte offset where this raw line starts; each row's end is found by adding the
            // encoded length of its shown text. For example, in UTF-8 a row "你好" starting at 100
            // ends at 106.
            int absolutePos = endPos - bParagraph.length; // build Reader相对位置

            while (strParagraph.length() > 0) {
                //计算当前字串最多有多长
                int length = curPaint.breakText(strParagraph, true, lineWidth, null);
                for (int k = 0; k < 2 && length < strParagraph.length(); ++k) {
                    if ("，。？！、；：”)>".contains(strParagraph.substring(length, length + 1)))
                        length++;
                    else
                        break;
                }

                try {
                    if (length > strParagraph.length())
                        length = strParagraph.length() - 1;

                    //得到当前字串
                    String line = strParagraph.substring(0, length);
                    // 计算当前行结束位置
                    int index = absolutePos + line.getBytes(charset).length;
                    // lineY starts at the header height and grows by one line advance per row, so
                    // each row's offset is its position below the header.
                    lineY += lineAdvance;


                    //建立页
                    ReadPage readPage = new ReadPage();
                    readPage.setPageType(1);
                    readPage.setText(line);
                    readPage.setLineIndex(absolutePos);
                    readPage.setColumnIndex(index);
                    readPage.setOffsetY(lineY);
                    readPage.setVisible(isSpaceLine);

                    layoutTextLine(readPage);

                    currentPage.addLine(readPage);
                    lineNumber++;
                    // Remove the processed line
                    strParagraph = strParagraph.substring(length);
                    if (isSpaceLine) {
                        //空行标记只用于其后的第一行
                        isSpaceLine = false;
                    }
                    absolutePos = index;
                } catch (Exception e) {
                    Logger.exception(e);
                }

                // The page is full; the rest of this paragraph stays in strParagraph and is
                // handled below.
                if (lineNumber >= lineHeight) {
                    //换行超出
                    isEndPage = true;
                    break;
                }
            }

            
            //当前字串未处理完（页或段落超出）
            if (strParagraph.length() != 0) {
                try {
                    int consumed = paragraphLength - strParagraph.length();
                    endPos -= bParagraph.length - rawParagraph.substring(0, rawPrefixLength(rawParagraph, consumed)).getBytes(charset).length;
                } catch (UnsupportedEncodingException e) {
                    Logger.exception(e);
                }
            }
        }

        //获取页尾内容
        pageTail = strParagraph;
        //向左搜原内容中的特殊符号+1
        for (int k = 0; k < strParagraph.length(); k++)
        {
            char c = strParagraph.charAt(k);
            if (c == '，' || c == '。' || c == '：' || c == '？' || c == '！') {
                pageTail = strParagraph.substring(0, k+1);
                break;
            }
        }

        // The char offset holds the byte offset where the next page will start.
        currentPage.setCharOffset(endPos);
        currentPage.setText(pageTail);

        return currentPage;
    }

    //从lineStart处向后读取字符直到读到换行符为止
    private byte[] readLineForward(int lineStart) {
        // The line end is a line feed encoded for the charset: the byte pair 0x0A 0x00 in
        // UTF-16LE, 0x00 0x0A in UTF-16BE, or a single 0x0A otherwise. The returned bytes include
        // it, so in UTF-8 "ab\ncd" read from 0 gives the 3 bytes "ab\n". The scan stops after
        // about 10 KB, so a longer line is returned in pieces.
        int tmpPos = 0;

        if (buffer == null || charset == null) {
            return new byte[0];
        }

        if (charset.equals("UTF-16LE")) {
            tmpPos = lineStart;
            byte hi;
            byte low;
            while (tmpPos < fileLength - 1 && tmpPos - lineStart <= 10 * 1024) {
                hi = buffer.get(tmpPos++);
                low = buffer.get(tmpPos++);
                if (hi == 10 && low == 0) {
                    break;
                }
            }
        } else if (charset.equals("UTF-16BE")) {
            tmpPos = lineStart;
            byte hi;
            byte low;
            while (tmpPos < fileLength - 1 && tmpPos - lineStart <= 10 * 1024) {
                hi = buffer.get(tmpPos++);
                low = buffer.get(tmpPos++);
                if (hi == 0 && low == 10) {
                    break;
                }
            }
        } else {
            tmpPos = lineStart;
            while (tmpPos < this.fileLength && tmpPos - lineStart <= 10 * 1024) {
                if (buffer.get(tmpPos++) == '\n') {
                    break;
                }
            }
        }

        byte[] byteBuff = new byte[tmpPos - lineStart];
        for (int i = 0; i < byteBuff.length; i++) {
            byteBuff[i] = this.buffer.get(i + lineStart);
        }

        return byteBuff;
    }

    /**
     * Returns the line that ends at lineStart, terminator included, by scanning back to the line
     * feed before it. A line feed right before lineStart is the line's own terminator and is
     * skipped. For example, in UTF-8 "ab\ncd\n" with lineStart 6, the feed at 5 is skipped, the
     * feed at 2 stops the scan, and bytes 3 to 5, "cd\n", are returned.
     */
    private byte[] readLineBackward(int lineStart) {

        int tmpPos = 0;

        if (buffer == null || charset == null) {
            return new byte[0];
        }

        if (charset.equals("UTF-16LE")) {
            tmpPos = lineStart - 2;
            while (tmpPos > 0 && (lineStart - 2 - tmpPos) <= 10 * 1024) {
                byte hi = buffer.get(tmpPos);
                byte low = buffer.get(tmpPos + 1);
                if (hi == 10 && low == 0) {
                    if (tmpPos != lineStart - 2) {
                        tmpPos += 2;
                        break;
                    }
                }
                tmpPos--;
            }
        } else if (charset.equals("UTF-16BE")) {
            tmpPos = lineStart - 2;
            while (tmpPos > 0 && (lineStart - 2 - tmpPos) <= 10 * 1024) {
                byte hi = buffer.get(tmpPos);
                byte low = buffer.get(tmpPos + 1);
                if (hi == 0 && low == 10) {
                    if (tmpPos != lineStart - 2) {
                        tmpPos += 2;
                        break;
                    }
                }
                tmpPos--;
            }
        } else {
            tmpPos = lineStart - 1;
            while (tmpPos > 0 && (lineStart - 1 - tmpPos) <= 10 * 1024) {
                byte b0 = buffer.get(tmpPos);

                if (b0 == 10) {
                    if (tmpPos != lineStart - 1) {
                        tmpPos++;
                        break;
                    }
                }

                tmpPos--;
            }
        }

        // At lineStart 0 the start index is -1; clamping makes the result an empty array rather
        // than a negative size.
        if (tmpPos < 0) {
            tmpPos = 0;
        }
        byte[] byteBuff = new byte[lineStart - tmpPos];

        for (int i = 0; i < byteBuff.length; i++) {
            byteBuff[i] = buffer.get(i + tmpPos);
        }
        return byteBuff;
    }


    // Length in the raw line that covers the given number of displayed chars, markup included.
    private int rawPrefixLength(String raw, int consumed) {
        int i = 0;
        while (i < raw.length()) {
            if (raw.startsWith("<br/>", i)) {
                i += 5;
                continue;
            }
            if (raw.startsWith("&nbsp;", i)) {
                i += 6;
                continue;
            }
            if (consumed == 0) {
                break;
            }
            i++;
            consumed--;
        }
        return i;
    }

    /**
     * Must be called before paging; fileLength bounds every forward read and the forward loop.
     */
    public void setData(MappedByteBuffer buf, int fileLength) {
        this.buffer = buf;
        this.fileLength = fileLength;
    }

    /**
     * paginateForward starts from end, and paginateBackward walks back from start.
     */
    public void setPageOffsets(int start, int end) {
        startPos = start;
        endPos = end;
    }

    /**
     * Byte length of the line ending at lineStart, terminator included, as readLineBackward finds
     * it.
     */
    public int getLineLength(int lineStart) {
        byte[] bytes = readLineBackward(lineStart);
        return bytes.length;
    }

    /**
     * Byte offset where the page from the last createPage call begins.
     */
    public int getStartPos() {
        return startPos;
    }
}
