/*
 * Draws a laid-out epub page onto an Android Canvas. drawPage sends QD epub pages to drawEpubPage,
 * which fetches the page model, draws each background style chain, then clips and draws every page
 * range through drawPageLines. That method walks the range's elements alongside their precomputed
 * areas, positions text, images and spacing, and records a touch rectangle on each area. Text goes
 * through drawTextElement and drawStyledChars using the shared paintContext, whose font follows
 * the current pageStyle. setPageStyle resets the cached line offsets, and a style change carries
 * over to later areas, so areas must be drawn in order.
 */
package com.jaltelio.QDReader.readerengine.epubsupport;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.QRTextElementAreaArrayList;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElementArea;
import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;
import com.jaltelio.QDReader.framework.epubengine.setting.EpubTheme;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageRenderer;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;


import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;
import format.epub.common.utils.ZLStyleNodeList;
import format.epub.paint.ZLPaintContext;
import format.epub.view.ElementList;
import format.epub.view.Hyperlink;
import format.epub.view.ImageElement;
import format.epub.view.PageRange;
import format.epub.view.StyleNode;
import format.epub.view.TextStyle;
import format.epub.view.style.BackgroundStyle;
import format.epub.view.style.BaseStyle;
import format.epub.view.style.StyleCollection;

import com.jaltelio.QDReader.readerengine.epubsupport.layout.PageLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EpubPageRenderer extends PageRenderer {
	/**
	 * Single space reused for every HSPACE glyph.
	 */
	private static final char[] SPACE_ARRAY = new char[]{' '};
	EpubPage pageModel;
	ZLTextMetrics layoutConfig;
	private TextStyle pageStyle;
	private List<PageRange> pageAreas = new ArrayList<PageRange>();
	/**
	 * -1 means not yet computed; getTopOffset and getBottomOffset fill these and setPageStyle
	 * clears them.
	 */
	private float cachedTopOffset = -1.0F;
	private float cachedBottomOffset = -1.0F;
	/**
	 * Scratch buffer for hyphenated text, replaced by a larger one when a fragment plus its hyphen
	 * does not fit.
	 */
	private char[] charBuffer = new char[20];
	protected ZLPaintContext paintContext;

	public EpubPageRenderer(ReaderLayoutConfig layoutConfig, boolean hideTitle, int height, int width) {
		super(layoutConfig, hideTitle);
		this.paintContext = new PageLayout(this.getContentWidth(), this.getContentHeight(), 0, height, width, this.getLeftMargin(), this.getRightMargin());
	}

	@Override
	public void drawPage(Canvas canvas, int width, boolean drawTitle, boolean isHide) {
		if (canvas != null) {
			if (this.page.getCategory() == QDPageCategory.PAGE_CATEGORY_QD_EPUB) {
				this.drawEpubPage(canvas, width, drawTitle, isHide);
			} else {
				super.drawPage(canvas, width, drawTitle, isHide);
			}

		}
	}

	public void drawEpubPage(Canvas canvas, int i, boolean drawTitle, boolean isHide) {
		// Read on every draw, so a change of brightness mode shows on the next draw; mode 1
		// selects the dark theme colours.
		this.nightMode = QDReaderUserSetting.getInstance().getBrightnessMode() == 1;
		if (canvas != null && this.page != null) {
			// If the page is not this entity type, pageModel keeps the model from the previous
			// draw.
			if (this.page instanceof com.jaltelio.QDReader.readerengine.entity.qd.EpubPage) {
				this.pageModel = ((com.jaltelio.QDReader.readerengine.entity.qd.EpubPage)this.page).getEpubItem();
			}

			if (this.pageModel != null && this.pageModel.isLoaded()) {
				this.pageAreas.clear();
				this.pageAreas.addAll(this.pageModel.getPageRanges());
				// All base y positions are shifted by this amount; with a 120 px top margin and an
				// offset of 30 it is 90. A full-screen range sets it to 0 so content starts at the
				// top edge.
				float bottomY = (float)this.getTopMargin() - this.pageModel.getOffsetY();
				boolean hideBottom = false;
				Iterator itr = this.pageAreas.iterator();

				while(itr.hasNext()) {
					PageRange range = (PageRange)itr.next();
					if (range.isFullScreen()) {
						hideBottom = true;
						break;
					}
				}

				if (hideBottom) {
					bottomY = 0.0F;
				}

				ZLStyleNodeList styleNodes = this.pageModel.getStyleNodes();

				StyleNode node;
				for(int j = 0; j < styleNodes.size(); ++j) {
					node = styleNodes.get(j);

					// The do-while always draws the head node, so list entries must be non-null,
					// and every node's style is cast to BackgroundStyle.
					do {
						((BackgroundStyle)node.style).draw(canvas, this.readerStyle.getScreenWidth(), this.readerStyle.getScreenHeight(), this.getTopMargin(), this.getRightMargin(), this.getBottomMargin(), this.getLeftMargin(), bottomY);
						node = node.next;
					} while(node != null);
				}

				itr = this.pageAreas.iterator();

				while(itr.hasNext()) {
					PageRange range = (PageRange)itr.next();
					// Each range is saved and restored so its clip does not reach the next range.
					canvas.save();
					if (range.needsClip) {
						// The clip cuts off the right margin and the range's right indent; on a
						// 1080 px screen with a 48 px margin and a 20 px indent, drawing stops at
						// x = 1012.
						canvas.clipRect(0, 0, this.readerStyle.getScreenWidth() - this.getRightMargin() - range.lineStyle.getRightIndent(this.getLayoutConfig()), this.readerStyle.getScreenHeight());
						canvas.translate(0.0F, 0.0F);
					}

					this.drawPageLines(this.pageModel, range, bottomY, canvas, (QRTextElementAreaArrayList)null);
					canvas.restore();
				}

				return;
			}
		}

	}

	private void drawPageLines(EpubPage epubPage, PageRange range, float offsetY, Canvas canvas, QRTextElementAreaArrayList ranges) {
		List<TextElementArea> areas = range.getElementAreas();
		int index = 0;
		int size = areas.size();
		// With no areas nothing is drawn; the case is only logged.
		if (size == 0) {
			Logger.d("OOM", "drawTextLine page.TextElementMap.size() == 0");
		} else {
			ElementList list = range.elements;
			ZLPaintContext paintContext = this.paintContext;
			int elCount = range.endElementIndex;
			int charIdx = range.startCharIndex;

			// j runs from the first element to endElementIndex, exclusive, while index moves
			// through areas only when an element matches its area, so elements without an area are
			// skipped; the loop also stops once every area is used.
			for(int j = range.startElementIndex; j != elCount && index < size; ++j) {
				ContentElement element = list.getElement(j);
				TextElementArea area = areas.get(index);
				// y values are rebuilt from the base values each draw, so repeated draws do not
				// add the offset twice.
				area.yStart = area.baseYStart + offsetY;
				area.yEnd = area.baseYEnd + offsetY;
				if (element == area.element) {
					++index;
					// Without a change flag the style of the previous area stays in force.
					if (area.changeStyle) {
						this.setPageStyle(area.style);
					}

					float left = area.xStart;
					float hy = this.getElementOffset(element);
					float lineHeight = this.getLineSpacing(element);
					// Default image baseline: the area bottom less two line spacings, the style's
					// vertical shift and the space before the range.
					float elementY = area.yEnd - 2.0F * lineHeight - this.getPageStyle().getVerticalShift(this.getLayoutConfig()) - range.spaceBefore;
					if (element instanceof TextElement) {
						float height = this.getElementHeight(element);
						float sy;
						// Text as tall as the range, less its space after, is placed from the area
						// top; shorter text is placed from the bottom less the descent and bottom
						// offset. At density 4.0 the bottom edge of a tall line is set three line
						// spacings below its baseline instead of two.
						if (height >= range.height - range.spaceAfter) {
							sy = area.yStart - hy;
							if (this.getDensity() == 4.0F) {
								area.yEnd = sy + lineHeight * 3.0F;
							} else {
								area.yEnd = sy + lineHeight * 2.0F;
							}
						} else {
							area.yStart = area.yEnd - range.descent - this.getBottomOffset();
							sy = area.yStart - hy;
							area.yEnd = sy + lineHeight * 2.0F;
						}

						// charIdx is the range's start char for the first element only; it is
						// reset to 0 after each element.
						this.drawTextElement(left, sy, (TextElement)element, charIdx, -1, false, canvas);
					} else if (element instanceof ImageElement) {
						ImageElement image = (ImageElement)element;
						if (image.fullScreen) {
							// Full-screen images are placed with the page offset subtracted rather
							// than with offsetY, and drawn at the area bottom.
							area.yStart = area.baseYStart - this.pageModel.getOffsetY();
							area.yEnd = area.baseYEnd - this.pageModel.getOffsetY();
							elementY = area.yEnd;
						} else if (image.isBottomAligned()) {
							elementY = area.yEnd;
						} else if (!image.inline) {
							if (range.hasMixedContent) {
								float height = this.getElementHeight(element);
								if (height < range.height) {
									elementY = area.yStart - hy + lineHeight - image.getVerticalOffset();
								} else {
									elementY = area.yEnd - range.spaceBefore - image.getVerticalOffset();
								}
							} else {
								elementY = area.yEnd - range.spaceBefore;
							}
						} else {
							// Inline images add back the two line spacings, giving the area bottom
							// less vertical shift and space before.
							elementY = 2.0F * lineHeight + elementY;
						}

						if (image.fullScreen) {
							// A full-screen image first clears the canvas with ZLColor(0).
							paintContext.clear(new ZLColor(0), canvas);
						}

						// Images that carry non-blank replacement text are not drawn.
						if (image.replacementText == null || image.replacementText.trim().length() <= 0) {
							paintContext.drawImage(left, elementY, image, this.getLayoutConfig(), getScalingType(image), canvas);
						}
					} else if (element == ContentElement.HSPACE) {
						float step = paintContext.getSpaceWidth();
						float spaceY = area.yStart - hy;

						// One space is drawn per space width across the area; i is truncated each
						// step, so with a width of 7.5 the spaces fall at 0, 7, 14, 21.
						for(int i = 0; i < area.xEnd - area.xStart; i = (int)((float)i + step)) {
							paintContext.drawString(left + (float)i, spaceY, SPACE_ARRAY, 0, SPACE_ARRAY.length, canvas);
						}
					}

					// Clickable images get an enlarged touch area
					if (element instanceof ImageElement && ((ImageElement)element).isClickable()) {
						// The 10 dp padding is added on all four sides; other elements keep their
						// drawn box as the touch box.
						int padding = this.dp(10.0F);
						area.touchXStart = area.xStart - padding;
						area.touchXEnd = area.xEnd + padding;
						area.touchYStart = area.yStart - padding;
						area.touchYEnd = area.yEnd + padding;
					} else {
						area.touchXStart = area.xStart;
						area.touchXEnd = area.xEnd;
						area.touchYStart = area.yStart;
						area.touchYEnd = area.yEnd;
					}
				}

				charIdx = 0;
			}

			// The last text element of the line is only partly on it
			if (index != size) {
				TextElementArea area = areas.get(index);
				++index;
				if (area.changeStyle) {
					this.setPageStyle(area.style);
				}

				// Chars 0 to endCharIndex of the element at endElementIndex are drawn, with a
				// hyphen added when the area is marked hyphenated; that element is cast to
				// TextElement.
				int size1 = range.endCharIndex;
				ContentElement cntElement = list.getElement(range.endElementIndex);
				TextElement te = (TextElement)cntElement;
				this.drawTextElement(area.xStart, area.yEnd - range.spaceBefore - paintContext.getDescent() - this.getPageStyle().getVerticalShift(this.getLayoutConfig()), te, 0, size1, area.hyphenated, canvas);
			}
		}

	}

	final void drawTextElement(float x, float y, TextElement textElement, int start, int length, boolean doHyphenate, Canvas canvas) {
		ZLPaintContext paintContext = this.paintContext;
		if (this.pageStyle.getTextColor() != null) {
			paintContext.setTextColor(this.pageStyle.getTextColor());
		} else {
			paintContext.setTextColor(this.getThemeStyle(this.pageStyle.hyperlink, this.pageStyle.hasBackground()));
		}

		// length -1 means to the end of the element: for a 12-char element and start 5, 7 chars
		// are drawn. Start 0 with -1 draws the element's own span.
		if (start == 0 && length == -1) {
			this.drawStyledChars(x, y, textElement.data, textElement.offset, textElement.length, textElement.getMark(), 0, canvas);
		} else {
			if (length == -1) {
				length = textElement.length - start;
			}

			if (!doHyphenate) {
				this.drawStyledChars(x, y, textElement.data, textElement.offset + start, length, textElement.getMark(), start, canvas);
			} else {
				char[] charArray = this.charBuffer;
				// One extra slot holds the hyphen; a 25-char fragment needs 26, more than the
				// initial 20, so a new buffer is made and kept.
				if (length + 1 > charArray.length) {
					charArray = new char[length + 1];
					this.charBuffer = charArray;
				}

				System.arraycopy(textElement.data, textElement.offset + start, charArray, 0, length);
				charArray[length] = '-';
				++length;
				this.drawStyledChars(x, y, charArray, 0, length, textElement.getMark(), start, canvas);
			}

		}
	}

	// Marked ranges are drawn over a filled rectangle, the rest as plain text
	private final void drawStyledChars(float x, float y, char[] charBuffer, int offset, int length, TextElement.Mark mark, int start, Canvas canvas) {
		ZLPaintContext paintContext = this.paintContext;
		if (mark == null) {
			paintContext.drawString(x, y, charBuffer, offset, length, canvas);
		} else {
			int index;
			for(index = 0; mark != null && index < length; mark = mark.getNext()) {
				// Mark positions are relative to the element, so start is subtracted. A mark
				// reaching back before index is trimmed: with start 5, a mark at 3 of length 6
				// gives nextIndex -2 and markLength 4, so chars 0 to 3 are highlighted.
				int nextIndex = mark.start - start;
				int markLength = mark.length;
				if (nextIndex < index) {
					markLength += nextIndex - index;
					nextIndex = index;
				}

				// Marks that end before index are skipped.
				if (markLength > 0) {
					if (nextIndex > index) {
						int plainEndIndex = Math.min(nextIndex, length);
						paintContext.drawString(x, y, charBuffer, offset + index, plainEndIndex - index, canvas);
						x += paintContext.getStringWidth(charBuffer, offset + index, plainEndIndex - index);
					}

					if (nextIndex < length) {
						paintContext.setFillColor(this.getDefaultStyle());
						int markEndIndex = Math.min(nextIndex + markLength, length);
						float endX = x + paintContext.getStringWidth(charBuffer, offset + nextIndex, markEndIndex - nextIndex);
						// The box spans the string height above the baseline down to the descent
						// below it.
						paintContext.fillRectangle(x, y - paintContext.getStringHeight(), endX - 1.0F, paintContext.getDescent() + y, canvas);
						paintContext.drawString(x, y, charBuffer, offset + nextIndex, markEndIndex - nextIndex, canvas);
						x = endX;
					}

					index = nextIndex + markLength;
				}
			}

			// Text after the last mark is drawn plain.
			if (index < length) {
				paintContext.drawString(x, y, charBuffer, offset + index, length - index, canvas);
			}

		}
	}

	public void setPageStyle(TextStyle pageStyle) {
		// The cached offsets are reset only when a different style object arrives, but the font is
		// set on every call.
		if (this.pageStyle != pageStyle) {
			this.pageStyle = pageStyle;
			this.cachedTopOffset = -1.0F;
			this.cachedBottomOffset = -1.0F;
		}

		this.paintContext.setFont(pageStyle.getFontFamily(), pageStyle.getFontSize(this.getLayoutConfig()), pageStyle.isBold(), pageStyle.isItalic(), pageStyle.isUnderline(), pageStyle.isStrikeThrough(), pageStyle.isSmallCaps());
	}

	final TextStyle getPageStyle() {
		return this.pageStyle;
	}

	public static ZLPaintContext.ScalingType getScalingType(ImageElement image) {
		// Full-screen images get FULLSCREEN; images with no CSS size and an incomplete intrinsic
		// size get FitMaximum when inline or IntegerCoefficient otherwise; any other image gets
		// SCALEWIDTH.
		ZLPaintContext.ScalingType result = ZLPaintContext.ScalingType.FitMaximum;
		if (image.fullScreen) {
			result = ZLPaintContext.ScalingType.FULLSCREEN;
		} else if (image.styleWidth == null && image.styleHeight == null && (!image.hasWidth() || !image.hasHeight())) {
			result = image.inline ? ZLPaintContext.ScalingType.FitMaximum : ZLPaintContext.ScalingType.IntegerCoefficient;
		} else {
			result = ZLPaintContext.ScalingType.SCALEWIDTH;
		}

		return result;
	}

	final float getElementHeight(ContentElement element) {
		// Text uses the top offset, images ask the paint context with their scaling type, and
		// anything else is 0.
		return element instanceof TextElement ? this.getTopOffset() : (element instanceof ImageElement ? this.paintContext.getImageHeight((ImageElement)element, this.getLayoutConfig(), getScalingType((ImageElement)element)) : 0.0F);
	}

	final float getLineSpacing(ContentElement element) {
		// Text and images use the font descent as line spacing; other elements use 0.
		return !(element instanceof TextElement) && !(element instanceof ImageElement) ? 0.0F : this.paintContext.getDescent();
	}

	final float getElementOffset(ContentElement element) {
		// The baseline offset applies to text, images and HSPACE; other elements use 0.
		return !(element instanceof TextElement) && !(element instanceof ImageElement) && element != ContentElement.HSPACE ? 0.0F : this.paintContext.getBaselineOffset();
	}

	private final float getTopOffset() {
		if (this.cachedTopOffset == -1.0F) {
			TextStyle pageStyle = this.pageStyle;
			// With a string height of 40 and 150 percent line spacing this gives 60, plus the
			// vertical shift.
			float val = this.paintContext.getStringHeight() * pageStyle.getLineSpacePercent() / 100.0F;
			this.cachedTopOffset = pageStyle.getVerticalShift(this.getLayoutConfig()) + val;
		}

		return this.cachedTopOffset;
	}

	private final float getBottomOffset() {
		if (this.cachedBottomOffset == -1.0F) {
			TextStyle pageStyle = this.pageStyle;
			// Same as the top offset but based on font height.
			float val = this.paintContext.getFontHeight() * pageStyle.getLineSpacePercent() / 100.0F;
			this.cachedBottomOffset = pageStyle.getVerticalShift(this.getLayoutConfig()) + val;
		}

		return this.cachedBottomOffset;
	}

	private ZLColor getThemeStyle(Hyperlink hyperlink, boolean enableBackground) {
		EpubTheme theme = EpubTheme.get("defaultLight");
		if (this.nightMode) {
			theme = EpubTheme.get("defaultDark");
		}

		ZLColor style;
		// Hyperlink types 1 and 2 take the theme's link colour; other text takes the regular
		// colour, but from the light theme whenever it has a background, even in night mode.
		switch(hyperlink.type) {
		case 1:
			style = theme.hyperlinkColor.getValue();
			break;
		case 2:
			style = theme.hyperlinkColor.getValue();
			break;
		default:
			if (enableBackground) {
				style = EpubTheme.get("defaultLight").regularColor.getValue();
			} else {
				style = theme.regularColor.getValue();
			}
		}

		return style;
	}

	private ZLColor getDefaultStyle() {
		return null;
	}

	private float getDensity() {
		return AppContext.getInstance().getResources().getDisplayMetrics().density;
	}

	private ZLTextMetrics getLayoutConfig() {
		// Built once and kept; dpi is density times 160, so 480 at density 3.0, and width is the
		// screen width less both side margins.
		if (this.layoutConfig == null) {
			BaseStyle styleManager = StyleCollection.getInstance().getBaseStyle();
			DisplayMetrics dm = AppContext.getInstance().getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			this.layoutConfig = new ZLTextMetrics((int)(dm.density * 160.0F), width - this.getLeftMargin() - this.getRightMargin(), height, styleManager.getFontSize());
		}

		return this.layoutConfig;
	}

	/**
	 * Both side margins use the reader style's top margin truncated to int.
	 */
	public int getRightMargin() {
		return (int)this.readerStyle.getTopMargin();
	}

	public int getLeftMargin() {
		return (int)this.readerStyle.getTopMargin();
	}

	/**
	 * Top and bottom margins are fixed at 40 dp and 30 dp, independent of the reader style.
	 */
	public int getTopMargin() {
		return DensityUtil.dp(40.0F);
	}

	public int getBottomMargin() {
		return DensityUtil.dp(30.0F);
	}

	/**
	 * Uses the global layout config's screen size; the constructor passes this and the content
	 * width to PageLayout.
	 */
	public int getContentHeight() {
		return ReaderLayoutConfig.getInstance().getScreenHeight() - this.getTopMargin() - this.getBottomMargin();
	}

	public int getContentWidth() {
		return ReaderLayoutConfig.getInstance().getScreenWidth() - this.getLeftMargin() - this.getRightMargin();
	}
}
