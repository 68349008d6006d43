/*
 * Converts one chapter into reader pages. createPageData builds the content that paginate expects,
 * and it must come first for the same chapter because it also fills paragraphInfos and
 * commentCountEntry. It inserts a [PARA:n|S:x|E:y] marker into every paragraph and appends inline
 * tags for the author block, activity text, password red packets and chapter comments. paginate
 * encodes that content in the inherited charset and reads it one line at a time. It turns tags
 * into block lines, wraps text with the configured paints, and starts a new page when the line
 * count or the vertical space runs out. Each finished page gets selectable clause ranges and,
 * through computeLineRects, the rectangles and separators around block lines; a chapter that opens
 * a volume gets a volume heading page in front.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.AuthorCommentsInfo;
import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.component.entity.PasswordHongBao;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageTextLayouter;
import com.jaltelio.QDReader.readerengine.display.TextSanitizer;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLabel;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadProgress;
import com.jaltelio.QDReader.readerengine.entity.qd.SelectionInfo;
import com.jaltelio.QDReader.readerengine.entity.span.CircleBitmapSpan;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// 行类型: 1 正文, 2 插图, 3 作者头像, 4 评论头像, 5 评论数, 6 口令红包, 7 活动
public class ChapterPageBuilder extends BasePaginator {
	/**
	 * Paragraph spans of the last chapter passed to createPageData; splitParagraphs clears and
	 * refills it, and findParagraph falls back to it for lines whose marker is missing or has id
	 * 0.
	 */
	private List<ParaItem> paragraphInfos = new ArrayList<ParaItem>();

	/**
	 * Per-paragraph comment counts of the last chapter passed to createPageData; fillCommentCount
	 * copies the matching count onto each placed text line.
	 */
	private ParagraphCommentCountListEntry commentCountEntry;

	// 段落排版引擎
	private PageTextLayouter pageLayoutEngine;

	/**
	 * Selects the ChapterManager whose volume data decides whether a volume heading page is added.
	 */
	private long bookId;

	/**
	 * pageLayoutEngine is built from the inherited settings and later lays out the volume heading
	 * page; paginate falls back to plain paging if it is null.
	 */
	public ChapterPageBuilder(int vWidth, int vHeight, long bookId) {
		super(vWidth, vHeight);
		this.bookId = bookId;
		pageLayoutEngine = new PageTextLayouter(settings);
	}

	/**
	 * 一章文本，（解析标签）转化为多页文本
	 * 
	 * @param content
	 * @param chapterId
	 * @param chapterName
	 * @return
	 */
	@Override
	public Vector<PageInfo> paginate(ChapterContent2 content, long chapterId, String chapterName) {
		// Null content gives null rather than an empty list.
		if (content == null)
			return null;

		boolean IsVolumeFirstChapters = false;
		Vector<PageInfo> v_pi = null;
		VolumeItem vi = null;

		try {
			ChapterManager cm = ChapterManager.getInstance(bookId, true);

			vi = cm.getVolume();

			if (vi != null && cm.isVolumeStart(chapterId))
				IsVolumeFirstChapters = true;

			int pageSwitch = QDReaderUserSetting.getInstance().getPageSwitch();
			// Plain paging is used when there is no layouter, the chapter does not start a volume,
			// or the page-switch setting equals 6; otherwise volumeFlag numbers the body pages
			// from 1 so that index 0 is left for the volume page inserted below.
			if (pageLayoutEngine == null || !IsVolumeFirstChapters || pageSwitch == 6) {
				return paginate(content.toString(), chapterId, chapterName, false);
			}
			v_pi = paginate(content.toString(), chapterId, chapterName, true);
		} catch (Exception e) {
			// Any failure while reading volume data or paging the body yields null.
			Logger.exception(e);
			return null;
		}

		// 卷首页插到最前面，失败时仍返回正文页
		try {
			// The dp arguments depend on orientation: portrait passes 50, 154 and 33, landscape
			// passes 50, 123 and 20, all converted with dpToPx.
			boolean vertical = QDReaderUserSetting.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
			ChapterContent2 volumeContent = pageLayoutEngine.createContent(vi.VolumeDescription, vi.VolumeName);
			PageTextLayouter volumePageLayouter = pageLayoutEngine;
			PageInfo volumePageInfo = volumePageLayouter.paginate(volumeContent.toString(), vi.VolumeName, dpToPx(50), (vertical ? dpToPx(154) : dpToPx(123)),
					vertical ? dpToPx(33) : dpToPx(20));
			// The heading page is flagged with setFirstPage only when the volume description has
			// non-blank text; a null description raises an exception that the catch below handles,
			// leaving the body pages without the heading page.
			volumePageInfo.setFirstPage(!TextUtils.isEmpty(vi.VolumeDescription.trim()));
			volumePageInfo.setPageType(QDRichPageType.PAGE_TYPE_VOLUME);
			volumePageInfo.setFooterText(TextUtils.isEmpty(vi.BookName) ? "" : vi.BookName);
			volumePageInfo.setHeaderText(TextUtils.isEmpty(vi.AuthorName) ? "" : vi.AuthorName);
			// Prepended at index 0 so it precedes the body pages, which were numbered from 1.
			v_pi.add(0, volumePageInfo);
			return v_pi;
		} catch (Exception e) {
			Logger.exception(e);
		}

		return v_pi;
	}

	/**
	 * Splits the tagged chapter text into pages. offset is a byte offset into vBuf,
	 * lineStart_position_end counts characters of displayed text, and top accumulates vertical
	 * position over the whole chapter; these, vTextWidth, the style flags and curPageDelLines
	 * persist across pages, while pointY, bodyParaLines and paraLineCount restart on each page. A
	 * line that does not fit is rewound by moving offset back, so the next page re-reads it from
	 * its first unplaced character.
	 */
	private Vector<PageInfo> paginate(String content, long chapterId, String chapterName, boolean volumeFlag) throws UnsupportedEncodingException {
		byte[] vBuf = content.getBytes(charset);
		int totalLength = vBuf.length;
		float startOffsetY = settings.getHeaderHeight();
		float footerOffset = settings.getBottomBarHeight();
		int headerTextSize = settings.getHeaderTextSize();
		int vTextWidth = settings.getContentWidth();
		int screenHeight = settings.getScreenHeight();
		int lineCount = settings.getLineCount();
		float _lineHeight = settings.getLineAdvance();
		float paraLineSep = settings.getParagraphScale();
		Vector<PageInfo> vPages = new Vector<PageInfo>();
		int lineStart_position_end = 0;
		int curPageIndex = 0; // 章节中页的索引
		// The style flags stay set from one source line to the next until a later tag clears them,
		// so the lines after an avatar or red-packet tag inherit that tag's line type.
		boolean isAuthorPara = false;
		// Counts author and commenter avatar lines across the whole chapter and is never reset per
		// page, so the value 1 marks the chapter's first avatar line.
		int curPageDelLines = 0;
		boolean isChapterCommentPara = false;
		boolean isDrawLineBeforePara = false;
		boolean isColumnPara = false;
		boolean isActivityText = false;
		int paraId = 0;
		float top = startOffsetY;
		int offsetLineCount = 0;
		int offset = 0;
		// Clause carried from a line split at a page break; it becomes the next page's initial
		// text, which trimFirstSegment then uses.
		String nextString = "";
		boolean prevLineEnd = false;

		while (offset < totalLength) {
			PageInfo newCP = new PageInfo();
			newCP.setChapterName(chapterName);
			newCP.setChapterId(chapterId);
			newCP.setPageIndex(volumeFlag ? curPageIndex + 1 : curPageIndex);
			// Start and end lines are character positions in the displayed chapter text, not line
			// numbers.
			newCP.setStartLine(lineStart_position_end);
			newCP.setParagraphIndex(offset);
			newCP.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
			newCP.setCategory(QDPageCategory.PAGE_CATEGORY_QD);
			newCP.setText(nextString);
			newCP.setLastPage(volumeFlag);
			nextString = "";
			float pageOffsets = headerTextSize;
			int paraLineCount = 0;
			int bodyParaLines = 0;
			ArrayList<ReadProgress> viewPosList = new ArrayList<ReadProgress>();
			boolean endOfPage = false;
			float pointY = startOffsetY;
			// Reads source lines until the page holds lineCount lines, the text ends, or a block
			// or line no longer fits.
			while (offset < totalLength && newCP.getLines().size() < lineCount && !endOfPage) {
				// readLineBytes returns the bytes through the next '\n', capped at 2000; offset
				// advances past them here and moves back if the line is only partly placed.
				byte[] lineBuf = readLineBytes(vBuf, offset, "");
				String lineContent = new String(lineBuf, charset);
				int lineBufLength = lineBuf.length;

				offset += lineBufLength;

				String sPos;

				// Terminators are removed from the text but kept in sPos, whose byte length is
				// compared when the line is rewound.
				if (lineContent.contains("\r\n")) {
					lineContent = lineContent.replaceAll("\r\n", "");
					sPos = "\r\n";
				} else if (lineContent.contains("\n")) {
					lineContent = lineContent.replaceAll("\n", "");
					sPos = "\n";
				} else {
					sPos = "";
				}

				// The paragraph marker is read before it is stripped; paraId keeps the last id so
				// findParagraph can take the following paragraph for lines without a marker, such
				// as the remainder of a line cut at 2000 bytes.
				ParaItem pi = findParagraph(lineContent, paraId);
				paraId = pi != null ? pi.getParaId() : paraId;

				lineContent = lineContent.replaceAll("\\[PARA:([\\-]?\\d+)\\|S:(\\d+)\\|E:(\\d+)\\]", "");

				// len is the byte length without marker and terminator, so lineBufLength - len is
				// the number of bytes to skip back over them when rewinding.
				int len = lineContent.getBytes(charset).length;
				// readProgress records this line's text without avatar, comment and red-packet
				// tags, together with the page line index it starts at; it later yields the page's
				// selectable clause ranges.
				ReadProgress readProgress = new ReadProgress();
				readProgress.setChapterTitle(lineContent.replaceAll("\\[authorImg=([\\s\\S]+?)\\]", "")
						.replaceAll("\\[auhtorCommentImgTag=([\\s\\S]+?)\\]", "").replaceAll("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]", "")
						.replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "").replaceAll("\\[passwordRedPacketTag=([\\s\\S]+?)\\]", ""));
				readProgress.setPosition(paraLineCount);
				readProgress.setVisible(true);
				int trueLen = lineContent.length();
				// True only for a non-empty line read from byte 0, which is the chapter title
				// written first by createPageData; a rewound title also starts at 0 and keeps the
				// flag.
				boolean isParaStart = offset - lineBufLength == 0 && trueLen != 0;

				int start = 0;
				String txt;
				int count;

				// A [[[...]]] block tag is an image line. For CP|W:240|H:320|A:L|U:url from
				// formatText, the split on '|' gives as[1] and as[2], whose two-character prefixes
				// are dropped to yield width 240 and height 320, and as[4] yields the URL; missing
				// or bad fields leave 0 or null.
				String strTag = extractBlockTag(lineContent);
				if (!TextUtils.isEmpty(strTag)) {
					String[] as = strTag.split("\\|");
					if (as != null) {
						int width = 0;
						try {
							if (as.length > 1)
								width = Integer.valueOf(as[1].substring(2));
						} catch (Exception e) {
						}
						int height = 0;
						try {
							if (as.length > 2)
								height = Integer.valueOf(as[2].substring(2));
						} catch (Exception e) {
						}
						String url = null;
						try {
							if (as.length > 4)
								url = as[4].substring(2);
							if (!TextUtils.isEmpty(url)) {
								ReadPage rp = new ReadPage();
								int imgHeight = layoutImage(rp, url, width, height, pointY, curPageIndex);
								// If the scaled image plus one line height does not fit above the
								// footer, the whole line is pushed to the next page.
								if (screenHeight - footerOffset - pointY - _lineHeight < imgHeight) {
									offset -= lineBufLength;
									endOfPage = true;
								} else {
									// When no text or image line is on the page yet, an extra 10
									// dp gap is added above the image.
									if (bodyParaLines == 0) {
										pointY += dpToPx(10);
										top += dpToPx(10);
									}
									pointY += _lineHeight;
									top += _lineHeight;

									// The image line consumes the tag's character length in the
									// running position, carries a fixed placeholder text as line
									// type 2, and is followed by the image height.
									rp.setChapterIndex(lineStart_position_end);
									lineStart_position_end += lineContent.length();
									rp.setPageIndex(lineStart_position_end);
									rp.setText("[\u56fe\u7247]");
									rp.setPageType(2);
									rp.setOffsetY(pointY);
									rp.setProgress(top);
									layoutTextLine(rp);
									newCP.addLine(rp);

									pointY += (float) imgHeight;
									top += (float) imgHeight;
									bodyParaLines++;
									paraLineCount++;
								}
							}
						} catch (Exception e) {
							Logger.exception(e);
						}
					}
					// Block-tag lines place no wrapped text.
					count = 0;
					txt = "";
				} else {
					count = trueLen;
					txt = lineContent;
				}

				// The activity tag is cut from the text, which is then wrapped in the activity
				// style (type 7), and the other styles are cleared.
				if (extractActivityTag(lineContent) != null) {
					isActivityText = true;
					txt = lineContent.replaceAll("\\[chapterActivityTag=([\\s\\S]+?)\\]", "");
					trueLen = txt.length();
					isDrawLineBeforePara = false;
					isColumnPara = false;
					isAuthorPara = false;
					isChapterCommentPara = false;
					lineContent = txt;
				}

				// 章节评论
				if (extractCommentCountTag(lineContent) != null) {
					isChapterCommentPara = true;
					isActivityText = false;
					isDrawLineBeforePara = false;
					isAuthorPara = false;
					isColumnPara = false;
				}

				// 章节评论用户头像
				String commentAuthorImg = extractCommentAuthorImage(lineContent);
				// A commenter avatar switches to the commenter style, which also ends the
				// red-packet style.
				if (commentAuthorImg != null) {
					isDrawLineBeforePara = true;
					isActivityText = false;
					isAuthorPara = false;
					isColumnPara = false;
				}

				String passwordTag = extractPasswordTag(lineContent);
				// The password red-packet tag starts the red-packet style; the following lines
				// keep it until an activity, comment-count or commenter avatar tag arrives.
				if (passwordTag != null) {
					isColumnPara = true;
					isActivityText = false;
					isAuthorPara = false;
				}

				// 作者头像
				String authorImg = extractAuthorImage(lineContent);
				// The author avatar becomes a type 3 block line labelled with the avatar URL; it
				// needs two title offsets plus the icon height of free space, or else it moves to
				// the next page.
				if (authorImg != null) {
					readProgress.setVisible(false);
					// Later text lines wrap to this width until another block changes it,
					// including on following pages.
					vTextWidth = settings.getTextWrapWidth();
					float iconHeight = (int) (settings.getFooterOffset() + settings.getTitleOffset(true));
					if (screenHeight - footerOffset - pointY < settings.getTitleOffset(false) * 2.0F + iconHeight) {
						endOfPage = true;
						offset -= lineBufLength;
					} else {
						pointY += iconHeight;
						top += iconHeight;

						ReadPage rp = new ReadPage();
						rp.setText(lineContent);
						rp.setPageType(3);
						rp.setChapterIndex(lineStart_position_end);
						lineStart_position_end += lineContent.length();
						rp.setPageIndex(lineStart_position_end);
						rp.setOffsetY(pointY);
						rp.setProgress(top);
						rp.setDirty(true);
						// Avatar lines are numbered in chapter order, and setRendered marks the
						// chapter's first one.
						curPageDelLines++;
						rp.setSelectionStart(curPageDelLines);
						if (curPageDelLines == 1)
							rp.setRendered(true);
						PageLabel mPageLabel = new PageLabel();
						mPageLabel.setLabel(authorImg);
						mPageLabel.setIndex((int) dpToPx(24f));
						rp.setLabel(mPageLabel);
						layoutTextLine(rp);
						newCP.addLine(rp);

						paraLineCount++;
					}
					txt = "";
					isAuthorPara = true;
					count = 0;
				}

				// 密码红包
				if (isColumnPara) {
					readProgress.setVisible(false);
					vTextWidth = settings.getAvailableWidth();
					float endh = screenHeight - footerOffset - pointY;
					float iconMargin = settings.getIconMargin();
					float height = settings.getBottomPadding() + iconMargin;
					height = (passwordTag != null ? settings.getIconMargin() : 0.0F) + height;
					if (endh < settings.getIconMargin() + height) {
						endOfPage = true;
						offset -= lineBufLength;
					} else {
						pointY += height;
						top += height;
						ReadPage rp = new ReadPage();
						rp.setText(lineContent);
						rp.setPageType(6);
						rp.setChapterIndex(lineStart_position_end);
						lineStart_position_end += lineContent.length();
						rp.setPageIndex(lineStart_position_end);
						rp.setOffsetY(pointY);
						rp.setProgress(top);
						if (passwordTag != null)
							rp.setScrolled(true);

						// The previous line, taken from the last page when this page is still
						// empty, closes the author box if it was an author line: pending and
						// locked make computeLineRects end the outer box there without a
						// separator.
						ReadPage _rp = newCP.getLastLine();
						if (_rp == null) {
							PageInfo _cpageInfo = vPages.lastElement();
							if (_cpageInfo != null) {
								_rp = _cpageInfo.getLastLine();
							}
						}

						if (_rp != null && _rp.getPageType() == 3) {
							_rp.setPending(true);
							_rp.setLocked(true);
						}

						layoutTextLine(rp);
						newCP.addLine(rp);

						paraLineCount++;
					}
					txt = "";
					count = 0;
				}

				// 评论人头像
				if (commentAuthorImg != null) {
					readProgress.setVisible(false);
					vTextWidth = settings.getTextWrapWidth();
					float endh = screenHeight - footerOffset - pointY;
					// Before the chapter's first avatar line the footer offset is used as the gap;
					// later avatar lines use the icon margin.
					float iconHeight = (int) (curPageDelLines == 0 ? settings.getFooterOffset() : settings.getIconMargin()) + settings.getTitleOffset(true);
					if (endh < settings.getTitleOffset(false) * 2.0F + iconHeight) {
						endOfPage = true;
						offset -= lineBufLength;
					} else {
						pointY += iconHeight;
						top += iconHeight;

						ReadPage rp = new ReadPage();
						rp.setText(lineContent);
						rp.setPageType(4);
						rp.setChapterIndex(lineStart_position_end);
						lineStart_position_end += lineContent.length();
						rp.setPageIndex(lineStart_position_end);
						rp.setOffsetY(pointY);
						rp.setProgress(top);
						rp.setDirty(true);
						curPageDelLines++;
						rp.setSelectionStart(curPageDelLines);
						if (curPageDelLines == 1)
							rp.setRendered(true);

						// Before a commenter entry, a preceding author, commenter or activity line
						// is marked pending, so computeLineRects draws a separator under it; a
						// preceding red-packet line is marked selected, which closes the
						// red-packet header box.
						ReadPage _rp = newCP.getLastLine();
						if (_rp == null) {
							PageInfo _cpageInfo = vPages.lastElement();
							if (_cpageInfo != null) {
								_rp = _cpageInfo.getLastLine();
							}
						}

						if (_rp != null) {
							if (_rp.getPageType() == 3) {
								_rp.setPending(true);
							} else if (_rp.getPageType() == 4) {
								_rp.setPending(true);
							} else if (_rp.getPageType() == 7) {
								_rp.setPending(true);
							} else if (_rp.getPageType() == 6) {
								_rp.setSelected(true);
							}
						}

						PageLabel mPageLabel = new PageLabel();
						mPageLabel.setLabel(commentAuthorImg);
						mPageLabel.setIndex((int) dpToPx(24f));
						rp.setLabel(mPageLabel);
						layoutTextLine(rp);
						newCP.addLine(rp);

						paraLineCount++;
					}
					txt = "";
					count = 0;
				}

				// 章节评论
				if (isChapterCommentPara) {
					readProgress.setVisible(false);
					vTextWidth = settings.getTextWrapWidth();
					// The comment-count line is a type 5 block line; the preceding line is closed
					// as in the commenter case but also locked, so the outer box ends there
					// without a separator.
					float iconHeight = settings.getIconMargin() + settings.getTitleOffset(false);
					if (screenHeight - footerOffset - pointY < settings.getIconMargin() + iconHeight) {
						endOfPage = true;
						offset -= lineBufLength;
					} else {
						pointY += iconHeight;
						top += iconHeight;
						ReadPage rp = new ReadPage();
						rp.setText(lineContent);
						rp.setPageType(5);
						rp.setChapterIndex(lineStart_position_end);
						lineStart_position_end += lineContent.length();
						rp.setPageIndex(lineStart_position_end);
						rp.setOffsetY(pointY);
						rp.setProgress(top);

						ReadPage _rp = newCP.getLastLine();
						if (_rp == null) {
							PageInfo _cpageInfo = vPages.lastElement();
							if (_cpageInfo != null) {
								_rp = _cpageInfo.getLastLine();
							}
						}

						if (_rp != null) {
							if (_rp.getPageType() == 3) {
								_rp.setPending(true);
								_rp.setLocked(true);
							} else if (_rp.getPageType() == 4) {
								_rp.setPending(true);
								_rp.setLocked(true);
							} else if (_rp.getPageType() == 7) {
								_rp.setPending(true);
								_rp.setLocked(true);
							} else if (_rp.getPageType() == 6) {
								_rp.setSelected(true);
								_rp.setLocked(true);
							}
						}

						layoutTextLine(rp);
						newCP.addLine(rp);

						paraLineCount++;
					}
					count = 0;
					txt = "";
				}

				// Wraps the remaining text: each pass places at most one display line, count
				// tracks the characters left, and start and end index into lineContent.
				while (count > 0) {
					Paint paint;
					// Title lines use the bold title paint; author, activity and commenter text
					// use the page-number paint; all other text uses the body paint.
					if (isParaStart) {
						paint = settings.getBoldTitlePaint();
					} else if (isAuthorPara) {
						paint = settings.getPageNumberPaint();
					} else if (isActivityText) {
						paint = settings.getPageNumberPaint();
					} else if (isDrawLineBeforePara) {
						paint = settings.getPageNumberPaint();
					} else {
						paint = settings.getBodyPaint();
					}

					// 一行能显示的字符个数
					int cCount = paint.breakText(txt, true, vTextWidth, null);

					if (count <= 0) {
						break;
					}

					// breakText counts how many characters of txt fit in vTextWidth; the last
					// piece of a line runs to the end of lineContent.
					int end = (count > cCount) ? start + cCount : trueLen;
					String subStr = lineContent.substring(start, end);

					float lineWidth = ToastUtil.getTextWidth(paint, subStr);
					// If the measured width still exceeds the limit, characters are removed from
					// the end, one measured width at a time, until it fits.
					if (lineWidth > vTextWidth) {
						float[] widths = new float[subStr.length()];
						for (int i = paint.getTextWidths(subStr, widths) - 1; i >= 0 && !(lineWidth < vTextWidth); i--) {
							lineWidth -= widths[i];
							end--;
						}
						subStr = lineContent.substring(start, end);
					}

					boolean lineEnd;
					if (!subStr.equals(" ") && !TextUtils.isEmpty(subStr)) {
						// The typesetting rules below apply to every line except one placed before
						// any text or image line on the chapter's first page.
						if (bodyParaLines > 0 || curPageIndex > 0) {
							ReadPage _rp = null;
							String line0 = subStr.substring(0, 1);
							String identifiers = "，。？！、；：”)>";
							// A line that would begin with closing punctuation hands that
							// character to the previous line: the last line of the previous page
							// when this page has no text line yet, otherwise the last line of this
							// page. That line's text and end position are updated and it is laid
							// out again, the page boundary moves by one, and one more character is
							// pulled into this line; author and commenter text are exempt.
							if (identifiers.contains(line0) && !isAuthorPara && !isDrawLineBeforePara) {
								PageInfo tp;
								if (curPageIndex > 0 && bodyParaLines == 0) {
									// 行首标点挂到上一页末行
									tp = vPages.get(curPageIndex - 1);
									int size = tp.getLines().size();
									_rp = tp.getLines().get(size - 1);
								} else {
									int size = newCP.getLines().size();
									_rp = newCP.getLines().get(size - 1);
									tp = null;
								}

								String text = _rp.getText();
								text = text + line0;
								_rp.setText(text);

								int cursor = _rp.getPageIndex();
								cursor = cursor + 1;
								_rp.setPageIndex(cursor);

								if (tp != null) {
									tp.setEndLine(cursor);
									newCP.setStartLine(cursor);
								}

								// The moved character now belongs to the earlier line, so the
								// running character position advances by one here.
								lineStart_position_end++;

								layoutTextLine(_rp);

								subStr = subStr.substring(1);

								if (!TextUtils.isEmpty(subStr)) {
									int next = end + 1;
									if (next - 1 < lineContent.length()) {
										subStr += lineContent.substring(next - 1, next);
										end = next;
									}
									// txt skips the moved character so the next breakText measures
									// from the right place.
									txt = lineContent.substring(start + 1);
								} else {
									txt = "";
								}

							}

							if (subStr.length() > 1) {
								String oStr = subStr.substring(subStr.length() - 1);
								String ident = "“【[{（(《<";
								// A line ending in an opening quote or bracket passes that
								// character to the next line, unless the page already holds
								// lineCount - 1 text lines.
								if (ident.contains(oStr) && bodyParaLines < lineCount - 1) {
									subStr = subStr.substring(0, subStr.length() - 1);
									end--;
								}
							}

							// If moving the punctuation emptied this line, the previous line
							// becomes the paragraph's end line (setHighlighted stores the
							// paragraph-end state, as below); otherwise that state is cleared.
							if (_rp != null) {
								_rp.setHighlighted(subStr.length() == 0);
							}
						}

						// lineEnd is true when this piece reaches the end of the paragraph text.
						lineEnd = end == trueLen;

						// Vertical advance depends on the style. For body text with a line advance
						// of 60 and a paragraph scale of 1.5, a line after a paragraph end moves
						// down 90 and other lines move 60, while the first line on a page moves by
						// the body text height; a title heading the page resets pointY to the
						// toolbar height plus the title text height.
						if (isParaStart) {
							if (bodyParaLines == 0) {
								pointY = settings.getToolbarHeight() + ToastUtil.getTextHeight(settings.getBoldTitlePaint());
								top = ToastUtil.getTextHeight(settings.getBoldTitlePaint()) + top;
							} else {
								float lineOffset = _lineHeight * settings.getTitleScale();
								pointY += lineOffset;
								top = lineOffset + top;
							}
						} else if (isAuthorPara) {
							pointY = settings.getTitleOffset(false) + pointY;
							top = settings.getTitleOffset(false) + top;
						} else if (isDrawLineBeforePara) {
							pointY = settings.getTitleOffset(false) + pointY;
							top = settings.getTitleOffset(false) + top;
						} else if (isActivityText) {
							pointY = settings.getTitleOffset(false) + pointY;
							top = settings.getTitleOffset(false) + top;
						} else if (isColumnPara) {
							pointY = settings.getBottomPadding() + pointY;
							top = settings.getBottomPadding() + top;
						} else {
							pointY = bodyParaLines == 0 ? pointY + ToastUtil.getTextHeight(settings.getBodyPaint())
									: pointY + (prevLineEnd ? _lineHeight * paraLineSep : _lineHeight);
							top = (prevLineEnd ? _lineHeight * paraLineSep : _lineHeight) + top;
						}

						// If the baseline passes the footer (the icon height for author and
						// commenter text), the advance is undone on the chapter-wide top and the
						// page ends; count is still positive, so the rewind below returns the
						// unplaced text to the next page.
						if (pointY > settings.getScreenHeight() - (!isAuthorPara && !isDrawLineBeforePara ? (int) footerOffset : settings.getIconHeight())) {
							top -= prevLineEnd ? _lineHeight * paraLineSep : _lineHeight;
							endOfPage = true;
							break;
						}

						if (!TextUtils.isEmpty(subStr)) {
							// 保存一行文本
							ReadPage rp = new ReadPage();

							// Text lines take the type of the first active style in this order, or
							// 1 for body text; styled lines are also marked invisible in
							// readProgress so their clauses are not selected.
							if (isChapterCommentPara) {
								rp.setPageType(5);
								readProgress.setVisible(false);
							} else if (isDrawLineBeforePara) {
								rp.setPageType(4);
								readProgress.setVisible(false);
							} else if (isColumnPara) {
								rp.setPageType(6);
								readProgress.setVisible(false);
							} else if (isAuthorPara) {
								rp.setPageType(3);
								readProgress.setVisible(false);
							} else if (isActivityText) {
								rp.setPageType(7);
								readProgress.setVisible(false);
							} else {
								rp.setPageType(1);
							}

							// Author and commenter text lines share the number of the avatar line
							// placed before them.
							if (isDrawLineBeforePara || isAuthorPara) {
								rp.setSelectionStart(curPageDelLines);
							}

							// Loaded marks title lines.
							rp.setLoaded(isParaStart);
							rp.setText(subStr);
							rp.setOffsetY(pointY);
							rp.setProgress(top);
							// chapterIndex and pageIndex hold this line's character range in the
							// displayed chapter text; lineIndex holds the byte count of all text
							// lines placed before it.
							rp.setChapterIndex(lineStart_position_end);
							lineStart_position_end += subStr.length();
							rp.setPageIndex(lineStart_position_end);
							rp.setLineIndex(offsetLineCount);
							offsetLineCount += subStr.getBytes(charset).length;

							// Visible marks the first line of a paragraph: the title's first
							// piece, or any line after one that ended a paragraph.
							rp.setVisible(isParaStart && start == 0 || prevLineEnd);
							rp.setHighlighted(lineEnd);

							// Each line gets its own ParaItem copy, so fillCommentCount sets
							// counts without changing the parsed item.
							ParaItem pi2 = null;
							if (pi != null)
								pi2 = new ParaItem(pi.getParaId(), pi.getStartPos(), pi.getEndPos(), pi.getExtra());
							fillCommentCount(pi2, commentCountEntry);
							rp.setAnnotation(pi2);
							layoutTextLine(rp);
							newCP.addLine(rp);
							bodyParaLines++;
							paraLineCount++;
						} else if (TextUtils.isEmpty(txt) && bodyParaLines == 0) {
							pointY = startOffsetY;
						} else {
							pointY -= _lineHeight;
							top -= _lineHeight;
						}

						// After the title's last piece, an extra status-bar height separates it
						// from the body.
						if (isParaStart && lineEnd) {
							pointY += settings.getStatusBarHeight();
							top += settings.getStatusBarHeight();
						}
					} else {
						// A piece that is empty or a single space leaves the paragraph-end state
						// unchanged.
						lineEnd = prevLineEnd;
					}

					// count uses txt before txt is replaced by the text after end.
					count = txt.length() - cCount;
					txt = lineContent.substring(end);
					// When the page is full the loop stops with the rest of the paragraph still in
					// txt, which the rewind below re-reads on the next page.
					if (newCP.getLines().size() >= lineCount) {
						// 排满一页跳出循环
						prevLineEnd = lineEnd;
						break;
					}
					start = end;
					prevLineEnd = lineEnd;
				}

				// Length is the last page line index produced from this source line; a line that
				// placed nothing ends up with length below position and is left out.
				readProgress.setLength(paraLineCount - 1);

				if (readProgress.getPosition() <= readProgress.getLength())
					viewPosList.add(readProgress);

				// 剩余文本截到第一个句读处，作为下一页的开头文本
				for (int i = 0; i < txt.length(); i++) {
					// The leftover text up to and including its first clause-ending mark
					// (full-width comma, full stop, colon, question or exclamation mark) becomes
					// nextString, the next page's initial text.
					char c = txt.charAt(i);
					if (c == '，' || c == '。' || c == '：' || c == '？' || c == '！') {
						try {
							nextString = txt.substring(0, i + 1);
						} catch (Exception e) {
							Logger.exception(e);
						}
						break;
					}
				}

				if (count > 0) {
					// offset moves back over the unplaced text plus the marker and terminator
					// bytes, so the next read starts at the first unplaced character and still
					// ends with the same marker. Example in UTF-8: 30 text bytes, 20 marker bytes
					// and 2 terminator bytes with 12 bytes unplaced move offset back 12 + 22 = 34
					// from the line's end, landing 18 bytes in.
					offset -= txt.getBytes(charset).length + (lineBufLength - len);

					int size = newCP.getLines().size();
					// When the source line held more than its terminator, the last placed line
					// records the byte offset where the text resumes.
					if (size > 0 && lineBuf.length > sPos.getBytes(charset).length) {
						newCP.getLines().get(size - 1).setColumnIndex(offset);
					}

					// When the leftover starts with non-whitespace, this page's last clause text
					// is cut back by the leftover's length and completed with nextString, and
					// trimFirstSegment removes the same start on the next page. Example: "ABC，DE。"
					// split after AB leaves "C，DE。" and nextString "C，"; this page keeps "ABC，"
					// and the next page's first segment becomes "DE。".
					if (txt.matches("^\\S+.*$") && viewPosList.size() > 0) { // 文章文本开头无空格
						ReadProgress readProgress2 = viewPosList.get(viewPosList.size() - 1);
						String content2 = readProgress2.getChapterTitle();
						if (!TextUtils.isEmpty(content2)) {
							try {
								if (content2.length() >= txt.length())
									readProgress2.setChapterTitle(content2.substring(0, content2.length() - txt.length()) + nextString);
							} catch (Exception e) {
								Logger.exception(e);
							}
						}
					}
				}
			}

			// The page's initial text is the previous page's nextString; the first segment drops
			// it so a clause cut at the break is counted once.
			trimFirstSegment(newCP.getText(), viewPosList);

			// charOffset is the byte offset where the next page starts reading.
			newCP.setCharOffset(offset);
			newCP.setEndLine(lineStart_position_end);

			// Each readProgress text is split at Chinese and ASCII punctuation; every non-blank
			// clause becomes a SelectionInfo spanning that source line's page line range, with its
			// selected flag taken from readProgress visibility.
			ArrayList<SelectionInfo> rangesList = new ArrayList<SelectionInfo>();
			for (int i = 0; i < viewPosList.size(); i++) {
				ReadProgress readProgress = viewPosList.get(i);
				String types = readProgress.getChapterTitle();
				String[] types2 = types.split("[、，。；？！,.;?!”“……\"]");

				for (int j = 0; j < types2.length; j++) {
					String pos = types2[j].trim();
					SelectionInfo datas = new SelectionInfo();
					if (!TextUtils.isEmpty(pos)) {
						datas.setSelectedText(pos.trim());
						datas.setStartIndex(readProgress.getPosition());
						datas.setEndIndex(readProgress.getLength());
						datas.setSelected(readProgress.isVisible());
						rangesList.add(datas);
					}

				}
				readProgress.setChapterTitle("");

			}
			newCP.setRanges(rangesList);
			// The rectangles depend on the page's finished line list and its pending, selected and
			// locked flags.
			computeLineRects(newCP);
			vPages.add(newCP);
			viewPosList.clear();
			curPageIndex++;
		}

		return vPages;
	}

	/**
	 * 直接生成版权页
	 * 
	 * @param chapterId
	 * @param chapterName
	 * @return
	 */
	@Override
	public Vector<PageInfo> paginateChapter(long chapterId, String chapterName) {
		Vector<PageInfo> v_pi = new Vector<PageInfo>();

		PageInfo pi = new PageInfo();
		pi.setChapterId(chapterId);
		pi.setChapterName(chapterName);

		pi.setPageType(QDRichPageType.PAGE_TYPE_COPYRIGHT);
		v_pi.add(pi);

		return v_pi;
	}

	/**
	 * 根据章节内容创建章节页面内容
	 * 
	 * @param cData
	 * @return ChapterContent2
	 */
	@Override
	public ChapterContent2 createPageData(ChapterContentItem cData, String chapterName) {
		// Kept for fillCommentCount during the following paginate call.
		commentCountEntry = cData.getParagraphCommentCountListEntry();

		String content = cData.getChapterContent();
		// The chapter's text follows its title line in the cached text.
		content = formatText(content, chapterName.length() + 1);

		// Empty content or a failed formatting yields null, with no title or tags.
		ChapterContent2 cc = null;
		if (!TextUtils.isEmpty(content)) {
			cc = new ChapterContent2();
			// The title gets paragraph id -1 and a zero span, which sets it apart from body
			// paragraphs numbered from 1; findParagraph returns this -1 item for the title line.
			cc.appendHtml(chapterName + String.format("[PARA:%d|S:%d|E:%d]", -1, 0, 0), true);
			cc.appendHtml(content, false);

			// The author, activity and red-packet blocks are appended before the chapter comments.
			appendAuthorSection(cc, cData.getAuthorCommentsInfo(), cData.getAuthorContent(), cData.getChapterActivityContent());
			appendChapterComments(cc, cData.getCommentItems(), cData.getChapterCommentSize(), cData);
		}

		return cc;
	}

	/**
	 * 格式化章节文本
	 * 
	 * @param content
	 * @return
	 */
	private String formatText(String content, int shift) {
		// Any exception returns null, which createPageData treats as empty.
		try {
			StringBuffer sb = new StringBuffer();

			// Paragraph markers are inserted first, so their S and E positions refer to the text
			// before the cleanup below.
			String temp = splitParagraphs(content, paragraphInfos, shift);

			temp = temp.replaceAll("\ue004", "");
			temp = temp.replace("&lt;", "");
			temp = temp.trim();
			temp = temp.replace("    ", "\u3000\u3000");

			// Image tags become block tags with a default width 240, height 320 and an A:L field;
			// all block tags, these included, are wrapped in line breaks so each sits on its own
			// line.
			temp = temp.replaceAll("\\[img=([\\s\\S]+?)\\]", "<br/>[[[CP|W:" + 240 + "|H:" + 320 + "|A:L|U:$1]]]<br/>");
			temp = temp.replaceAll("\\[\\[\\[([\\s\\S]+?)\\]\\]\\]", "<br/>[[[$1]]]<br/>");

			// A trailing pair of U+3000 indents is dropped, and CRLF line breaks are then written
			// as <br/>.
			int startIndex = temp.lastIndexOf("\u3000\u3000");
			int len = temp.length() - 2;
			if (startIndex == len && startIndex < temp.length()) {
				sb.append(temp.substring(0, startIndex).replaceAll("\r\n", "<br/>"));
			} else {
				sb.append(temp.replaceAll("\r\n", "<br/>"));
			}

			return sb.toString();
		} catch (Exception e) {
			Logger.exception(e);
			return null;
		}

	}

	/**
	 * 段落拆分
	 * 
	 * @param content
	 * @param txtList
	 */
	private String splitParagraphs(String content, List<ParaItem> txtList, int shift) {
		// Walks the text once and ends a paragraph at every line break and at the end of the text.
		// shift converts indices to positions in the cached text: it starts at the title length
		// plus one and drops by one after each CRLF, so each CRLF counts as one character.
		// Example: title "Ch1" (shift 4) and content "ab\r\ncd" give [PARA:1|S:4|E:6] and
		// [PARA:2|S:7|E:9], matching "Ch1\nab\ncd".
		int lastIndex = 0;
		char toAppend = 0;
		char lookAhead = 0;

		txtList.clear();
		StringBuffer sb = new StringBuffer();
		int len = content.length();
		int sCount = 0;
		int sPos = shift;
		int ePos = 0;

		for (int i = 0; i < len; i++) {
			toAppend = content.charAt(i);

			if (toAppend == '\r') {
				// A '\r' is copied only as part of a CRLF found before the last two characters;
				// any other '\r' is dropped, and a final CRLF is handled by the '\n' branch.
				if (i < len - 2) {
					lookAhead = content.charAt(i + 1);
					if (lookAhead == '\n') {
						sCount++;
						ePos = i + shift;
						// Markers carry a 1-based paragraph number and the start and end character
						// positions in the cached chapter text (after the title line, each \r\n
						// one line break). They are placed just before the line terminator.
						sb.append(String.format("[PARA:%d|S:%d|E:%d]", sCount, sPos, ePos));
						// The marker goes before the terminator so the paginator finds it at the
						// end of the line it reads.
						sb.append(toAppend).append(lookAhead);
						txtList.add(new ParaItem(sCount, sPos, ePos));

						i++;
						shift--;
						lastIndex = i + 1;
						sPos = lastIndex + shift;
					}
				}
			} else if (toAppend == '\n') {
				sCount++;
				ePos = i + shift;
				sb.append(String.format("[PARA:%d|S:%d|E:%d]", sCount, sPos, ePos));
				sb.append(toAppend);
				txtList.add(new ParaItem(sCount, sPos, ePos));
				lastIndex = i + 1;
				sPos = lastIndex + shift;
			} else {
				sb.append(toAppend);
			}

		}

		// Text that does not end in '\n' gets a marker for its last paragraph; empty text gets
		// none.
		if (len > 0 && content.charAt(len - 1) != '\n') {
			sCount++;
			ePos = len + shift;
			sb.append(String.format("[PARA:%d|S:%d|E:%d]", sCount, sPos, ePos));
			txtList.add(new ParaItem(sCount, sPos, ePos));
		}

		return sb.toString();
	}

	/**
	 * 作者评论及章节活动
	 * 
	 * @param cc
	 * @param authorType
	 * @param authorContent
	 * @param isLastTxt
	 */
	// 正常作者评论头像
	private void appendAuthorComments(ChapterContent2 cc, JSONObject authorType, JSONObject authorContent, boolean isLastTxt) {
		// Nothing is emitted without a target content.
		if (cc == null)
			return;

		try {
			String headUrl = "";
			String author = "";
			String content = "";
			String actionTxt = "";

			// The first JSON supplies avatar URL, name and comment, and when it is null the second
			// supplies the avatar URL and name; the action title comes only from the second.
			if (authorContent != null) {
				actionTxt = authorContent.optString("ActionTitle");
			}

			if (authorType != null) {
				headUrl = authorType.optString("HeadImageUrl");
				author = authorType.optString("AuthorName");
				content = authorType.optString("AuthorComments");
			} else if (authorType == null && authorContent != null) {
				headUrl = authorContent.optString("HeadImageUrl");
				author = authorContent.optString("AuthorName");
			}

			final String url = headUrl;

			// Without a usable comment the block is skipped, unless isLastTxt is set or there is
			// an action title; the literal text "null" counts as missing.
			if (content == null || TextUtils.isEmpty(content.trim()) || "null".equalsIgnoreCase(content)) {
				if (!isLastTxt) {
					if (actionTxt == null || TextUtils.isEmpty(actionTxt.trim()) || "null".equalsIgnoreCase(actionTxt)) {
						return;
					}

				}
				content = "";
			}

			// The avatar bitmap is fetched on a thread pool and put in ImageCache; the lines below
			// are appended without waiting for it.
			ThreadPool.getInstance(0).submit(new Runnable() {
				@Override
				public void run() {
					Bitmap drawable = new QDHttpClient.Builder().build().loadBitmap(url);
					if (drawable != null) {
						ImageCache.put(url, drawable);
					}
				}
			});
			String authorComments = content;

			// Surrogate pairs and footnote tags are stripped and leading whitespace is removed
			// before the comment is appended.
			authorComments = TextSanitizer.replaceSurrogatePairs(authorComments, "");
			authorComments = TextSanitizer.replaceFootnoteTags(authorComments, "");
			authorComments = authorComments.replaceAll("^\\s*", "");

			// The order follows the tags paginate looks for: the avatar tag with a circular bitmap
			// span, the author name and a second tag, then the comment text, then an optional
			// activity tag and title.
			cc.appendHtml("", true);
			cc.appendHtml("[authorImg=" + headUrl + "]", false, new CircleBitmapSpan(headUrl, (int) dpToPx(24f)));
			cc.appendHtml(author, false);
			cc.appendHtml("[auhtorCommentImgTag=tag]", false);

			if (authorComments != null && !TextUtils.isEmpty(authorComments.trim()) && !"null".equalsIgnoreCase(authorComments)) {
				cc.appendHtml("", true);
				cc.appendHtml(authorComments, true);
			} else if (actionTxt != null && !TextUtils.isEmpty(actionTxt.trim())) {
				cc.appendHtml("", true);
			}

			// The activity tag is followed by the trimmed action title, which paginate wraps in
			// the activity style.
			if (actionTxt != null && !TextUtils.isEmpty(actionTxt.trim())) {
				// 显示活动
				cc.appendHtml("[chapterActivityTag=tag]", false);
				cc.appendHtml(actionTxt.trim(), false);
				cc.appendHtml("", false);
			}

		} catch (Exception e) {
			Logger.exception(e);

		}
	}

	/**
	 * 章节评论
	 * 
	 * @param cc
	 * @param comments
	 * @param size
	 * @param cData
	 */
	private void appendChapterComments(ChapterContent2 cc, ArrayList<ChapterCommentItem> comments, int size, ChapterContentItem cData) {

		if (cc == null)
			return;

		try {
			// Comments are added only when the chapter enables them and the user setting returns
			// 1; chapters whose VolumeCode is "100" get none.
			boolean isOpenComment = cData.isChapterCommentEnable();
			boolean isShowChapterComment = QDReaderUserSetting.getInstance().getShowChapterComment() == 1;

			if (isOpenComment && isShowChapterComment) {

				ChapterItem curChapter = cData.getChapterItem();

				if (curChapter != null && "100".equals(curChapter.VolumeCode)) {
					return;
				}

				cc.appendHtml("", true);

				if (comments != null && comments.size() > 0) {
					for (int i = 0; i < comments.size(); i++) {
						String url2 = "";
						String author2 = "";
						String content2 = "";
						ChapterCommentItem commentItem = comments.get(i);
						url2 = commentItem.getUserHeadIcon();
						author2 = commentItem.getUserName();
						content2 = commentItem.getContent();

						// Entries whose content is null, blank or the text "null", before or after
						// sanitizing, are skipped, so not every comment produces lines.
						if (content2 == null || TextUtils.isEmpty(content2.trim()) || "null".equalsIgnoreCase(content2)) {
							continue;
						}

						String authorComments = content2;
						authorComments = TextSanitizer.replaceSurrogatePairs(authorComments, "");
						authorComments = TextSanitizer.replaceFootnoteTags(authorComments, "");
						authorComments = authorComments.replaceAll("^\\s*", "");

						if (authorComments == null || TextUtils.isEmpty(authorComments.trim()) || "null".equalsIgnoreCase(authorComments)) {
							continue;
						}

						// Each kept comment adds a commenter avatar tag with a circular span, the
						// user name and the sanitized text.
						String hs = "[chapterCommentAuthorImg=" + url2 + "]";
						cc.appendHtml(hs, false, new CircleBitmapSpan(url2, (int) dpToPx(24f)));
						cc.appendHtml(author2, true);
						cc.appendHtml(authorComments, true);
					}
				}

				String commentText;
				// The count tag line closes the section; its text includes the comment size when
				// size is positive and uses a different string otherwise.
				cc.appendHtml("[chapterCommentCountTag=tag]", false);

				if (size > 0) {
					commentText = AppContext.getInstance().getResources()
							.getString(ReaderResources.ReaderStringRes.gengduo_benzhangshuo, size);
				} else {
					commentText = AppContext.getInstance().getResources()
							.getString(ReaderResources.ReaderStringRes.wo_you_hua_yao_shuo);
				}
				cc.appendHtml(commentText, false);
			}
		} catch (Exception e) {
			Logger.exception(e);

		}
	}

	/**
	 * 作者评论
	 *
	 * @param cc
	 * @param authorType
	 * @param authorContent
	 * @param activeType
	 */
	//有关密码红包
	private void appendAuthorSection(ChapterContent2 cc, AuthorCommentsInfo authorType, JSONObject authorContent, JSONObject activeType) {
		if (cc == null)
			return;
		try {
			// The red-packet path runs only when the author info has a non-empty red-packet list;
			// otherwise the plain author block is built from authorContent.
			if (authorType != null && authorType.getPwdHonbBaoInfo() != null && authorType.getPwdHonbBaoInfo().getHongBaoList() != null && authorType.getPwdHonbBaoInfo().getHongBaoList().size() != 0) {

				if (authorType != null) {
					// An AuthorComments value in authorContent replaces the one on the author info
					// before it is converted to JSON; isLastTxt true makes the author block appear
					// even without comment text.
					if (authorContent != null) {
						String content = authorContent.optString("AuthorComments");
						if (!TextUtils.isEmpty(content)) {
							authorType.setAuthorComments(content);
						}
					}
					appendAuthorComments(cc, authorType.parseToJSON(), activeType, true);
				}

				if (authorType.getPwdHonbBaoInfo() != null) {
					ArrayList<PasswordHongBao> hongBaoList = authorType.getPwdHonbBaoInfo().getHongBaoList();

					// The red-packet header line holds the tag, a title string, '|' and a second
					// string.
					if (hongBaoList != null && hongBaoList.size() > 0) {
						cc.appendHtml("", true);
						cc.appendHtml("[passwordRedPacketTag=tag]", false);
						cc.appendHtml(AppContext.getInstance().getResources()
								.getString(ReaderResources.ReaderStringRes.kouling_hongbao), false);
						cc.appendHtml("|", false);
						cc.appendHtml(AppContext.getInstance().getResources()
								.getString(ReaderResources.ReaderStringRes.qiang), false);

						for (int i = 0; i < hongBaoList.size(); i++) {
							PasswordHongBao item = hongBaoList.get(i);

							String password = item.getPassword();
							// Packets without a password are skipped.
							if (TextUtils.isEmpty(password)) {
								continue;
							}

							cc.appendHtml("", true);
							// '|' is removed from the password because '|' separates this line's
							// fields: the password, the status, then a status text that is empty
							// when the status is 2.
							password = password.replaceAll("\\|", "");
							cc.appendHtml(password, false);
							int status = item.getStatus();

							String hasFreeStr = "";
							if (status == 2) {
								hasFreeStr = "";
							} else {
								hasFreeStr = AppContext.getInstance().getResources()
										.getString(ReaderResources.ReaderStringRes.lai_wan_le);
							}

							cc.appendHtml("|", false);
							cc.appendHtml(status + "|", false);
							cc.appendHtml(hasFreeStr, false);
						}
					}
				}

				// Returning here keeps the plain author block from being appended a second time.
				return;
			}

			// In this call the first argument supplies the author fields and activeType supplies
			// the action title.
			appendAuthorComments(cc, authorContent, activeType, false);

		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	/**
	 * 读取一行（遇到'\n'），返回不多于2000字节。
	 * 
	 * @param content
	 * @param vStart
	 * @return
	 */
	private byte[] readLineBytes(byte[] content, int vStart, String lastRemainBuf) {
		// Copies the bytes from vStart through the next '\n' (included), or up to the end of
		// content, keeping at most 2000 bytes.
		int maxLineLen = 2000;
		byte[] line = null;
		int vEnd = vStart;
		int vLast = content.length;

		if (content == null || charset == null) {
			line = new byte[0];
		} else {
			// For UTF-16 the scan steps by two bytes and matches '\n' as a code unit in the given
			// byte order; an odd trailing byte is not included.
			if (charset.equals("UTF-16LE")) {
				byte curChar0 = 0;
				byte curChar1 = 0;
				while (vEnd < vLast - 1) {
					curChar0 = content[vEnd++];
					curChar1 = content[vEnd++];
					if (curChar0 == '\n' && curChar1 == 0) {
						break;
					}
				}
			} else if (charset.equals("UTF-16BE")) {
				byte curChar0 = 0;
				byte curChar1 = 0;
				while (vEnd < vLast - 1) {
					curChar0 = content[vEnd++];
					curChar1 = content[vEnd++];
					if (curChar0 == 0 && curChar1 == '\n') {
						break;
					}
				}
			} else {
				byte curByte;
				while (vEnd < vLast) {
					curByte = content[vEnd++];
					if (curByte == '\n') {
						break;
					}
				}
			}

			int vLen = vEnd - vStart;

			// A longer line is cut at 2000 bytes; in UTF-8 the cut moves back past continuation
			// bytes (10xxxxxx) so no character is split, and the caller's next call returns the
			// rest.
			if (vLen > maxLineLen) {
				vLen = maxLineLen;
				while ("UTF-8".equals(charset) && vLen > 0 && (content[vStart + vLen] & 0xC0) == 0x80) {
					vLen--;
				}
			}

			line = new byte[vLen];

			// Copy Bytes
			for (int i = 0; i < vLen; i++) {
				line[i] = content[vStart + i];
			}
		}

		return line;

	}

	/**
	 * 页首文本以非空白开头时，从第一个段落片段中去掉这部分文本
	 * 
	 * @param sData
	 * @param viewPosList
	 */
	private void trimFirstSegment(String sData, ArrayList<ReadProgress> viewPosList) {
		// Applies only when the page's initial text is non-empty and begins with non-whitespace.
		if (TextUtils.isEmpty(sData) || !sData.matches("^\\S+.*$")) {
			return;
		}

		try {
			ReadProgress readProgress = viewPosList.get(0);
			if (readProgress != null) {
				String frag = readProgress.getChapterTitle();
				if (!TextUtils.isEmpty(frag)) {
					// The first segment loses as many leading characters as sData has, or becomes
					// a single space when it is not longer; an empty list throws inside the try
					// and is logged.
					if (sData.length() < frag.length()) {
						readProgress.setChapterTitle(frag.substring(sData.length()));
					} else
						readProgress.setChapterTitle(" ");
				}
			}

		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	/**
	 * Returns the inside of the first [[[...]]] block tag in the line, or an empty string when
	 * there is none.
	 */
	private String extractBlockTag(String sLineString) {
		String strTag = "";
		// 找到整个段落的标签
		Matcher m = Pattern.compile("\\[\\[\\[([\\s\\S]+?)\\]\\]\\]").matcher(sLineString);
		while (m.find()) {
			String tag = m.group();
			if (!TextUtils.isEmpty(tag)) {
				strTag = tag.replaceAll("\\[\\[\\[([\\s\\S]+?)\\]\\]\\]", "$1");
				break;
			}
		}

		return strTag;
	}

	/**
	 * 获取段落信息
	 * 
	 * @param line
	 * @param k
	 * @return
	 */
	private ParaItem findParagraph(String line, int k) {
		// save holds -100, the value that means no id was parsed.
		ParaItem pItem = null;
		int save = -100;
		int sCount = -100;
		int sPos = 0;
		int ePos = 0;

		Pattern p = Pattern.compile("\\[PARA:([\\-]?\\d+)\\|S:(\\d+)\\|E:(\\d+)\\]");
		Matcher m = p.matcher(line);

		if (m.find()) {
			try {
				sCount = Integer.valueOf(m.group(1));
			} catch (Exception e) {
			}

			try {
				sPos = Integer.valueOf(m.group(2));
			} catch (Exception e) {
			}

			try {
				ePos = Integer.valueOf(m.group(3));
			} catch (Exception e) {
			}

			// A marker with id -100 or an unparsable id gives no item.
			if (sCount != save)
				pItem = new ParaItem(sCount, sPos, ePos);
		}

		// Without a usable marker, or with id 0, the paragraph after the one with id k is taken
		// from paragraphInfos; the first paragraph is used when k is not found or is the last one.
		if (pItem == null || pItem.getParaId() == 0) {
			boolean isFind = false;
			for (int i = 0; i < paragraphInfos.size(); i++) {
				if (paragraphInfos.size() > i + 1 && paragraphInfos.get(i) != null
						&& paragraphInfos.get(i).getParaId() == k) {
					pItem = paragraphInfos.get(i + 1);
					isFind = true;
					break;
				}
			}

			if (!isFind && paragraphInfos.size() > 0)
				pItem = paragraphInfos.get(0);
		}

		return pItem;

	}

	/**
	 * Sizes an image line, stores the result in a PageLayout on rp and returns the height in
	 * pixels for the caller's space check; the layout also carries the file name after the last
	 * '/', the full URL, the source size and the page index.
	 */
	private int layoutImage(ReadPage rp, String category, int trueWidth, int trueHeight, float pointY, int curPageIndex) {
		int width = 240;
		int height;
		PageLayout imageLayout = null;
		int path = 0;
		String fileNameE = "";

		path = category.lastIndexOf("/");
		fileNameE = category.substring(path + 1);

		imageLayout = new PageLayout();
		imageLayout.setContent(fileNameE);
		imageLayout.setChapterName(category);
		imageLayout.setParagraphIndex(trueWidth);
		imageLayout.setColumnIndex(trueHeight);
		imageLayout.setChapterIndex(curPageIndex);
		int screenWidth = settings.getContentWidth();
		int screenHeight = settings.getContentHeight();

		// The height limit leaves two header text sizes off the content height.
		screenHeight -= settings.getHeaderTextSize() * 2;

		// A missing width or height gives a 240 by 240 box and sets the layout's selected flag.
		if (trueWidth == 0 || trueHeight == 0) {
			imageLayout.setSelected(true);
			height = 240;
		} else {
			width = trueWidth;
			height = trueHeight;

			// Scaling keeps the aspect ratio, first to the content width and then to the height
			// limit. Example: 800x600 with a width of 600 becomes 600x450, and with a limit of 400
			// it becomes 533x400.
			if (width > screenWidth) {
				height = screenWidth * height / width;
				width = screenWidth;
			}

			if (height > screenHeight) {
				width = screenHeight * width / height;
				height = screenHeight;
			}

		}

		imageLayout.setStartOffset(width);
		imageLayout.setEndOffset(height);

		// p is the power of two by which width must be halved to fit the content width; with a
		// given size the scaling above already fits it, so p above 1 arises only from the
		// 240-pixel default.
		int w = width;
		int p = 1;
		while (w > screenWidth) {
			w = w / 2;
			p *= 2;
		}

		imageLayout.setPageWidth(p);
		rp.setLayout(imageLayout);

		return height;
	}

	/**
	 * Like the other extract methods below, returns capture group 1 of the first match (the text
	 * after '=' up to the first ']'), or null when the tag is absent.
	 */
	private String extractAuthorImage(String sLineString) {
		String strTag = null;
		// 找到作者头像的标签
		Matcher m = Pattern.compile("\\[authorImg=([\\s\\S]+?)\\]").matcher(sLineString);
		while (m.find()) {
			strTag = m.group(1);
			break;
		}
		return strTag;
	}

	private String extractCommentAuthorImage(String sLineString) {
		String strTag = null;
		// 找到章节评论头像的标签
		Matcher m = Pattern.compile("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]").matcher(sLineString);
		while (m.find()) {
			strTag = m.group(1);
			break;
		}
		return strTag;
	}

	private String extractCommentCountTag(String sLineString) {
		String strTag = null;
		// 找到章节评论的标签
		Matcher m = Pattern.compile("\\[chapterCommentCountTag=([\\s\\S]+?)\\]").matcher(sLineString);
		while (m.find()) {
			strTag = m.group(1);
			break;
		}
		return strTag;
	}

	private String extractActivityTag(String sLineString) {
		String strTag = null;
		// 找到章节活动的标签
		Matcher m = Pattern.compile("\\[chapterActivityTag=([\\s\\S]+?)\\]").matcher(sLineString);
		while (m.find()) {
			strTag = m.group(1);
			break;
		}
		return strTag;
	}

	private String extractPasswordTag(String sLineString) {
		String strTag = null;
		try {
			// 找到密码红包的标签
			Matcher m = Pattern.compile("\\[passwordRedPacketTag=([\\s\\S]+?)\\]").matcher(sLineString);
			while (m.find()) {
				strTag = m.group(1);
				break;
			}

		} catch (Exception e) {
			Logger.exception(e);
		}

		return strTag;
	}

	/**
	 * 计算作者/评论区块及红包区块的边框矩形和分隔线
	 * 
	 * @param page
	 */
	public void computeLineRects(PageInfo page) {
		// Builds two sets of rectangles for the page: marginRect around author, commenter,
		// activity and red-packet lines, with separators between entries, and headerRect around
		// red-packet lines, with separators between packets. -1 marks an edge that is not set, and
		// left and right come from the screen width and top margin.
		ArrayList<ReadPage> lines = page.getLines();

		if (lines != null) {
			ReaderLayoutConfig config = ReaderLayoutConfig.getInstance();

			RectF marginRect = new RectF(-1, -1, -1, -1);
			ArrayList<RectF> lineRects = new ArrayList<RectF>();

			float left = config.getTopMargin();
			float right = config.getScreenWidth() - config.getTopMargin();
			marginRect.left = left;
			marginRect.right = right;

			RectF headerRect = new RectF(-1, -1, -1, -1);
			ArrayList<RectF> footerRects = new ArrayList<RectF>();

			float headerLeft = config.getHeaderBottomY();
			float headerRight = config.getScreenWidth() - config.getTopMargin() - dpToPx(15f) / 2;
			headerRect.left = headerLeft;
			headerRect.right = headerRight;

			for (int i = 0; i < lines.size(); i++) {
				ReadPage rp = lines.get(i);
				if (rp != null) {

					boolean isLastLine = i == lines.size() - 1;

					// 盒子
					if (rp.getPageType() == 3 || rp.getPageType() == 7 || rp.getPageType() == 6 || rp.getPageType() == 4) {

						// Edges are measured from each line's baseline plus 2 dp; the top reaches
						// up by one title offset, chosen by isBlockedWithLabel.
						float offsetY = rp.getOffsetY() + dpToPx(2);
						float top = offsetY - config.getTitleOffset(rp.isBlockedWithLabel());

						// Red-packet lines reach up by the bottom padding, plus another 1.5 icon
						// margins when they are the first line on the page.
						if (rp.getPageType() == 6) {
							top = offsetY - config.getBottomPadding();

							if (i == 0) {
								top = top - (config.getIconMargin() + config.getIconMargin() / 2);
							}
						}

						float bottom = offsetY + config.getIconMargin() / 2;

						// Activity lines extend 20 dp below the baseline instead of half an icon
						// margin.
						if (rp.getPageType() == 7) {
							bottom = rp.getOffsetY() + dpToPx(20);
						}

						// The top comes from the first avatar line (dirty) or, when the block
						// continues from the previous page, from the page's first line.
						if (rp.isDirty() || i == 0) {
							if (marginRect.top == -1)
								marginRect.top = top;
						}

						// The bottom follows the last closing line: a pending or selected line, or
						// the page's last line.
						if (rp.isPending() || rp.isSelected() || isLastLine) {
							marginRect.bottom = bottom;
						}

						// Separators go under pending or selected lines that are not locked and
						// not the last line on the page.
						if ((rp.isPending() && !rp.isLocked()) || (rp.isSelected() && !rp.isLocked())) {
							if (!isLastLine) {
								lineRects.add(new RectF(left, bottom, right, bottom));
							}
						}
					}

					// Header Box
					if (rp.getPageType() == 6) {
						float offsetY = rp.getOffsetY() + dpToPx(2);

						float top = offsetY - config.getBottomPadding();

						// headerRect opens one icon margin above the header line (scrolled), or at
						// the page's first line, and closes at a selected line or the page's last
						// line; other red-packet lines get separators spanning headerLeft to
						// headerRight.
						if (rp.isScrolled() || i == 0) {
							if (headerRect.top == -1) {
								headerRect.top = top - config.getIconMargin();
							}
						}

						if (rp.isSelected() || isLastLine) {
							headerRect.bottom = offsetY;
						}

						if (!rp.isSelected() && !isLastLine) {
							footerRects.add(new RectF(headerLeft, offsetY, headerRight, offsetY));
						}
					}
				}
			}
			page.setMarginRect(marginRect);
			page.setLineRects(lineRects);
			page.setHeaderRect(headerRect);
			page.setFooterRects(footerRects);
		}
	}

	/**
	 * 填充段落评论数及是否有自己的评论
	 * 
	 * @param para
	 * @param list
	 */
	private void fillCommentCount(ParaItem para, ParagraphCommentCountListEntry list) {
		// Looks up para's id in the comment-count list and sets the count and own-comment flag on
		// it; no list or no match gives 0 and false, and a null para is left alone.
		if (para != null) {
			int commentCount = 0;
			boolean containSelf = false;
			if (list != null && list.getDataList() != null) {
				if (list.getDataList().size() == 0) {
					commentCount = 0;
				} else {
					for (ParagraphCommentCountItem item : list.getDataList()) {
						// The first entry with a matching paragraph id wins.
						if (item.getParagraphId() == para.getParaId()) {
							commentCount = item.getCommentCount();
							containSelf = item.getContainSelf() == 1 ? true : false;
							break;
						}
					}
				}
			}

			para.setContainSelf(containSelf);
			para.setCommentCount(commentCount);
		}
	}
}
