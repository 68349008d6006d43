/*
 * Lays out one page of a chapter from its plain text: createContent and formatText clean the raw
 * text and join it with a title, and paginateWithPaint walks the UTF-8 bytes one paragraph at a
 * time through readLineBytes. Each paragraph is cut into width-limited lines. Closing punctuation
 * at a line start moves back to the previous line, and an opening bracket at a line end moves
 * forward. Each line gets a vertical offset until the line limit or the screen height is reached,
 * and that page is returned. Each line placed or changed goes through justifyLine for character
 * spacing, then placeCharRects, which records character positions and tap rectangles in a
 * PageMetrics on the line. All sizes and limits come from the ReaderLayoutConfig given to the
 * constructor, and paints are built anew on each call.
 */
package com.jaltelio.QDReader.readerengine.display;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageMetrics;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadProgress;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 处理文本到页面布局的逻辑
 */
public class PageTextLayouter {
    // 布局类配置参数
    private ReaderLayoutConfig config;

    public PageTextLayouter(ReaderLayoutConfig config) {
        // The config is dereferenced without checks by paginate, paginateWithPaint and
        // justifyLine, so it must be non-null before any of them runs.
        this.config = config;
    }

    /**
     * 将正文与标题组合成章节内容，二者都为空时返回 null。
     *
     * @param displayString 正文
     * @param title         标题
     * @return 章节内容
     */
    public ChapterContent2 createContent(String displayString, String title) {
        // formatText returns null when cleaning throws, for example on a null displayString.
        // TextUtils.isEmpty treats null as empty, so a null body with title "Ch1" still yields
        // content holding only the title.
        String displayStr = formatText(displayString);
        ChapterContent2 content = null;
        if (!TextUtils.isEmpty(displayStr) || !TextUtils.isEmpty(title)) {
            content = new ChapterContent2();
            // The title is appended before the body, with the flag true for the title and false
            // for the body.
            content.appendHtml(title, true);
            content.appendHtml(displayStr, false);
        }
        return content;
    }

    private String formatText(String text) {
        String result = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Removes U+E004 and the text "&lt;", trims, and drops a trailing pair of ideographic
            // spaces; on any exception the result stays null, so createContent then uses only the
            // title.
            String tempString = text.replaceAll("\ue004", "").replace("&lt;", "").trim();
            // lastIndexOf finds the last pair, and the index must equal length minus 2, so only a
            // pair at the very end is cut: "abc" followed by two U+3000 (length 5, index 3)
            // becomes "abc", while a leading pair stays.
            int startIndex = tempString.lastIndexOf("\u3000\u3000");
            if (startIndex >= 0 && startIndex == tempString.length() - 2 && startIndex < tempString.length()) {
                tempString = tempString.substring(0, startIndex);
            }
            // This runs after trim, so CRLF pairs at either end are already gone and only inner
            // breaks become br tags.
            tempString = tempString.replaceAll("\r\n", "<br/>");
            result = buffer.append(tempString).toString();
        } catch (Exception e) {
            Logger.exception(e);
        }
        return result;
    }

    /**
     * 将文本按照页面要求转化为页对象。
     *
     * @param content      文本的原始内容
     * @param cacheKey     章节名
     * @param marginHeight 左右边距
     * @param beforeSize   首行的起始纵坐标
     * @param lineMargin   标题段落结束后追加的间距
     * @return 页对象
     */
    public PageInfo paginate(String content, String cacheKey, float marginHeight,
                             float beforeSize, float lineMargin) throws UnsupportedEncodingException {
        // With a null paint, paginateWithPaint sizes text with its own 18dp body paint, or 1.5
        // times that for the first paragraph, and uses the configured screen width.
        return paginateWithPaint(content, cacheKey, config.getScreenWidth(), marginHeight,
                beforeSize, lineMargin, null);
    }

    public PageInfo paginateWithPaint(String content, String cacheKey, int fixedScreenWidth, float marginHeight,
            float beforeSize, float lineMargin, Paint textPaint) throws UnsupportedEncodingException
    {
        // The cursor end and contentLen count UTF-8 bytes, not characters, so a CJK character
        // advances them by 3.
        byte[] bytes = content.getBytes("UTF-8");
        int contentLen = bytes.length;
        float headerBarHeight = config.getHeaderHeight();
        float bottomBarHeight = config.getBottomBarHeight();
        int headerTextSize = config.getHeaderTextSize();
        // Usable line width is the screen width minus marginHeight on both sides; for example a
        // width of 1080 and a margin of 48 give 984.
        int width = (int) (fixedScreenWidth - 2.0F * marginHeight);
        int requireLineCount = config.getLineCount();
        config.getScreenHeight();
        // lineGap, 20dp, is the base vertical step. Later body rows add lineGap times
        // paragraphScale to yAxis. progress adds the scaled gap only after a paragraph end and the
        // plain gap otherwise.
        float lineGap = DensityUtil.toPixels(20.0F);
        float paragraphScale = config.getParagraphScale();
        // 页面已排满
        boolean pageFull = false;
        // 本页字符偏移
        int pageStartIndex = 0;
        // 本页字节偏移
        int byteOffset = 0;
        // 上一行是否为段落结尾
        boolean lastLineEnded = false;
        PageInfo previousPage = null;
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageIndex(0);
        pageInfo.setStartLine(0);
        pageInfo.setParagraphIndex(0);
        pageInfo.setChapterName(cacheKey);
        pageInfo.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
        pageInfo.setCategory(QDPageCategory.PAGE_CATEGORY_QD);
        pageInfo.setText("");
        // totalLineIndex and pageIndex both rise by one per added line. pageIndex of zero means no
        // line is on the page yet, which gates the punctuation moves and the first-row spacing
        // below.
        int totalLineIndex = 0;
        int pageIndex = 0;
        ArrayList<ReadProgress> readProgress = new ArrayList<ReadProgress>();
        // yAxis is the baseline of the line being placed and is compared with the screen bottom.
        // progress is a parallel running offset stored on each line, which differs only in how
        // gaps are counted.
        float yAxis = beforeSize;
        float progress = beforeSize;
        String contentprefix = "";
        int end = 0; // 从开始位置读取指定页内容字符串
        // 剩余长度，用来记录那些剩余的字符
        int remainingSize = 0;
        // 用来记录遗留字符串
        String text = "";

        // Each pass reads one paragraph. The loop stops once all bytes are consumed, the line
        // count reaches config.getLineCount(), or a line would pass the screen bottom.
        while (end < contentLen && pageInfo.getLines().size() < requireLineCount && !pageFull) {
            // The returned bytes include the trailing newline, so end moves past it. A paragraph
            // over 2000 bytes is cut there, and its rest is read as the next paragraph.
            byte[] tempbuff = readLineBytes(bytes, end, "");
            String temp = new String(tempbuff, "UTF-8"); //基本段落字节数据
            int lineFeedLength = tempbuff.length;
            end += lineFeedLength;// 游标移动
            String lineBreakBlank;
            // The break is removed from the text but kept in lineBreakBlank, so the rollback below
            // can add its bytes back.
            if (temp.contains("\r\n")) {
                temp = temp.replaceAll("\r\n", "");
                lineBreakBlank = "\r\n";
            } else if (temp.contains("\n")) {
                temp = temp.replaceAll("\n", "");
                lineBreakBlank = "\n";
            } else {
                lineBreakBlank = "";
            }
            ReadProgress readProgress2 = new ReadProgress();
            // The paragraph text, without the bracketed tags, is stored as this entry's title. If
            // the paragraph spills past the page, it is shortened below.
            readProgress2.setChapterTitle(temp.replaceAll("\\[authorImg=([\\s\\S]+?)\\]", "")
                    .replaceAll("\\[auhtorCommentImgTag=([\\s\\S]+?)\\]", "")
                    .replaceAll("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]", "")
                    .replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "")
                    .replaceAll("\\[passwordRedPacketTag=([\\s\\S]+?)\\]", ""));
            readProgress2.setPosition(totalLineIndex);
            readProgress2.setVisible(false);
            int newBufLen = temp.length();
            // Only a non-empty paragraph starting at byte 0 counts as the first line; it is drawn
            // at 1.5 times the body size and treated as the title.
            boolean isFirstLine = end - lineFeedLength == 0 && newBufLen != 0;
            remainingSize = newBufLen;// 剩余长度
            int start = 0;
            text = temp;

            // remainingSize counts characters of this paragraph not yet placed, and text holds
            // them, starting at start.
            while (remainingSize > 0) {
                Paint bodyPaint;
                // A paint passed in by the caller overrides both built-in sizes.
                if (textPaint != null) {
                    bodyPaint = textPaint;
                } else if (isFirstLine) {
                    bodyPaint = new Paint();
                    bodyPaint.setTextSize(toPixels(18.0F) * 1.5F);
                    bodyPaint.setColor(Color.parseColor("#4a351a"));
                } else {
                    bodyPaint = new Paint();
                    bodyPaint.setTextSize(toPixels(18.0F));
                    bodyPaint.setColor(Color.parseColor("#4a351a"));
                }
                // breakText 得出当前行所要放的字符数
                int next = bodyPaint.breakText(text, true, width, null);
                if (remainingSize <= 0) {
                    break;
                }
                int lineEnd;
                // With 50 characters left and a breakText result of 22, the line spans start to
                // start+22. Once 6 characters are left and 6 is at most next, the line runs to the
                // paragraph end.
                if (remainingSize > next) { // 如果剩余长度大于下一行的长度
                    lineEnd = start + next;
                } else { // 如果剩余长度小于下一行的长度
                    lineEnd = newBufLen;
                }
                String bodyText = temp.substring(start, lineEnd); // 本行文本
                float bodyWidth = ToastUtil.measureText(bodyPaint, bodyText);
                // 超出文本文字宽度
                if (bodyWidth > width) {
                    float[] widths = new float[bodyText.length()];
                    // 按文字宽度分割字符串，直到宽度合适
                    for (int startIndex = bodyPaint.getTextWidths(bodyText, widths) - 1;
                            startIndex >= 0 && !(bodyWidth < width); startIndex--) {
                        bodyWidth -= widths[startIndex];
                        lineEnd--;
                    }
                    bodyText = temp.substring(start, lineEnd);
                }
                boolean lineEnded;
                // 本行为单个空格或为空时跳过
                if (!bodyText.equals(" ") && !TextUtils.isEmpty(bodyText)) {
                    // Both punctuation moves need a line already placed on this page, so the first
                    // row of a page is never adjusted.
                    if (pageIndex > 0) {
                        ReadPage pageBeforeStyle = null;
                        String singleText = bodyText.substring(0, 1);
                        // 行首标点并入上一行
                        if ("\uff0c\u3002\uff1f\uff01\u3001\uff1b\uff1a\u201d)>".contains(singleText)) {
                            // The character is appended to the last placed line, its end index
                            // grows by one and it is justified again, since its width changed.
                            // pageStartIndex also grows by one, so this line's own offset skips
                            // the moved character.
                            pageBeforeStyle = pageInfo.getLines().get(pageInfo.getLines().size() - 1);
                            String originText = pageBeforeStyle.getText();
                            pageBeforeStyle.setText(originText + singleText);
                            int lineEndIndex = pageBeforeStyle.getPageIndex() + 1;
                            pageBeforeStyle.setPageIndex(lineEndIndex);
                            if (previousPage != null) {
                                previousPage.setEndLine(lineEndIndex);
                                pageInfo.setStartLine(lineEndIndex);
                            }
                            pageStartIndex++;
                            justifyLine(pageBeforeStyle, marginHeight);
                            bodyText = bodyText.substring(1);
                            // To keep the line length, the next character of the paragraph (the
                            // one at the old lineEnd) is appended, if there is one, and lineEnd
                            // moves one further.
                            if (!TextUtils.isEmpty(bodyText)) {
                                int nextEnd = lineEnd + 1;
                                if (nextEnd - 1 < temp.length()) {
                                    String second = temp.substring(nextEnd - 1, nextEnd);
                                    bodyText = bodyText + second;
                                    lineEnd = nextEnd;
                                }
                                text = temp.substring(start + 1);
                            } else {
                                text = "";
                            }
                        }
                        // 行末的左括号、左引号移到下一行
                        if (bodyText.length() > 1 && "\u201c\u3010[{\uff08(\u300a<".contains(bodyText.substring(bodyText.length() - 1))
                                && pageIndex < requireLineCount - 1) {
                            bodyText = bodyText.substring(0, bodyText.length() - 1);
                            lineEnd--;
                        }
                        if (pageBeforeStyle != null) {
                            // This is the same flag that lineEnded sets on new lines. The previous
                            // line gets it when the moved punctuation left this line empty.
                            pageBeforeStyle.setHighlighted(bodyText.length() == 0);
                        }
                    }
                    // lineEnded is true when this line reaches the end of the paragraph. It feeds
                    // the highlighted flag and the gap that progress adds for the next line.
                    lineEnded = lineEnd == newBufLen;
                    if (isFirstLine) {
                        // A title on the first row sits 30dp below beforeSize. A title further
                        // down the page adds lineGap times titleScale instead.
                        if (pageIndex == 0) {
                            yAxis = toPixels(30.0F) + beforeSize;
                            progress = yAxis;
                        } else {
                            float titleGap = lineGap * config.getTitleScale();
                            yAxis += titleGap;
                            progress = titleGap + progress;
                        }
                    } else {
                        // The first body row advances by the configured body paint's text height,
                        // and later rows by the scaled line gap.
                        yAxis = pageIndex == 0 ? yAxis + ToastUtil.getTextHeight(config.getBodyPaint())
                                : yAxis + lineGap * paragraphScale;
                        progress = (lastLineEnded ? lineGap * paragraphScale : lineGap) + progress;
                    }
                    // 处理行末尾超过屏幕情况
                    if (yAxis > config.getScreenHeight() - (int) bottomBarHeight) {
                        progress -= lastLineEnded ? lineGap * paragraphScale : lineGap;
                        pageFull = true;
                        break;
                    }
                    if (!TextUtils.isEmpty(bodyText)) {
                        // chapterIndex and pageIndex hold this line's start and end character
                        // offsets on the page, and lineIndex its start byte offset. A first line
                        // of 20 CJK characters gets 0, 20 and 0, and byteOffset moves to 60.
                        ReadPage page = new ReadPage();
                        readProgress2.setVisible(false);
                        page.setPageType(1);
                        page.setLoaded(isFirstLine);
                        page.setText(bodyText);
                        page.setOffsetY(yAxis);
                        page.setProgress(progress);
                        page.setChapterIndex(pageStartIndex);
                        pageStartIndex = bodyText.length() + pageStartIndex;
                        page.setPageIndex(pageStartIndex);
                        page.setLineIndex(byteOffset);
                        byteOffset += bodyText.getBytes("UTF-8").length;
                        // visible marks a paragraph start: the first line of the title, or any
                        // line after a paragraph end.
                        page.setVisible(isFirstLine && start == 0 || lastLineEnded);
                        page.setHighlighted(lineEnded);
                        justifyLine(page, marginHeight);
                        pageInfo.addLine(page);
                        pageIndex++;
                        totalLineIndex++;
                    } else if (TextUtils.isEmpty(text) && pageIndex == 0) {
                        yAxis = headerBarHeight;
                    } else {
                        yAxis -= lineGap;
                        progress -= lineGap;
                    }
                    // lineMargin adds extra space only after the line that ends the title
                    // paragraph.
                    if (isFirstLine && lineEnded) {
                        yAxis += lineMargin;
                        progress += lineMargin;
                    }
                } else {
                    // A blank or single-space line keeps the previous paragraph-end state, so the
                    // gap that follows it is unchanged.
                    lineEnded = lastLineEnded;
                }
                // This subtracts the breakText count from the characters remaining before this
                // line. The rest of the paragraph then becomes text for the next pass.
                remainingSize = text.length() - next;// 剩余长度
                text = temp.substring(lineEnd);
                // Once the row limit is hit, the paragraph-end state is kept and the inner loop
                // stops, which also ends the outer loop.
                if (pageInfo.getLines().size() >= requireLineCount) {
                    lastLineEnded = lineEnded;
                    break;
                }
                start = lineEnd;
                lastLineEnded = lineEnded;
            }
            // Length is the index of the paragraph's last line. An entry whose paragraph added no
            // lines, for example at position 5 with length 4, is dropped.
            readProgress2.setLength(totalLineIndex - 1);
            if (readProgress2.getPosition() <= readProgress2.getLength()) {
                readProgress.add(readProgress2);
            }
            // contentprefix becomes the leftover text up to and including its first listed
            // punctuation mark. If there is none, the prefix from an earlier paragraph stays.
            for (int index = 0; index < text.length(); index++) {
                char indexCh = text.charAt(index);
                if (indexCh == '\uff0c' || indexCh == '\u3002' || indexCh == '\uff1a' || indexCh == '\uff1f' || indexCh == '\uff01') {
                    try {
                        contentprefix = text.substring(0, index + 1);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    break;
                }
            }
            // 当前行未读取完，回退游标
            if (remainingSize > 0) {
                String backwards = text + lineBreakBlank;// 未读取完的文本
                end = end - backwards.getBytes("UTF-8").length;
                int strlen = pageInfo.getLines().size();
                if (strlen > 0) {
                    if (tempbuff.length > lineBreakBlank.getBytes("UTF-8").length) {
                        pageInfo.getLines().get(strlen - 1).setColumnIndex(end);
                    }
                }
                // When the leftover starts with a non-space character, the last entry's title
                // loses that many characters from its end and gains contentprefix. A 30-character
                // title with 10 left over keeps its first 20 characters, then the prefix.
                if (text.matches("^\\S+.*$")) {
                    if (readProgress.size() > 0) {
                        ReadProgress readProgressitem = readProgress.get(readProgress.size() - 1);
                        String chapterTitle = readProgressitem.getChapterTitle();
                        if (!TextUtils.isEmpty(chapterTitle)) {
                            try {
                                if (chapterTitle.length() >= text.length()) {
                                    chapterTitle = chapterTitle.substring(0,
                                            chapterTitle.length() - text.length()) + contentprefix;
                                    readProgressitem.setChapterTitle(chapterTitle);
                                }
                            } catch (Exception e) {
                                Logger.exception(e);
                            }
                        }
                    }
                }
            }
        }

        return pageInfo;
    }

    /**
     * 计算行内字间距，使得文字对齐
     *
     * @param line   行
     * @param startX 左边距
     */
    protected void justifyLine(ReadPage line, float startX) {
        // The tags are stripped before measuring so they take no width. The image helper
        // conversion applies only to the text that is placed, not to the text used to compute
        // spacing.
        String text = line.getText().replaceAll("\\[authorImg=([\\s\\S]+?)\\]", "");
        text = text.replaceAll("\\[auhtorCommentImgTag=([\\s\\S]+?)\\]", "");
        text = text.replaceAll("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]", "");
        text = text.replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "");
        String displayText = config.isPageFlipEnabled() ? config.getImageHelper().convert(text) : text;

        // isLoaded was set from isFirstLine during layout, so it marks title lines. Page types 3
        // to 6 use the info margin instead of the text size as the slack that allows
        // justification.
        boolean isTitle = line.isLoaded();
        boolean isExpression = line.getPageType() == 3;
        boolean isFeelCard = line.getPageType() == 4;
        boolean isSongCard = line.getPageType() == 5;
        boolean isVipTypeBlank = line.getPageType() == 6;
        Paint paint = new Paint();
        if (isTitle) {
            paint.setTextSize(toPixels(18.0F) * 1.5F);
            paint.setColor(Color.parseColor("#4a351a"));
        } else {
            paint.setTextSize(toPixels(18.0F));
            paint.setColor(Color.parseColor("#4a351a"));
        }

        float spacing;
        int screenWidth = (int) (config.getScreenWidth() - 2.0F * startX);
        float textLineWidth = ToastUtil.measureText(paint, text);
        // For a title that fits with 1.5 times 18dp to spare, half the gap is positive, so spacing
        // is 0 and placeCharRects centers it. Otherwise the gap is spread across the characters,
        // and it is negative when the title is too wide.
        if (isTitle) {
            float titleSpacing = (screenWidth - textLineWidth) / (text.length() - 1);
            if (screenWidth > toPixels(18.0F) * 1.5F + textLineWidth) {
                spacing = ((screenWidth - textLineWidth) / 2.0F < 0.0F) ? titleSpacing : 0.0F;
            } else {
                spacing = titleSpacing;
            }
        } else if (screenWidth <= ((isExpression || isFeelCard || isSongCard || isVipTypeBlank) ? config.getInfoMargin() : config.getTextSize()) + textLineWidth) {
            // 行已排满，进行两端对齐
            spacing = (screenWidth - textLineWidth) / (text.length() - 1);
        } else {
            spacing = 0.0f;
        }

        placeCharRects(displayText, line.getOffsetY(), paint, spacing, isTitle, startX, line);
    }

    /**
     * Stores a list of positions for all characters.
     */
    protected void placeCharRects(String text, float baseLine,
                                Paint paint, float spacing, boolean isTitle, float startX, ReadPage line) {
        // Each character adds a pair to result, its x then the baseline, and x advances by the
        // glyph width plus spacing. The tap rectangle spans the character's x range.
        float[] f = new float[text.length()];
        PageMetrics metrics = new PageMetrics();
        // 获取当前的字体的每个字符的字宽
        int size = paint.getTextWidths(text, f);
        // 创建行字符的起点坐标数组
        float position = startX;
        float[] result = new float[size * 2];
        TextPaint textStyle = new TextPaint();
        textStyle.setTextSize(toPixels(18.0F) * 1.5f);
        // A title starts at half the free screen width, measured with a 1.5 times 18dp paint over
        // the full line text. This centers it on the whole screen, not within the margins.
        float textWidth = ToastUtil.measureText(textStyle, line.getText());
        if (isTitle) {
            position = (config.getScreenWidth() - textWidth) / 2.0f;
        }
        line.setOffsetX(position);
        // 创建点击位置到每个字符的矩形
        Rect[] rectArray = new Rect[size];
        // Rectangles end 2dp below the baseline and reach lineAdvance above that. A baseline of
        // 500 with 2dp at 6px and lineAdvance at 60 gives bottom 506 and top 446.
        int textHeightRectBottom = (int) (toPixels(2.0F) + baseLine); // 字上下一点空隙
        int rectTop = textHeightRectBottom - (int) config.getLineAdvance();

        int index = 0;
        for (int i = 0; i < size; i++) {
            result[i * 2] = position;
            result[i * 2 + 1] = baseLine;

            int rectLeft = (int) position;// 矩形左边
            position += f[i] + spacing;
            int rectRight = (int) position;// 矩形右边
            Rect rect;
            // Ideographic spaces get empty rectangles. Because an empty rectangle keeps the header
            // left at 0, the first real character's rectangle replaces it, and index records that
            // character.
            if (text.charAt(i) == '\u3000') {
                rect = new Rect(0, 0, 0, 0);
                if (metrics.getHeaderLeft() == 0)
                    metrics.setHeaderRect(rect);
            } else {
                rect = new Rect(rectLeft, rectTop, rectRight, textHeightRectBottom);
                if (metrics.getHeaderLeft() == 0) {
                    metrics.setHeaderRect(rect);
                    index = i;
                }
            }
            rectArray[i] = rect;
        }
        // rectTop goes into setLineCount and the bottom into setCharCount. Their midpoint goes
        // into setPageIndex, halved by the shift ((446+506)>>1 is 476). The last rectangle is the
        // footer, or null for an empty line.
        metrics.setCharWidths(result);
        metrics.setLineRects(rectArray);
        metrics.setLineCount(rectTop);
        metrics.setCharCount(textHeightRectBottom);
        metrics.setPageIndex((rectTop + textHeightRectBottom) >> 1);
        metrics.setFooterRect(rectArray.length == 0 ? null : rectArray[rectArray.length - 1]);
        metrics.setSectionIndex(index);
        line.setMetrics(metrics);
    }

    protected float toPixels(float dip) {
        // Every dp size in this class passes through here, except lineGap in paginateWithPaint,
        // which calls DensityUtil directly.
        return DensityUtil.toPixels(dip);
    }

    /**
    * 从指定位置读取一行（含换行符）的字节，单行最多 2000 个字节。
    * @param buffer 需要进行解码的byte[]
    * @param startIndex 从哪个位置开始读取
    * @param encoding 未使用，固定按 UTF-8 处理
    * @return 该行的字节
    */
   private byte[] readLineBytes(byte[] buffer, int startIndex, String encoding) {
       byte[] byteBuffer = null;
       int bufferLength = buffer.length;
       if(buffer != null && "UTF-8" != null){
		   		int lineEnd;
           		if("UTF-8".equals("UTF-16LE")){
           			for(lineEnd = startIndex;lineEnd < bufferLength -1 ;){
	                    byte lowBate = buffer[lineEnd++];
	                    byte highBate = buffer[lineEnd++];
	                    if(lowBate  == 0x0A  &&  highBate == 0x00){//换行符
	                        break;
	                    }
	                }
           		}
           		else if("UTF-8".equals("UTF-16BE")){
           			for(lineEnd = startIndex;lineEnd < bufferLength -1 ;){
	                    byte lowBate = buffer[lineEnd++];
	                    byte highBate = buffer[lineEnd++];
	                    if(lowBate  == 0x00 &&  highBate == 0x0A){//换行符
	                        break;
	                    }
	                }
           		}
           		else {
           			// The scan stops just after the first 0x0A, so the returned bytes include the
           			// newline. With no newline left, the rest of the buffer is returned.
           			for(lineEnd = startIndex;lineEnd < bufferLength;){
       	    			byte b = buffer[lineEnd++];
                       if(b  == 0x0A){  //0x0A为换行符十进制的ASCII码是10
                               break;
                       }
                   }
           		}
	            int lineLength = lineEnd - startIndex;
                //设置单行字节上限为2000个字节
                if(lineLength > 2000){
        			lineLength = 2000;
        			// 不在多字节字符中间截断：回退到 UTF-8 字符边界
        			while (lineLength > 0 && (buffer[startIndex + lineLength] & 0xC0) == 0x80) {
        				lineLength--;
        			}
        		}
	            byteBuffer = new byte[lineLength]; //lineBuffer开辟一行的空间需要的byte数组
	            for (int i = 0; i < lineLength; i++) {
	                byteBuffer[i] = buffer[i + startIndex];
	            }
        	}
        else {
			byteBuffer = new byte[0];
		}
        return byteBuffer;
   }
}
