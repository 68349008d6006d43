/*
 * Lays out an EPUB page by turning paragraph elements into lines and then into positioned element
 * boxes. layoutPage decides from the page's layout status and size whether work is needed. It then
 * either lays out forward from the start position, or first uses measureBreak to walk backward
 * from a known end and find where the page must start. layoutLines rebuilds the style stack and
 * style runs for each paragraph prefix and calls layoutSegment once per line until the height runs
 * out; placeLine then assigns coordinates. measureBreak, measureHeight and skipLines call
 * layoutSegment with a null page, so it only measures and records no style runs. The float fields
 * below carry state from one layoutSegment call to the next, and layoutState must be set before
 * any layout call.
 */
package format.epub.view;

import android.graphics.RectF;

import com.jaltelio.QDReader.framework.epubengine.layout.ElementMark;
import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;
import com.jaltelio.QDReader.framework.epubengine.model.BasePosition;
import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.ElementArea;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.framework.epubengine.text.CharUtils;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.StyleTag;
import format.epub.common.text.model.block.BlockTag;
import format.epub.common.utils.PositionUtils;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.BlockStyleNode;
import format.epub.view.style.BorderStyleNode;
import format.epub.view.style.DecoratedStyleNode;
import format.epub.view.style.StyleCollection;
import format.epub.view.style.StyleEntry;

import java.util.List;

/**
 * 排版引擎
 */
public class PageLayouter {
	/**
	 * Supplies the metrics, paint context and current style used by every method here;
	 * layoutState(LayoutState) must assign it first.
	 */
	private LayoutState layoutState;

	/**
	 * The page being laid out, kept so layoutSegment can flag it as full-screen when it meets a
	 * full-screen image.
	 */
	private EpubPage layoutContext;

	private int layoutMode;

	/**
	 * Float type of the floating block currently being laid out, or 0 when no float is open. It
	 * persists between layoutSegment calls and is cleared when the float closes or an empty line
	 * ends it.
	 */
	private byte currentStyleId;

	/**
	 * Horizontal space a float line occupies, including float spacing; it is copied into a line's
	 * floatWidth and reset to 0 when the float ends.
	 */
	private float lineOffset;

	/**
	 * Set when a float is wider than 80% of the page, so text cannot flow beside it and its height
	 * is charged to the page at once.
	 */
	private boolean columnFull;

	/**
	 * Style in effect at the first element of the segment being built; the float width formulas
	 * read its width and float spacing.
	 */
	private StyleNode currentStyle;
	
	/**
	 * 完成页面布局
	 * 
	 * @param layoutContext
	 *            需要排版的页面对象
	 */
	public void layoutPage(EpubPage layoutContext) {
		// Lower edge of the most recent float line; a clearing line is pushed down to it.
		float y = 0.0F;
		this.layoutContext = layoutContext;
		// 获取本页的内容区分配至的宽高
		final float viewWidth = getViewWidth();
		final float viewHeight = getViewHeight();
		
		// A changed text area size invalidates cached lines. A page that was already laid out
		// (status not 0) is re-anchored on whichever position is still known: status 2 lays out
		// forward from the start, status 3 rebuilds from the end.
		if ((viewWidth != layoutContext.getWidth())
				|| (viewHeight != layoutContext.getHeight())) {
			layoutContext.setWidth(viewWidth);
			layoutContext.setHeight(viewHeight);
			if (layoutContext.getLayoutStatus() != 0) {
				layoutContext.getLines().clear();
				if (!layoutContext.getStartPosition().isUnset()) {
					layoutContext.getEndPosition().clear();
					layoutContext.setLayoutStatus(2);
				} else if (!layoutContext.getEndPosition().isUnset()) {
					layoutContext.getStartPosition().clear();
					layoutContext.setLayoutStatus(3);
				}
			}
		}
		// Status 1 is set at the end of a successful layout, so repeated calls with an unchanged
		// size return here without work.
		if ((layoutContext.getLayoutStatus() == 0)
				|| (layoutContext.getLayoutStatus() == 1)) {
			// 无需排版时直接退出
			return;
		}
		// Cleared before layout; layoutSegment sets it again if a full-screen image is met.
		layoutContext.setFullScreen(false);

		switch (layoutContext.getLayoutStatus()) {
		case 2:
			layoutLines(layoutContext, layoutContext.getStartPosition(),
					layoutContext.getEndPosition());
			break;
		case 3:
			// Measures one view height backward from the end to find where this page starts.
			// layoutLines then overwrites the end position, because it restarts end from the
			// start.
			TextPosition cursor = measureBreak(layoutContext.getEndPosition(), 0, viewHeight);
			// A break that lands at the end of a paragraph moves to the next paragraph, so the
			// page does not begin with an empty paragraph tail.
			if (cursor.isEndOfParagraph())
				cursor.nextParagraph();
			layoutContext.getStartPosition().set(cursor);
			layoutLines(layoutContext, layoutContext.getStartPosition(),
					layoutContext.getEndPosition());
			break;
		default:
			break;
		}
		// 布局完成，开始放置所有排版引擎排出来的行
		final List<DIV> lines = layoutContext.getLines();
		final int size = lines.size();
		// True for the first line and for each line after a paragraph end; only those lines
		// register their start style as a border node.
		boolean first = true;
		float bottom = 0;
		for (int i = 0; i < size; i++) {
			DIV line = lines.get(i);
			List<ElementArea> elements = line.getElements();
			if (first) {
				this.registerStyle(layoutContext, line.startStyle);
			}
			// Areas are rebuilt on every pass, so old areas from an earlier layout are dropped
			// before placeLine adds new ones.
			elements.clear();
			// For a float line, y records where the float would end, taken from the current
			// bottom.
			if (line.floatType != 0) {
				y = line.height + line.spaceAfter + bottom;
			}
			// A content line beside a float is moved back up beside it. Walking backward, every
			// float line and every line without content is taken off bottom, stopping at the first
			// earlier non-float line with content. Example: two float lines of height 30 and 20
			// with no spaceAfter take 50 off bottom, so the text starts at the top of the float.
			if (line.hasContent && line.parentFloatType != 0) {
				for (int j = i - 1; j >= 0; j--) {
					DIV prevLine = lines.get(j);
					if (prevLine.hasContent
							&& prevLine.floatType == 0) {
						break;
					}
					float h = prevLine.height;
					bottom -= prevLine.spaceAfter + h;
				}
			}
			// A non-float line with a clear type may not start above the bottom of the last float,
			// so bottom is raised to y.
			if ((line.clearType != 0)
					&& (line.floatType == 0) && (y > bottom)) {
				bottom = y;
			}
			this.placeLine(layoutContext, line, bottom, elements);
			// Every line, float or not, advances bottom by its height plus spaceAfter; the rewind
			// above undoes this for text flowing beside floats.
			bottom = line.height + line.spaceAfter + bottom;
			first = line.isParagraphEnd();
		}
		
		layoutContext.onLayoutFinished();

		layoutContext.setLayoutStatus(1);
	}

	/**
	 * 页面排版，执行实际的排版操作。
	 * 
	 * @param page
	 *            （进行排版）的页面
	 * @param start
	 *            本页面开行位置
	 * @param end
	 *            最早结束位置（有可能本未排完某段，已到了本页最底了，因而本页结束位置会不同于最早结束位置）
	 */
	private void layoutLines(EpubPage page, TextPosition start,
			TextPosition end) {
		// end starts at start and advances past each accepted line, so on return it points just
		// after the last line that fit.
		end.set(start);
		// maxY is the height still free on the page. sum is the height of float lines that text
		// has not yet flowed past, max is the widest such float, and parstart is that float's
		// type.
		float maxY = getViewHeight();
		page.getLines().clear();
		int lines = 0;
		float sum = 0;
		float max = 0;
		byte parstart = 0;
		DIV previousDiv = null;

		while (true) {
			// 初始化排版之前带入的style上下文
			layoutState.reset();
			final ElementList paragraphElements = end.getParagraph();
			final int elementCount = end.getElementIndex();
			StyleNode tempStyle = layoutState.getCurrentStyle();
			// 遍历本段所有元素，实例化本段所有style
			for (int i = 0; i < elementCount; i++) {
				ContentElement element = paragraphElements.get(i);
				// A style close pops one node and closes the most recent unclosed run. The search
				// goes from the last run backward, following each next chain to its tail.
				if (element == ContentElement.STYLE_CLOSE) {// 遍历同时，把node的style也实例化出来
					// 收栈
					tempStyle = tempStyle.parent;
					for (int j = page.styleRuns.size() - 1; j >= 0; j--) {
						StyleRun run = page.styleRuns.get(j);
						while (run.next != null) {
							run = run.next;
						}
						if (!run.isClosed()) {
							run.close();
							run.end.setParagraph(paragraphElements);
							run.end.moveTo(i, 0);
							break;
						}
					}
				} else if ((element instanceof StyleTagElement)
						&& (((StyleTagElement) element).tag instanceof BlockTag)) {
					// A block tag opens a run starting at this element. Its style node gets left
					// and right bounds from the paint context margins narrowed by the style's own
					// margins.
					StyleRun run = new StyleRun();
					run.start.setParagraph(paragraphElements);
					run.start.moveTo(i, 0);
					StyleTag style = ((StyleTagElement) element).tag;
					tempStyle = new BlockStyleNode(tempStyle, style);
					((BlockStyleNode) tempStyle).initialize(getStyleContext());
					tempStyle
							.setLeftBound((float) (layoutState.getPaintContext().getLeftMargin() + tempStyle
									.getLeftMargin(getStyleContext())));
					tempStyle.setRightBound(layoutState.getPaintContext().getWidth()
							- layoutState.getPaintContext().getRightMargin()
							- tempStyle.getRightMargin(getStyleContext()));
					run.style = tempStyle;
					run.tag = style;
					// Places the run in page.styleRuns by tag depth, scanning from the end. For
					// equal depth, an open tail takes over the new style, while a closed tail gets
					// the run chained as its next sibling and, where possible, an open run one
					// slot earlier as its outer. For a shallower run, the new run is inserted
					// after it and points to it as outer when it is still open.
					boolean b = true;
					int z = page.styleRuns.size();
					if (z != 0) {
						for (--z; z >= 0; z--) {
							StyleRun previousRun = page.styleRuns.get(z);
							if (style.depth == previousRun.getTag().depth) {
								while (previousRun.next != null) {
									previousRun = previousRun.next;
								}
								if (!previousRun.isClosed()) {
									previousRun.style = tempStyle;
									previousRun.tag = style;
								} else {
									StyleRun nextRun = previousRun.outer;
									previousRun.next = run;
									run.previous = previousRun;
									if ((nextRun != null) && (z > 0)) {
										previousRun = page.styleRuns.get(z - 1);
										while (previousRun.next != null) {
											previousRun = previousRun.next;
										}
										if ((previousRun != null)
												&& (!previousRun.isClosed())) {
											run.outer = previousRun;
										}
									}
								}
								b = false;
								break;
							} else if (style.depth > previousRun.getTag().depth) {
								while (previousRun.next != null) {
									previousRun = previousRun.next;
								}
								if ((previousRun != null)
										&& (!previousRun.isClosed())) {
									run.outer = previousRun;
								}
								page.styleRuns.add(z + 1, run);
								b = false;
								break;
							}
						}

						if ((b) && (z >= 0)) {
							page.styleRuns.add(z, run);
						}
					} else {
						page.styleRuns.add(run);
					}
				} else if (element instanceof ControlElement) {// 遍历同时，把node的style也实例化出来
					ControlElement sElement = (ControlElement) element;
					if (sElement.isStart) {
						StyleEntry sNode = StyleCollection.getInstance().getEntry(
								sElement.kind);
						sNode.definition.inherit(StyleCollection.getInstance().getBaseStyle().baseOption
								.getValue());
						if (sNode != null) {
							ElementStyle style = null;
							if (sElement instanceof StyledControlElement)
								style = ((StyledControlElement) sElement).style;
							tempStyle = new DecoratedStyleNode(tempStyle,
									sNode, style);
						}
					} else {
						tempStyle = tempStyle.parent;
					}
				}

			}
			// layoutState applies the same prefix, so its current style matches the chain rebuilt
			// above.
			layoutState.applyStyles(paragraphElements, 0,
					elementCount);

			// Keeps the float type of the last floating block tag in the prefix, so a line that
			// resumes inside a float stays in float mode.
			for (int i = 0; i < elementCount; i++) {

				if ((paragraphElements.get(i) instanceof StyleTagElement)
						&& (((StyleTagElement) paragraphElements.get(i)).tag instanceof BlockTag)) {
					StyleTag element = ((StyleTagElement) paragraphElements
							.get(i)).tag;
					if ((element.getFloatType() != 0)
							&& (element.getFloatType() != currentStyleId)) {
						currentStyleId = element.getFloatType();
					}
				}

			}
			layoutState.applyParagraphStyle();
			// An empty placeholder line at the cursor; its endIndex and endCharIndex seed the
			// first layoutSegment call.
			DIV line = new DIV(paragraphElements, elementCount,
					end.getCharIndex(), layoutState.getCurrentStyle());
			final int lastIndex = line.paragraphEnd;
			while (true) {//最内while循环
				fill: {
					// Lays out lines until one ends at the paragraph limit. isTextAlign is true
					// only for the line that begins the paragraph.
					if (line.endIndex != lastIndex) {
						final boolean isTextAlign = ((line.endIndex == 0)
								&& (line.endCharIndex == 0));
						line = layoutSegment(page, paragraphElements, line.endIndex,
								line.endCharIndex, lastIndex, previousDiv, true,
								max);
						// Float lines do not use vertical space for themselves. Their height
						// builds up in sum while later lines flow beside them.
						if (line.floatType != 0) {
							// A float line with no text ends the float mode.
							if ((currentStyleId != 0)
									&& (!line.hasText)) {
								currentStyleId = 0;
								lineOffset = 0.0F;
							}
							float maxLeft = line.floatWidth;
							for (int j = page.getLines().size() - 1; j >= 0; j--) {
								DIV prevLine = page.getLines().get(j);
								if (prevLine.hasContent) {
									if (prevLine.floatType == 0) {
										break;
									}
									if (maxLeft > prevLine.floatWidth) {
										prevLine.floatWidth = maxLeft;
									} else {
										maxLeft = prevLine.floatWidth;
										line.floatWidth = prevLine.floatWidth;
									}
								}
							}
							max = maxLeft;
							parstart = line.floatType;
							sum += line.height + line.spaceAfter;
							// A float wider than 80% of the page leaves no room beside it.
							// Example: a float 500 wide on a page 600 wide is 0.83 of it, so its
							// height is taken from maxY now and the float tracking is reset.
							if (layoutState.metrics.getPageWidth() > 0
									&& max / layoutState.metrics.getPageWidth() > 0.8) {
								columnFull = true;
								maxY -= sum;
							}
							if (columnFull) {
								sum = 0.0F;
								max = 0.0F;
							}
							// The floats no longer fit in the remaining height, so layout of this
							// page stops.
							if (maxY - sum < 0.0F) {
								columnFull = false;
								break fill;
							}
						} else {
							if (columnFull) {
								columnFull = false;
							}
							maxY -= line.height;
							// The line flows beside an active float, so placeLine shifts it by the
							// float width.
							if (sum > 0.0F) {
								line.parentFloatType = parstart;
							}
							if (line.endsFloat()) {
								float height = line.height;
								sum -= (line.hasText ? line.spaceAfter : 0.0F) + height;
							}
							// Clear type 3, or a clear type equal to the active float's type,
							// moves the line below the float. The float height still pending is
							// charged to maxY and the float state is reset.
							if ((line.clearType != 0)
									&& ((line.clearType == 3) || (line.clearType == parstart))) {
								maxY = sum > 0.0F ? maxY - sum : maxY;
								max = 0.0F;
								line.parentFloatType = 0;
								sum = 0.0F;
							}
							// Once the lines beside a float have used up its height, the float
							// tracking is cleared.
							if (sum <= 0.0F) {
								sum = 0.0F;
								max = 0.0F;
								parstart = 0;
							}
						}
						// At the start of a paragraph that follows a float line, layoutSegment
						// stops at a block marked space-before-skipped. Here that space is added
						// back to the nearest such block's line, both to spaceBefore and to
						// height.
						if ((previousDiv != null)
								&& (previousDiv.floatType != 0)
								&& (isTextAlign)
								&& (line.floatType == 0)) {
							StyleNode node = line.startStyle;
							while (true) {
								if (node instanceof BlockStyleNode
										&& ((BlockStyleNode) node).isSpaceBeforeSkipped()) {
									int space = node.getSpaceBefore(getStyleContext());
									line.spaceBefore += space;
									line.height = space + line.height;
									break;
								}
								StyleNode parent = node.parent;
								if ((node == parent) || (parent == null)) {
									break;
								}
								node = parent;
							}
						}
						// The line does not fit and at least one line is already on the page, so
						// it is discarded and end stays after the previous line. When no line has
						// been accepted yet, the else branch keeps it anyway, so a page always
						// gets at least one line.
						if (maxY < 0.0F && lines > 0) {
							int size = page.getLines().size();
							int realLines = size;
							for (int j = 0; j < size; j++) {
								realLines = !page.getLines().get(j).hasContent ? realLines - 1 : realLines;
							}
							if (realLines > 1) {
								float spare = line.height + maxY;
							}
							if (layoutMode == 1) {
							}
							if (0.0F > 0.0F) {
								int jj = 0;
								for (int j = 0; j < size; j++) {
									DIV realLine = page.getLines().get(j);
									if (realLine.hasContent && jj < realLines - 1) {
										realLine.topOffset = 0.0F;
										realLine.height += 0.0F;
										jj++;
									}
								}
							}
						} else {
							// An accepted non-float line also uses its spaceAfter. The line
							// records its end position in endMark.
							maxY = line.floatType == 0 ? maxY - line.spaceAfter : maxY;
							end.moveTo(line.endIndex, line.endCharIndex);
							line.endMark.set(end);
							page.getLines().add(line);
							// A line holding a full-screen image forces maxY negative, so nothing
							// more follows it on the page.
							if (line.forcesPageEnd) {
								maxY = -1.0F;
							}
							if (!(maxY < 0.0F)) {
								previousDiv = line;
								lines++;
								continue;
							}
						}
					}
				}
				// nextParagraph moves end as a side effect. When the next paragraph has content
				// and room remains, the outer loop starts laying it out; otherwise the page ends
				// here.
				if (end.isEndOfParagraph() && end.nextParagraph()
						&& !end.getParagraph().isEmpty() && maxY >= 0.0F) {
					previousDiv = line;
					break;
				}
				// Empty paragraphs are skipped so end does not rest on one.
				while ((end.getParagraph().isEmpty()) && (end.nextParagraph())) {
				}
				layoutState.reset();
				// On the last page, the final line is flagged for placement.
				if (page.isLastPage()) {
					int last = page.getLines().size();
					if (last > 0) {
						page.getLines().get(last - 1).isLastLine = true;
					}
				}
				return;
			}
		}
	}

	/**
	 * 对某段分页，分得的某页布局过程，排某页（某段）的某行（从指定的元素点开始（segmentStartElementIndex, segmentStartElementOffset）,按可能的行结束位置结束）
	 * 
	 * @param page
	 *            段落所对应的页面
	 * @param paragraphElements
	 *            段落元素容器
	 * @param segmentStartElementIndex
	 *            起始行的本段的元素下标
	 * @param segmentStartElementOffset
	 *            本段已跳过某元素的前若干字符排下一行
	 * @param segmentLastPossibleUnitIndex
	 *            本段最后一个可能的元素（一般为下一段的首个元素下标，如本段最后一行则等于本段的元素容器.count）
	 * @param prevSegment
	 *            上一行
	 * @param flag
	 *            是否为实际排版（记录样式区间）
	 * @param couple
	 *            浮动元素占用的宽度
	 * @return DIV
	 */
	private DIV layoutSegment(EpubPage page,
			ElementList paragraphElements,
			int segmentStartElementIndex, int segmentStartElementOffset,
			int segmentLastPossibleUnitIndex, DIV prevSegment, boolean flag,
			float couple) {
		// Builds one line starting at the given element and char offset. With flag true and a
		// page, it also records style runs and float changes; with a null page it only measures.
		// couple is the width taken by a float beside the line.
		final ZLPaintContext styleContext = layoutState.getPaintContext();
		DIV newSegment = new DIV(paragraphElements,
				segmentStartElementIndex, segmentStartElementOffset, layoutState.getCurrentStyle());
		// segmentFlg is 1 when the line opens its paragraph; only such lines skip leading
		// elements, get first-line indent and get space before.
		int segmentFlg = 0;
		if ((segmentStartElementIndex == 0)
				&& (segmentStartElementOffset == 0)) {
			segmentFlg = 1;
		}

		StyleNode tempStyle = layoutState.getCurrentStyle();
		// 本行是否为本页首行
		boolean isPageStart = false;
		// Detects whether the line is the first on the page. When text flows beside a float, the
		// line also counts as first if the previous segment began the page.
		if (flag) {
			isPageStart = page.getStartPosition().compareTo(newSegment.getStartMark()) == 0;
			if (couple > 0.0F && prevSegment != null && !isPageStart) {
				isPageStart = page.getStartPosition().compareTo(prevSegment.getStartMark()) == 0;
			}
		}
		boolean hashyphen = false;
		boolean isFloatClosed = false;
		boolean isCurrentTagChanged = false;
		int i;
		// At the start of a paragraph, leading style elements, spaces and some special first
		// characters are skipped. Each style element is applied so the current style is correct
		// when the first visible element is reached.
		if (segmentFlg != 0) {
			ContentElement element = paragraphElements.get(segmentStartElementIndex);
			char el;
			if (element instanceof TextElement) {
				el = ((TextElement) element).getFirstChar();
			} else {
				el = '0';
			}
			// 跳过段首的样式元素、空格及特殊字符
			for (i = segmentStartElementIndex; layoutState.isStyleElement(element)
					|| (element == ContentElement.SPACE)
					|| (element instanceof TextElement) && el == '\ue5e5' || el == '\ue5f1'
					|| el == '\u3000'; element = paragraphElements.get(i),
					el = element instanceof TextElement ? ((TextElement) element).getFirstChar() : '0') {
				if (layoutState.isStyleElement(element)) {
					boolean isStyleSign = layoutState.getCurrentStyle() instanceof BlockStyleNode;
					layoutState.applyStyleElement(element);
					if (flag && page != null) {
						// While a float is open, a close that leaves no enclosing block with the
						// same float type sets isFloatClosed, and the line ends there as a float
						// line.
						if (element == ContentElement.STYLE_CLOSE) {
							if (currentStyleId != 0) {
								StyleNode s = layoutState.getCurrentStyle();
								if (!isStyleSign) {
									s = s.parent;
								}
								while (true) {
									if (s instanceof BlockStyleNode) {
										if (((BlockStyleNode) s).getTag().getFloatType() == currentStyleId) {
											isFloatClosed = false;
											break;
										}
										isFloatClosed = true;
									} else {
										isFloatClosed = true;
									}
									StyleNode p = s.parent;
									if (s == p || p == null) {
										break;
									}
									s = p;
								}
							}
							tempStyle = tempStyle.parent;
							for (int j = page.styleRuns.size() - 1; j >= 0; j--) {
								StyleRun run = page.styleRuns.get(j);
								while (run.next != null) {
									run = run.next;
								}
								if (!run.isClosed()) {
									run.close();
									run.end.setParagraph(paragraphElements);
									run.end.moveTo(i, 0);
									break;
								}
							}
						} else if ((element instanceof StyleTagElement)
								&& (((StyleTagElement) element).tag instanceof BlockTag)) {
							// A block tag opening a different float type switches float mode, and
							// the segment is cut after this element.
							StyleTag element2 = ((StyleTagElement) element).tag;
							if ((element2.getFloatType() != 0)
									&& (element2.getFloatType() != currentStyleId)) {
								currentStyleId = element2.getFloatType();
								isCurrentTagChanged = true;
							}

							if (element2.getClearType() != 0)
								newSegment.clearType = element2.getClearType();
							StyleRun run = new StyleRun();
							run.start.setParagraph(paragraphElements);
							run.start.moveTo(i, 0);
							StyleTag style = ((StyleTagElement) element).tag;
							tempStyle = new BlockStyleNode(tempStyle, style);
							((BlockStyleNode) tempStyle).initialize(getStyleContext());
							tempStyle.setLeftBound((float) (layoutState.getPaintContext().getLeftMargin()
									+ tempStyle.getLeftMargin(getStyleContext())));
							tempStyle.setRightBound(layoutState.getPaintContext().getWidth()
									- layoutState.getPaintContext().getRightMargin()
									- tempStyle.getRightMargin(getStyleContext()));
							run.style = tempStyle;
							run.tag = style;
							boolean b = true;
							int z = page.styleRuns.size();
							if (z != 0) {
								for (--z; z >= 0; z--) {
									StyleRun previousRun = page.styleRuns.get(z);
									if (style.depth == previousRun.getTag().depth) {
										while (previousRun.next != null) { 
											previousRun = previousRun.next;
										}
										if (!previousRun.isClosed()) {
											previousRun.style = tempStyle;
											previousRun.tag = style;
										} else {
											StyleRun nextRun = previousRun.outer;
											previousRun.next = run;
											run.previous = previousRun;
											if ((nextRun != null)
													&& (z > 0)) {
												previousRun = page.styleRuns
														.get(z - 1);
												while (previousRun.next != null) {
													previousRun = previousRun.next;
												}
												if ((previousRun != null)
														&& (!previousRun
																.isClosed())) {
													run.outer = previousRun;
												}
											}
										}
										b = false;
										break;
									} else if (style.depth > previousRun
											.getTag().depth) {
										while (previousRun.next != null) {
											previousRun = previousRun.next;
										}
										if ((previousRun != null)
												&& (!previousRun.isClosed())) {
											run.outer = previousRun;
										}
										page.styleRuns.add(z + 1, run);
										b = false;
										break;
									}
								}

								if ((b) && (z >= 0)) {
									page.styleRuns.add(z, run);
								}
							} else {
								page.styleRuns.add(run);
							}
						} else if (element instanceof ControlElement) {
							ControlElement sElement = (ControlElement) element;
							if (sElement.isStart) {
								// A start control of kind 9 marks the line hasHyphen. Such a line
								// is not broken on width overflow, and its areas get style flag 1
								// in placeLine.
								if (sElement.kind == 9) {
									hashyphen = true;
								}
								StyleEntry sNode = StyleCollection.getInstance().getEntry(
										sElement.kind);
								sNode.definition.inherit(StyleCollection.getInstance().getBaseStyle().baseOption
										.getValue());
								ElementStyle style = null;
								if ((sElement instanceof StyledControlElement)) {
									style = ((StyledControlElement) sElement).style;
								}
								if (sNode != null) {
									tempStyle = new DecoratedStyleNode(
											tempStyle, sNode, style);
								}
							} else {
								tempStyle = tempStyle.parent;
							}
						}
					}
				}
				segmentStartElementOffset = 0;
				i++;
				if (i == segmentLastPossibleUnitIndex) {
					break;
				}
			}
			// The line's start is moved past the skipped prefix, and its start style becomes the
			// style in effect after the prefix.
			newSegment.startStyle = layoutState.getCurrentStyle();
			newSegment.startIndex = i;
			newSegment.startCharIndex = segmentStartElementOffset;
		} else {
			i = segmentStartElementIndex;
		}
		// The first line on a page keeps the space before of every border style ancestor, so
		// borders that continue onto the page keep their top spacing.
		if (isPageStart) {
			StyleNode node = newSegment.startStyle;
			while (true) {
				if (node instanceof BorderStyleNode) {
					newSegment.spaceBefore += node.getSpaceBefore(getStyleContext());
				}
				StyleNode parent = node.parent;
				if (node == parent || parent == null) {
					break;
				}
				node = parent;
			}
		} else if (segmentFlg != 0) {
			StyleNode node = newSegment.startStyle;
			int tagId = 0;
			while (true) {
				if (node instanceof BlockStyleNode) {
					if (((BlockStyleNode) node).isSpaceBeforeSkipped()) {
						break;
					}
					newSegment.spaceBefore += node.getSpaceBefore(getStyleContext());
					tagId = ((BlockStyleNode) node).getTagId();
				}
				StyleNode parent = node.parent;
				if (node == parent || parent == null) {
					break;
				}
				node = parent;
			}
			// Collapses adjacent vertical margins. It finds the run for the block, skips a
			// floating previous sibling, and if that sibling shares the same outer run, reduces
			// spaceBefore. Example: bottom 20 and top 12 gives -12; bottom -5 and top 10 gives 5;
			// bottom -4 and top -6 gives 10. Without a sibling it climbs to outer runs, and it
			// stops with 0 at an outer run whose tag has block type 1.
			if (newSegment.spaceBefore > 0 && page != null && tagId > 0) {
				StyleRun run = page.getRunIndex().findByTagId(tagId);
				// 相邻块的上下边距合并
				int collapse;
				while (true) {
					if (run != null) {
						StyleRun previousRun = run.previous;
						if (previousRun != null && previousRun.tag != null
								&& previousRun.tag.getFloatType() != 0) {
							previousRun = previousRun.previous;
						}
						if (previousRun != null && previousRun.outer == run.outer) {
							int bottom = previousRun.style.getMarginBottom();
							int top = run.style.getMarginTop();
							collapse = bottom < 0 ? top < 0 ? -(bottom + top) : -bottom
									: top < 0 ? -top : -Math.min(bottom, top);
							break;
						}
						StyleRun outerRun = run.outer;
						if (outerRun != run) {
							if (outerRun != null && outerRun.getTag() != null
									&& outerRun.getTag().getBlockType() == 1) {
								collapse = 0;
								break;
							}
							run = outerRun;
							continue;
						}
					}
					collapse = 0;
					break;
				}
				newSegment.spaceBefore = collapse + newSegment.spaceBefore;
			}
		}
		StyleNode fontStyle = layoutState.getCurrentStyle();
		float maxWidth;
		// Inside a float the line width comes from the float style's own width, or else from the
		// view width less the right indent; outside a float, the float width beside the line is
		// subtracted.
		if (currentStyleId != 0) {
			maxWidth = fontStyle.getWidth() > 0 ? (float) fontStyle.getWidth()
					: getViewWidth() - fontStyle.getRightIndent(getStyleContext());
		} else {
			// A clearing line starts below the float, so no float width is subtracted from it.
			if (newSegment.clearType != 0) {
				couple = 0.0F;
			}
			newSegment.floatWidth = couple;
			if (couple > 0.0F) {
				maxWidth = fontStyle.getWidth() > 0
						? fontStyle.getWidth() + fontStyle.parent.getLeftIndent(getStyleContext()) - couple
						: getViewWidth() - couple;
			} else {
				maxWidth = fontStyle.getWidth() > 0
						? fontStyle.getWidth() + fontStyle.getLeftIndent(getStyleContext()) - couple
						: getViewWidth() - fontStyle.getRightIndent(getStyleContext()) - couple;
			}
		}
		if (hashyphen) {
			newSegment.hasHyphen = true;
		}
		newSegment.leftIndent = fontStyle.getLeftIndent(getStyleContext());
		newSegment.rightIndent = fontStyle.getRightIndent(getStyleContext());
		// The first line of a paragraph outside a float gets the first-line indent added to its
		// left indent. When the line starts with an image, the image's float type starts float
		// mode, and lineOffset becomes the style or image width plus indent and float spacing.
		if (segmentFlg != 0) {
			ContentElement firstElement = paragraphElements.get(newSegment.startIndex);
			if (!(firstElement instanceof ImageElement)) {
				if (currentStyleId == 0) {
					newSegment.firstLineIndent = fontStyle.getFirstLineIndent(getStyleContext());
					newSegment.leftIndent += newSegment.firstLineIndent;
				}
			} else {
				currentStyleId = ((ImageElement) firstElement).getFloatType();
				newSegment.floatType = currentStyleId;
				if (currentStyleId != 0) {
					if (newSegment.floatType == 1) {
						lineOffset = (fontStyle.getWidth() > 0 ? fontStyle.getWidth() + newSegment.leftIndent
								: layoutState.getElementWidth(firstElement, 0) + newSegment.leftIndent)
								+ fontStyle.getLeftFloatSpacing();
					} else {
						lineOffset = (fontStyle.getWidth() > 0 ? fontStyle.getWidth() + newSegment.rightIndent
								: layoutState.getElementWidth(firstElement, 0) + newSegment.rightIndent)
								+ fontStyle.getRightFloatSpacing();
					}
					newSegment.floatWidth = lineOffset;
				}
			}
		}
		// Keeps some room for content. Example: maxWidth 100 with leftIndent 90 clamps the indent
		// to 75.
		if (newSegment.leftIndent > maxWidth - 20.0F) {
			newSegment.leftIndent = (int) maxWidth * 3 / 4;
		}
		// maxY here holds the running x position of the line; it starts at the left indent and
		// grows by each element's width.
		newSegment.width = newSegment.leftIndent;
		if (newSegment.startIndex != segmentLastPossibleUnitIndex) {
			float maxY = newSegment.width;
			float maxHeight = newSegment.height;
			float maxDescent = newSegment.descent;
			float maxAscent = newSegment.ascent;
			boolean isFirstSegment = false;
			boolean is_newsegmentFlag = false;
			int spaces = 0;
			boolean hasContent = false;
			float lineIndent = 0.0F;
			// Adds elements one at a time. maxHeight, maxAscent and maxDescent carry the running
			// maxima from the previous element, so each element's height, ascent and descent
			// become the line's maxima so far.
			while (true) {
				ContentElement element = paragraphElements.get(i);
				float length = layoutState.getElementWidth(element, segmentStartElementOffset);
				maxY += length;
				float elementHeight = layoutState.getElementHeight(element);
				float ascent;
				if (element instanceof TextElement) {
					// For text the ascent is element height minus baseline; other elements keep
					// the previous maximum.
					ascent = elementHeight - layoutState.getElementBaseline(element);
					if (!(maxAscent < ascent)) {
						ascent = maxAscent;
					}
				} else {
					ascent = maxAscent;
				}
				if (maxHeight < elementHeight) {
					// A full-screen image takes the whole page width, ends the page after this
					// line and flags the page as full-screen.
					if (element instanceof ImageElement && ((ImageElement) element).fullScreen) {
						newSegment.hasContent = true;
						newSegment.width = layoutState.metrics.getPageWidth();
						if (newSegment.height < maxHeight) {
							newSegment.height = maxHeight;
						}
						if (newSegment.descent < maxDescent) {
							newSegment.descent = maxDescent;
						}
						newSegment.forcesPageEnd = true;
						layoutContext.setFullScreen(true);
					}
					if (element instanceof ImageElement) {
					}
				} else {
					elementHeight = maxHeight;
				}
				float descent = layoutState.getElementDescent(element);
				if (!(maxDescent < descent)) {
					descent = maxDescent;
				}
				// Only the first space after text or an image adds a space width and is counted,
				// so a run of spaces counts once; spaceCount later sets the justification gaps.
				if (element == ContentElement.SPACE) {
					if (isFirstSegment) {
						spaces++;
						lineIndent = styleContext.getSpaceWidth();
						maxY += lineIndent;
						isFirstSegment = false;
					}
				} else if (element instanceof TextElement) {
					newSegment.hasText = true;
					hasContent = true;
					isFirstSegment = true;
				} else if (layoutState.isStyleElement(element)) {
					boolean isStyleSign = layoutState.getCurrentStyle() instanceof BlockStyleNode;
					layoutState.applyStyleElement(element);
					if (flag && page != null) {
						if (element == ContentElement.STYLE_CLOSE) {
							if (currentStyleId != 0) {
								StyleNode fontStyle2 = layoutState.getCurrentStyle();
								if (!isStyleSign) {
									fontStyle2 = fontStyle2.parent;
								}
								while (true) {
									if (fontStyle2 instanceof BlockStyleNode) {
										if (((BlockStyleNode) fontStyle2).getTag().getFloatType() == currentStyleId) {
											isFloatClosed = false;
											break;
										}
										isFloatClosed = true;
									} else {
										isFloatClosed = true;
									}
									StyleNode p = fontStyle2.parent;
									if (fontStyle2 == p || p == null) {
										break;
									}
									fontStyle2 = p;
								}
							}
							tempStyle = tempStyle.parent;
							for (int j = page.styleRuns.size() - 1; j >= 0; j--) {
								StyleRun run = page.styleRuns.get(j);
								while (run.next != null) {
									run = run.next;
								}
								if (!run.isClosed()) {
									run.close();
									run.end.setParagraph(paragraphElements);
									run.end.moveTo(i, 0);
									break;
								}
							}
						} else if ((element instanceof StyleTagElement)
								&& (((StyleTagElement) element).tag instanceof BlockTag)) {
							if (tempStyle instanceof BlockStyleNode) {
								StyleTag style = ((BlockStyleNode) tempStyle)
										.getTag();
								if ((style.getFloatType() != 0)
										&& (style.getFloatType() != currentStyleId)) {
									currentStyleId = style.getFloatType();
									isCurrentTagChanged = true;
								}
							}
							StyleRun run = new StyleRun();
							run.start.setParagraph(paragraphElements);
							run.start.moveTo(i, 0);
							StyleTag style = ((StyleTagElement) element).tag;
							tempStyle = new BlockStyleNode(
									tempStyle, style);
							((BlockStyleNode) tempStyle).initialize(getStyleContext());
							run.style = tempStyle;
							run.tag = style;
							boolean b = true;
							int z = page.styleRuns.size();
							if (z != 0) {
								for (--z; z >= 0; z--) {
									StyleRun previousRun = page.styleRuns.get(z);
									if (style.depth == previousRun.getTag().depth) {
										while (previousRun.next != null) {
											previousRun = previousRun.next;
										}
										if (previousRun.isClosed()) {
											StyleRun nextRun = previousRun.outer;
											previousRun.next = run;
											run.previous = previousRun;
											if ((nextRun != null)
													&& (z > 0)) {
												previousRun = page.styleRuns
														.get(z - 1);
												while (previousRun.next != null) {
													previousRun = previousRun.next;
												}
												if ((previousRun != null)
														&& (!previousRun
																.isClosed())) {
													run.outer = previousRun;
												}
											}
										}
										b = false;
										break;
									} else if (style.depth > previousRun.getTag().depth) {
										while (previousRun.next != null) {
											previousRun = previousRun.next;
										}
										if ((previousRun != null)
												&& (!previousRun.isClosed())) {
											run.outer = previousRun;
										}
										page.styleRuns.add(z + 1, run);
										b = false;
										break;
									}
								}

								if ((b) && (z >= 0)) {
									page.styleRuns.add(z, run);
								}
							} else {
								page.styleRuns.add(run);
							}
						} else if (element instanceof ControlElement) {
							ControlElement sElement = (ControlElement) element;
							if (sElement.isStart) {
								StyleEntry sNode = StyleCollection.getInstance().getEntry(sElement
										.kind);
								sNode.definition.inherit(StyleCollection.getInstance().getBaseStyle().baseOption
										.getValue());
								ElementStyle style = null;
								if ((sElement instanceof StyledControlElement))
									style = ((StyledControlElement) sElement).style;
								if (sNode != null) {
									tempStyle = new DecoratedStyleNode(
											tempStyle, sNode, style);
								}
							} else {
								tempStyle = tempStyle.parent;
							}
						}
					}
					// Style elements are counted so placeLine can exclude them from the
					// justification gaps.
					newSegment.controlCount++;
				} else if (element instanceof ImageElement) {
					isFirstSegment = true;
					hasContent = true;
					ImageElement nElement = (ImageElement) element;
					// An image touching both edges resets the running width, since it does not
					// share the row.
					if ((nElement.isLeftEdge()) && (nElement.isRightEdge())) {
						maxY = 0.0F;
						hasContent = true;
						isFirstSegment = true;
					}
				}
				// Float and style changes met while skipping the prefix do not end the line; the
				// style at the first element is saved for the float width formulas.
				if (newSegment.startIndex == i) {
					isCurrentTagChanged = false;
					currentStyle = layoutState.getCurrentStyle();
				}

				// A new float type starts its own segment, so the line ends right after the
				// element that opened it.
				if (isCurrentTagChanged) {
					newSegment.endIndex = (i + 1);
					fontStyle = layoutState.getCurrentStyle();
					currentStyle = layoutState.getCurrentStyle();
					break;
				}
				// The float just closed, so this segment becomes the float's last line. For type 1
				// it reserves the style width plus left indent, or the line width, plus left float
				// spacing. Example: width 0, line width 150, spacing 10 gives 160. Other types
				// measure from the right indent, and the float state is then cleared.
				if (isFloatClosed) {
					newSegment.endIndex = (i + 1);
					fontStyle = layoutState.getCurrentStyle();
					newSegment.floatType = currentStyleId;
					if (newSegment.floatType == 1) {
						lineOffset = (currentStyle.getWidth() > 0 ? currentStyle.getWidth()
								+ newSegment.leftIndent : newSegment.width)
								+ currentStyle.getLeftFloatSpacing();
					} else {
						lineOffset = (currentStyle.getWidth() > 0 ? currentStyle.getWidth()
								+ newSegment.rightIndent
								: newSegment.width - newSegment.leftIndent
										+ newSegment.rightIndent)
								+ currentStyle.getRightFloatSpacing();
					}
					newSegment.floatWidth = lineOffset;
					newSegment.isJustified = false;
					currentStyleId = 0;
					lineOffset = 0.0F;
					currentStyle = null;
					break;
				}

				lineBreak: {
					ContentElement nextElement;
					// The line overflows. It is broken only when an earlier break point was
					// recorded (endIndex moved) and the line is neither page-ending nor
					// hyphenated.
					if (maxY > maxWidth
							&& (newSegment.endIndex != segmentStartElementIndex)
							&& (!newSegment.forcesPageEnd) && (!newSegment.hasHyphen)) {

						newSegment.floatType = currentStyleId;
						if (newSegment.floatType != 0) {
							if (newSegment.floatType == 1) {
								lineOffset = newSegment.width
										+ currentStyle.getLeftFloatSpacing();
							} else {
								lineOffset = newSegment.width - newSegment.leftIndent
										+ newSegment.rightIndent
										+ currentStyle.getRightFloatSpacing();
							}
							newSegment.floatWidth = lineOffset;
							newSegment.isJustified = false;
						}

						// Marks a line broken by width, unless the style fixes a width or the line
						// starts with an image.
						if ((layoutState.getCurrentStyle().getWidth() <= 0)
								&& !(paragraphElements
										.get(newSegment.startIndex) instanceof ImageElement)) {
							newSegment.wrapped = true;
						}

						if (element instanceof TextElement) {
							char pr = ((TextElement) element)
									.getFirstChar();
							boolean foundBreak;
							// Overflowing on a printable ASCII character means the line is inside
							// a word. The scan walks back to the last non-text element or
							// non-ASCII character and breaks after it, taking the walked elements'
							// widths off. If it reaches the segment start, the whole line is one
							// word and the width is restored.
							if (pr > ' ' && pr < '\u007f') {
								float tempMax = newSegment.width;
								int j = i - 1;
								ContentElement prevElement = null;
								while (true) {
									if (j <= segmentStartElementIndex) {
										foundBreak = false;
										break;
									}
									prevElement = paragraphElements.get(j);
									if (!(prevElement instanceof TextElement)) {
										i = j + 1;
										newSegment.endIndex = i;
										foundBreak = true; //断点处换行
										break;
									}
									pr = ((TextElement) prevElement)
											.getFirstChar();
									if ((pr <= ' ') || (pr >= '\u007f')) {
										i = j + 1;
										newSegment.endIndex = i;
										foundBreak = true; //断点处换行
										break;
									}
									newSegment.width -= layoutState.getElementWidth(prevElement,
											segmentStartElementOffset);
									maxY = newSegment.width;
									j--;
								}
								if (!foundBreak) {// 一行全为字母数字特殊字符
									newSegment.width = tempMax;
									maxY = newSegment.width;
								} else if (prevElement == ContentElement.SPACE) {// 该元素为空格
									newSegment.isJustified = false;
								}
							} else {
								foundBreak = false;
							}
							if (foundBreak) {
								element = paragraphElements.get(i);
								maxY += layoutState.getElementWidth(element, segmentStartElementOffset);
								if (element instanceof TextElement) {
									pr = ((TextElement) element).getFirstChar();
								} else {
									pr = '\uffff';
								}
							}

							// A character that CharUtils forbids at a line start is kept on this
							// line and squeezed. The line gives back a quarter or half of its
							// width, according to CharUtils.
							if (CharUtils.isLineStartForbidden(pr) && maxY > maxWidth) {
								((TextElement) element)
										.setSqueezed(true);
								newSegment.hasSqueezedChar = true;
								float width = layoutState.getElementWidth(element,
										segmentStartElementOffset);
								float cutOff;
								if (CharUtils.isQuarterSqueezable(pr)) {
									cutOff = width / 4.0F;
								} else if (CharUtils.isHalfSqueezable(pr)) {
									cutOff = width / 2.0F;
								} else {
									cutOff = 0.0F;
								}
								i++;
								boolean flagNewSegmentEnd = i == segmentLastPossibleUnitIndex;
								if (!flagNewSegmentEnd) {
									nextElement = paragraphElements.get(i);
									// 非文字，如新段落
									flagNewSegmentEnd = !((nextElement instanceof TextElement)
											&& !(element instanceof TextElement)
											|| (nextElement instanceof ImageElement) && ((ImageElement) nextElement).isBlock);
								} else {
									nextElement = element;
								}
								boolean findSafePoint = false;
								if (flagNewSegmentEnd) {
									newSegment.hasContent = hasContent;
									// 为左右引号时，或者单个文字宽度超过1/2时执行换行
									if (element != nextElement
											&& (nextElement instanceof TextElement)
											&& (CharUtils.isLineStartForbidden(((TextElement) nextElement).getFirstChar())
													|| maxY - maxWidth > length / 2.0F)) {
										int preIndex = i - 1;
										((TextElement) element)
												.setSqueezed(false);
										boolean isReleaseCurrentLine = false;
										while (true) {
											preIndex--;
											ContentElement ae = paragraphElements
													.get(preIndex);
											if (ae instanceof TextElement) {
												((TextElement) ae)
														.setSqueezed(false);
											}
											length += layoutState
													.getElementWidth(ae, 0);
											if (!(ae instanceof TextElement)
													|| !CharUtils.isLineStartForbidden(((TextElement) ae)
															.getFirstChar())) {
												if (!layoutState
														.isStyleElement(ae)) {
													char prev2;
													if (!(ae instanceof TextElement)
															|| (prev2 = ((TextElement) ae)
																	.getFirstChar()) <= ' ' || prev2 >= '\u007f') {
														if (isReleaseCurrentLine
																&& ae == ContentElement.SPACE) {
															newSegment.isJustified = false;
														}
														findSafePoint = true;
														cutOff = length;
														i = preIndex;
														break;
													}
													isReleaseCurrentLine = true;
												} else {
													newSegment.controlCount--;
												}
											}
											if (preIndex <= segmentStartElementIndex + 5) {
												findSafePoint = false;
												break;
											}
										}
										if (!findSafePoint) {// 未找到合适断点
											int lastIndex = i - 1;
											break;
										}
									}
									// Makes the squeeze or release final: the width drops by
									// cutOff and the line ends at i.
									newSegment.width = maxY - cutOff;
									maxY = newSegment.width;
									if (newSegment.height < elementHeight) {
										newSegment.height = elementHeight;
									}
									if (newSegment.descent < descent) {
										newSegment.descent = descent;
									}
									if (newSegment.ascent < ascent) {
										newSegment.ascent = ascent;
									}
									newSegment.endIndex = i;
									newSegment.endCharIndex = 0;
									newSegment.spaceCount = spaces;
									fontStyle = layoutState.getCurrentStyle();
									is_newsegmentFlag = !isFirstSegment && spaces > 0;
								}
								if (!findSafePoint) {
									break lineBreak;
								}
							} else {
								nextElement = element;
							}
						} else {
							nextElement = element;
						}

						// 行尾不能出现的字符移到下一行
						if (i > segmentStartElementIndex) {	
							ContentElement ae = paragraphElements.get(i - 1);
							boolean isScanPrevTextElement = false;

							if ((layoutState.isStyleElement(ae)) && (i - 1 > segmentStartElementIndex)) {
								ae = paragraphElements.get(i - 2);
								isScanPrevTextElement = true;
							}
							if ((ae instanceof TextElement)) {
								char pre = ((TextElement) ae)
										.getFirstChar();
								while (CharUtils
										.isLineEndForbidden(pre)) {
									if (isScanPrevTextElement) {
										newSegment.controlCount--;
										i--;
										isScanPrevTextElement = false;
									}
									i--;
									newSegment.width -= layoutState
											.getElementWidth(ae, 0);
									newSegment.endIndex = (i);
									if (i <= segmentStartElementIndex)
										break;
									ae = paragraphElements.get(i - 1);
									if (!(ae instanceof TextElement))
										break;
									pre = ((TextElement) ae)
											.getFirstChar();
								}
							}
						}

						// The line is complete unless the next element is a style element, which
						// is let onto the line before the loop continues.
						if (!layoutState.isStyleElement(nextElement)) {
							break;
						}
					} else {
						nextElement = element;
					}

					i++;
					// Records the position after this element as the line's provisional end. This
					// is skipped when the next element is text following a non-text element, or is
					// a block image. On a later overflow, the line keeps this recorded end, width
					// and maxima.
					boolean lineEnds = i == segmentLastPossibleUnitIndex;
					if (!lineEnds) {
						ContentElement ae = paragraphElements.get(i);
						lineEnds = !((ae instanceof TextElement) && !(nextElement instanceof TextElement)
								|| (ae instanceof ImageElement) && ((ImageElement) ae).isBlock);
					}
					if (lineEnds) {
						// The recorded end also fixes the float width, using the same formulas as
						// when a float closes.
						newSegment.floatType = currentStyleId;
						if (newSegment.floatType != 0) {
							if (newSegment.floatType == 1) {
								lineOffset = (currentStyle
										.getWidth() > 0 ? currentStyle
										.getWidth()
										+ newSegment.leftIndent
										: newSegment.width)
										+ currentStyle.getLeftFloatSpacing();
							} else {
								lineOffset = (currentStyle
										.getWidth() > 0 ? currentStyle
										.getWidth()
										+ newSegment.rightIndent
										: newSegment.width - newSegment.leftIndent
												+ newSegment.rightIndent)
										+ currentStyle.getRightFloatSpacing();
							}
							newSegment.floatWidth = lineOffset;
							newSegment.isJustified = false;
						}
						newSegment.hasContent = hasContent;
						newSegment.width = maxY;
						if (newSegment.height < elementHeight) {
							newSegment.height = elementHeight;
						}
						if (newSegment.descent < descent) {
							newSegment.descent = descent;
						}
						if (newSegment.ascent < ascent) {
							newSegment.ascent = ascent;
						}
						newSegment.endIndex = i;
						newSegment.endCharIndex = 0;
						newSegment.spaceCount = spaces;
						fontStyle = layoutState.getCurrentStyle();
						is_newsegmentFlag = !isFirstSegment && spaces > 0;
					}
				}

				if (i == segmentLastPossibleUnitIndex)
					break;
				// Only the first element starts at a char offset; all later ones are measured
				// whole.
				segmentStartElementOffset = 0;
				maxAscent = ascent;
				maxDescent = descent;
				maxHeight = elementHeight;
			}

			// The line ended just after a space, so that trailing space's width and count are
			// removed.
			if (is_newsegmentFlag) {
				newSegment.width -= lineIndent;
				newSegment.spaceCount--;
			}
			// The style state is restored to that of the recorded end, so the next line resumes
			// with it.
			layoutState.setCurrentStyle(fontStyle);
			// Space before is part of the line height, capped at the view height.
			if (segmentFlg != 0 || isPageStart) {
				newSegment.height += newSegment.spaceBefore;
				newSegment.height = Math.min(newSegment.height,
						getViewHeight());
			}

			// The last line of a paragraph gets the space after of its nearest block and of every
			// closed outer run. When none of them has flag 6, an extra 0.3 of the string height is
			// added (a height of 40 adds 12).
			if (newSegment.isParagraphEnd()) {
				boolean isMarkStasHasLineSpace = false;
				if (page != null) {
					StyleNode tempStyle2 = newSegment.startStyle;
					do {
						if (tempStyle2 instanceof BlockStyleNode)
							break;
						StyleNode ls = tempStyle2.parent;
						if (tempStyle2 == ls) {
							break;
						}
						if (ls == null) {
							break;
						}
						tempStyle2 = ls;
					} while (true);

					int tagId = 0;
					if (tempStyle2 instanceof BlockStyleNode) {
						tagId = ((BlockStyleNode) tempStyle2).getTagId();
					}

					if (tagId != 0) {
						StyleRun bufferRun = page.getRunIndex().findByTagId(tagId);
						if (bufferRun != null && bufferRun.isClosed()) {
							newSegment.spaceAfter = bufferRun.style.getSpaceAfter(
									layoutState.getTextStyleContext());
							if (bufferRun.style.hasFlag(6))
								isMarkStasHasLineSpace = true;
						}

						while ((bufferRun != null) && (bufferRun.outer != null)
								&& (bufferRun.outer.isClosed())) {
							newSegment.spaceAfter += (float) bufferRun.outer.style.getSpaceAfter(getStyleContext());
							if (bufferRun.outer.style.hasFlag(6))
								isMarkStasHasLineSpace = true;
							if (bufferRun == bufferRun.outer) {
								break;
							} else
								bufferRun = bufferRun.outer;
						}

					}
				}
				if (!isMarkStasHasLineSpace) {
					newSegment.spaceAfter += layoutState.getPaintContext().getStringHeight()
							* 0.3F;
				}
			}
			return newSegment;
		}
		// No element remained, so the line is empty. A contentless empty line also clears float
		// mode, so that mode does not spill into later lines.
		newSegment.endIndex = newSegment.startIndex;
		newSegment.endCharIndex = newSegment.startCharIndex;
		if (!newSegment.hasContent) {
			newSegment.floatType = 0;
			currentStyleId = 0;
			lineOffset = 0.0F;
		}
		return newSegment;
	}

	/**
	 * 功能描述：对一行内的各元素进行XY坐标定位
	 * 
	 * @param page
	 *            本行所在的页面
	 * @param area
	 *            本行
	 * @param y
	 *            本行Y轴上的起始位置
	 * @param elements
	 *            本行元素
	 */
	private void placeLine(EpubPage page, final DIV area,
			float y, final List<ElementArea> elements) {
		// 取出本行底部
		final float lowerY = y + area.height;
		// Positions each element of one line. lowerY is the bottom of the line; x starts from the
		// margin and indent and is shifted by alignment, float placement and justification gaps.
		final ElementList paragraphElements = area.paragraph;
		layoutState.setCurrentStyle(area.startStyle);
		int typesettingSegments = area.spaceCount;
		float spaceElementWidth = 0;
		boolean isAlignJustifLinkCue = area.isParagraphEnd();
		boolean changFlg = true;

		// 根据textAlign获取起始坐标Y轴的X坐标
		float startAxisX = layoutState.metrics.getLeftMargin() + area.leftIndent;
		// A line beside a left float starts after the float width plus the current style's left
		// border, padding and outset. It drops the left indent but keeps the first-line indent.
		if (area.parentFloatType == 1) {
			startAxisX = startAxisX - area.leftIndent + area.firstLineIndent + area.floatWidth
					+ layoutState.getCurrentStyle().getBorderLeft()
					+ layoutState.getCurrentStyle().getPaddingLeft()
					+ layoutState.getCurrentStyle().getLeftOutset();
		}
		float endAxisX = getViewWidth();
		RectF floatRect = new RectF();
		floatRect.left = startAxisX;
		// Beside any float, the usable right end shrinks by the float width.
		if (area.parentFloatType != 0) {
			endAxisX -= area.floatWidth;
		}
		float axisX;
		switch (layoutState.getCurrentStyle().getAlignment()) {
		case 0:
		case 1:
			floatRect.right = endAxisX
					- layoutState.getCurrentStyle().getRightIndent(getStyleContext());
			axisX = startAxisX;
			break;
		// Alignment 2 pushes the line's width against the right end; alignment 3 splits the free
		// space in two.
		case 2:
			axisX = endAxisX
					- layoutState.getCurrentStyle().getRightIndent(getStyleContext()) - area.width + startAxisX;
			floatRect.right = axisX;
			break;
		case 3:
			axisX = (endAxisX
					- layoutState.getCurrentStyle().getRightIndent(getStyleContext()) - area.width) / 2.0F + startAxisX;
			floatRect.right = endAxisX
					- layoutState.getCurrentStyle().getRightIndent(getStyleContext());
			break;
		// Alignment 4 spreads the free space as gaps, except on the last line of a paragraph or on
		// a line ending at BREAK. A line wider than the right end always gets it, so the gap is
		// then negative.
		case 4:
			if (!isAlignJustifLinkCue
					&& paragraphElements.get(area.endIndex) != ContentElement.BREAK
					|| area.width > endAxisX) {
				spaceElementWidth = endAxisX
						- layoutState.getCurrentStyle().getRightIndent(getStyleContext()) - area.width;
			}
			axisX = startAxisX;
			break;
		default:
			axisX = startAxisX;
			break;
		}

		// Float lines are positioned inside their reserved box: type 1 measures from the left,
		// type 2 from the right end less the float width.
		if (area.floatType == 1) {
			switch (layoutState.getCurrentStyle().getAlignment()) {
			case 2:
				axisX = startAxisX - area.leftIndent + area.floatWidth
						- layoutState.getCurrentStyle().getLeftFloatSpacing()
						- (area.width - area.leftIndent);
				break;
			case 3:
				axisX = startAxisX - area.leftIndent + area.floatWidth
						- (area.floatWidth - area.leftIndent - (area.width - area.leftIndent)) / 2.0F
						- (area.width - area.leftIndent);
				break;
			default:
				axisX = startAxisX;
				break;
			}
		} else if (area.floatType == 2) {
			switch (layoutState.getCurrentStyle().getAlignment()) {
			case 2:
				axisX = startAxisX - area.leftIndent + endAxisX
						- area.rightIndent - (area.width - area.leftIndent);
				break;
			case 3:
				axisX = startAxisX - area.leftIndent + endAxisX
						- area.floatWidth + (area.floatWidth - area.rightIndent - (area.width - area.leftIndent)) / 2.0F;
				break;
			default:
				axisX = startAxisX - area.leftIndent + endAxisX
						- area.floatWidth + layoutState.getCurrentStyle().getRightFloatSpacing();
				break;
			}
		}
		final ElementList line = area.paragraph;
		final int paragraphRef = line.paragraphIndex;
		final int segEnd = area.endIndex;
		// The gaps between elements exclude style elements. Example: 6 elements with 1 control
		// give 4 gaps, so 20 px of free space adds 5 px after each.
		int spaceCounter = segEnd - area.startIndex - 1 - area.controlCount;
		float spacing;
		if ((spaceCounter > 0) && (area.isJustified)) {
			spacing = spaceElementWidth / spaceCounter;
		} else {
			spacing = 0.0F;
		}

		ElementArea endPoint = null;
		boolean hasCharBeforeFlag = false;

		// Only the first element starts at the line's char offset; the rest are placed whole.
		for (int i = area.startIndex, offset = area.startCharIndex; i != segEnd; i++, offset = 0) {
			final ContentElement element = line.get(i);			
			// Right edges are capped at the view width plus the left margin.
			float maxSegmentWidth = getViewWidth()
					+ layoutState.metrics.getLeftMargin();
			
			float textWidth = layoutState.getElementWidth(element,
					offset);
			if (element == ContentElement.SPACE) {
				// A space after content creates a pending area. It is added only when more text or
				// an image follows, so trailing spaces get no area, and only spaceCount spaces are
				// used.
				if (hasCharBeforeFlag && typesettingSegments > 0) {
					float space = layoutState.metrics.getSpaceWidth();
					float endAxisXTemp;
					if ((axisX + space + textWidth - 1.0F) >= maxSegmentWidth) {
						endAxisXTemp = maxSegmentWidth;
					} else {
						endAxisXTemp = axisX + space + textWidth
								- 1.0F;
					}
					ElementMark markStart = new ElementMark();
					markStart.setPosition(PositionUtils.encode(paragraphRef, i, 0));
					endPoint = new ElementArea(
							markStart, 0, false, false, layoutState.getCurrentStyle(),
							element, axisX, endAxisXTemp, lowerY - area.height + area.spaceBefore,
							lowerY, PositionUtils.encode(
									paragraphRef, i, 0));
					endPoint.setType(1);
					axisX += space;
					typesettingSegments--;
					hasCharBeforeFlag = false;
				}
			} else if (!(element instanceof TextElement) && !(element instanceof ImageElement)) {
				// Style elements change the current style. Border styles are registered with the
				// page, and the next area is flagged as starting a new style.
				if (layoutState.isStyleElement(element)) {
					layoutState.applyStyleElement(element);				
					if (element instanceof StyleTagElement) {
						StyleNode bufferStyle = layoutState.getCurrentStyle();
						if ((bufferStyle instanceof BorderStyleNode)) {
							registerStyle(page, bufferStyle);
						}
					}
					changFlg = true;
				}
			} else {
				float elementHeight = layoutState.getElementHeight(element);
				int textReference = element instanceof TextElement
						? ((TextElement) element).length : 0;
				// 起始标记位置信息
				if (endPoint != null) {
					if (area.hasHyphen) {
						endPoint.setStyleFlag(1);
					}
					elements.add(endPoint);
					TextPosition cursor = new TextPosition();
					cursor.setParagraph(line);
					cursor.moveTo(endPoint.getElementIndex(), endPoint.getCharIndex());
					StyleRun run = page.getRunIndex().findByPosition(cursor);
					if (run != null && run.style != null && run.style instanceof BorderStyleNode) {
						float lineLeft = endPoint.left;
						float lineTop = endPoint.top;
						float lineRight = endPoint.right;
						float lineBottom = endPoint.bottom;
						if ((element instanceof TextElement)) {
							lineBottom = lineTop
									- layoutState.getElementAscent(element) + layoutState.getElementDescent(element);
						}
						RectF h = new RectF(lineLeft,
								lineTop, lineRight, lineBottom);
						((BorderStyleNode) run.style).addArea(h);
					}
					endPoint = null;
				}
				// Image alignment 1 snaps to the line start and 2 to the right end. Full-screen
				// images are centred on the page; edge images are pinned to x 0 or to the page
				// width less their width.
				if (element instanceof ImageElement) {
					ImageElement centerElement = (ImageElement) element;
					switch (centerElement.alignment) {
					case 1:
						axisX = startAxisX;
						break;
					case 2:
						axisX = endAxisX - layoutState.getCurrentStyle().getRightIndent(getStyleContext()) - area.width;
						break;
					default:
						break;
					}
					if (centerElement.fullScreen) {
						axisX = (layoutState.metrics.getPageWidth() - textWidth) / 2.0F;
					} else if (centerElement.isLeftEdge()) {
						axisX = 0.0F;
					} else if (centerElement.isRightEdge()) {
						axisX = layoutState.metrics.getPageWidth()
								- textWidth;
					}
				}

				// Content sits below the line's spaceBefore.
				float lineTop = area.spaceBefore + (lowerY - area.height);

				if (element instanceof ImageElement && !((ImageElement) element).isBlock) {
					((ImageElement) element)
							.setVerticalOffset(layoutState.getCurrentStyle().getMarginBottom());
				}
				float lineBottom;
				if (element instanceof ImageElement && ((ImageElement) element).fullScreen) {
					// Full-screen images are centred vertically on the page, and top-edge images
					// are pinned to the page top.
					lineTop = (layoutState.metrics.getPageHeight() - elementHeight) / 2.0F;
					lineBottom = lineTop + elementHeight;
				} else {
					lineBottom = lowerY;
				}
				if (element instanceof ImageElement && ((ImageElement) element).isTopEdge()) {
					lineBottom = 0.0F + elementHeight;
					lineTop = 0.0F;
				}

				float lineRight;
				if ((axisX + textWidth - 1.0F) >= maxSegmentWidth) {
					lineRight = maxSegmentWidth;
				} else {
					lineRight = axisX + textWidth - 1.0F;
				}

				// A squeezed character keeps its box but advances x by less: a quarter-squeezable
				// glyph by three quarters of its width, a half-squeezable one by half (40 becomes
				// 20).
				if ((element instanceof TextElement)
						&& (((TextElement) element).isSqueezed())) {
					char first = ((TextElement) element).getFirstChar();
					if (CharUtils.isQuarterSqueezable(first)) {
						textWidth = (textWidth / 4.0F) * 3.0F;
					} else if (CharUtils.isHalfSqueezable(first)) {
						textWidth = textWidth / 2.0F;
					}
				}

				ElementMark markStart = new ElementMark();
				markStart.setPosition(PositionUtils.encode(paragraphRef, i, 0));
				// The area covers the element's chars from offset onward; for non-text the length
				// is 0 less offset.
				ElementArea textArea = new ElementArea(
						markStart, textReference - offset, false, changFlg,
						layoutState.getCurrentStyle(), element, axisX, lineRight,
						lineTop, lineBottom, PositionUtils.encode(paragraphRef, i,
								offset));

				textArea.setType(1);
				if (area.hasHyphen) {
					textArea.setStyleFlag(1);
				}
				// 完成数组插入过程
				elements.add(textArea);
				TextPosition cursor = new TextPosition();
				cursor.setParagraph(line);
				cursor.moveTo(textArea.getElementIndex(), textArea.getCharIndex());
				StyleRun run = page.getRunIndex().findByPosition(cursor);
				// Text areas inside a bordered run give the border a rectangle whose bottom is top
				// minus ascent plus descent.
				if (run != null && run.style != null && run.style instanceof BorderStyleNode) {
					float x0 = textArea.left;
					float y0 = textArea.top;
					float x1 = textArea.right;
					float y1 = textArea.bottom;
					if ((element instanceof TextElement)) {
						y1 = y0 - layoutState.getElementAscent(element) + layoutState.getElementDescent(element);
					}
					RectF h = new RectF(x0, y0, x1, y1);
					((BorderStyleNode) run.style).addArea(h);
				}
				changFlg = false;
				hasCharBeforeFlag = true;
			}
			// Every element, including style elements, advances x by its width plus the
			// justification gap.
			axisX = textWidth + axisX + spacing;
		}
		// A line ending partway into a word gets an area for the first l chars of the element at
		// endIndex. The hyphen flag is set unless the part already ends with '-', and the width
		// comes from getWordWidth with that flag.
		if (!isAlignJustifLinkCue) {
			int l = area.endCharIndex; // 行内最后一个元素使用偏移值
			if (l > 0) {
				int segEnd2 = area.endIndex;
				TextElement element = (TextElement) line
						.get(segEnd2);
				boolean ishasLastHyphen;
				if (element.data[element.offset + l - 1] != '-') {
					ishasLastHyphen = true;
				} else {
					ishasLastHyphen = false;
				}
				float textWidth = layoutState.getWordWidth(element, 0, l,
						ishasLastHyphen);
				float tempSpace = area.height;
				ElementMark markStart = new ElementMark();
				markStart.setPosition(PositionUtils.encode(paragraphRef, segEnd2, 0));
				ElementArea hyphenArea = new ElementArea(
						markStart, l, ishasLastHyphen, changFlg,
						layoutState.getCurrentStyle(), element,
						axisX, textWidth + axisX
								- 1.0F, lowerY - tempSpace
								- area.topOffset, lowerY,
						PositionUtils.encode(paragraphRef, segEnd2, 0));

				hyphenArea.setType(1);
				if (area.hasHyphen) {
					hyphenArea.setStyleFlag(1);
				}
				// 完成数组插入过程
				elements.add(hyphenArea);
			}
		}
		// The last area of the line is flagged for the renderer.
		if ((elements != null) && (elements.size() > 0)) {
			elements.get(elements.size() - 1).isLast = true;
		}
	}

	/**
	 * 注册Style树结点
	 */
	private void registerStyle(EpubPage page, StyleNode treeNode) {
		// Each border node is added once to both page lists; registeredBorderNodes serves as the
		// membership check.
		if ((treeNode instanceof BorderStyleNode)) {
			BorderStyleNode bNode = (BorderStyleNode) treeNode;
			if (!page.registeredBorderNodes.contains(treeNode)) {
				page.registeredBorderNodes.add(bNode);
				page.borderNodes.add(bNode);
			}
		}
	}

	/**
	 * 功能描述：
	 * 
	 * @param start
	 *            起始段落坐标
	 * @param term
	 *            是否计算行距（0计行距，1不计算行距）
	 * @param maxHeight
	 *            一页最大能排的高度
	 * @return end 允许排版的起始段落坐标
	 */
	public TextPosition measureBreak(TextPosition start, int term,
			float maxHeight) {
		// Finds where a page must start so that it ends at start. It subtracts heights of whole
		// paragraphs going backward until the space overflows, then skips forward inside the
		// paragraph where it overflowed. term 0 measures pixels, and any other term counts content
		// lines.
		TextPosition end = new TextPosition(start);
		/* maxheight - 本次行高= 可排行高 */
		float remaining = maxHeight
				- measureHeight(end, true, term);
		/* 强制至少排一行 */
		boolean flag = !end.isStartOfParagraph();
		end.moveToParagraphStart();
		while ((remaining >= 0) && (!flag || (!end.getParagraph().isEmpty())) && 
				end.previousParagraph()) {
			if (!end.getParagraph().isEmpty()) {
				flag = true;
			}
			float i = measureHeight(
					end, false, term);
			// At exactly 0 remaining, a paragraph with height does not fit, so end steps forward
			// again and the page starts after it.
			if (remaining != 0.0F) {
				remaining = remaining - i;
			} else {
				if (i != 0.0F) {
					end.nextParagraph();
					break;
				}
				remaining -= i;
			}

		}
		// The overshoot is skipped forward from the paragraph start. Example: a remaining of -50
		// skips lines until 50 px are used, so the next line is the first that fits. A
		// non-negative remaining skips nothing.
		skipLines(end, term, -remaining);
		if (term == 0) {
			boolean same = end.samePositionAs((BasePosition) start);
			if (!same && end.isEndOfParagraph() && start.isStartOfParagraph()) {
				end.nextParagraph();
				same = end.samePositionAs((BasePosition) start);
			}
			// 未能前移时至少前移一行
			if (same) {
				end.set(measureBreak(start,
						1, 1.0F));
			}
		}
		return end;
	}

	/**
	 * 当某段中第一行需要排入上一页空间，则需重新从某段某行计算分页点
	 * 
	 * @param end
	 *            分页开始元素位置信息
	 * @param term
	 *            是否计算行距
	 * @param maxHeight
	 *            最大高度
	 */
	private void skipLines(TextPosition end, int term,
			float maxHeight) {
		// Moves end forward one measured line at a time until maxHeight is used or the paragraph
		// ends. Float lines use no height; their width narrows the following lines until those
		// lines have consumed the float's height.
		ElementList paragraphElements = end.getParagraph();
		if (paragraphElements == null) {
			return;
		}
		int segmentLastPossibleUnitIndex = paragraphElements
				.getElementCount();

		DIV line = null;
		float totalLines = maxHeight;
		float anchorY = 0;
		float maxleft = 0;

		// The style state is rebuilt up to end so the measured lines match the real layout.
		layoutState.reset();
		layoutState.applyStyles(paragraphElements,
				0, end.getElementIndex());
		while (!end.isEndOfParagraph() && totalLines > 0) {
			line = layoutSegment(null, paragraphElements,
					end.getElementIndex(), end.getCharIndex(),
					segmentLastPossibleUnitIndex, line, false, maxleft);
			end.moveTo(line.endIndex, line.endCharIndex);
			if (line.floatType != 0) {
				maxleft = line.width;
				anchorY = line.height;
			} else {
				totalLines -= lineSize(line, term);
				anchorY -= line.height;
				if (anchorY <= 0) {
					anchorY = 0;
					maxleft = 0;
				}
			}
		}
	}

	/**
	 * 功能描述：依据不同标识调整maxheight用以计算分页的起始段落
	 * 
	 * @param end
	 *            分页开始元素位置信息
	 * @param eElement
	 *            是否只计算当前元素之前的部分
	 * @param term
	 *            是否计算行距
	 * @return totalLines 允许排版的可用空间
	 */
	private float measureHeight(TextPosition end, boolean eElement,
			int term) {
		// Sums the lineSize of every line in end's paragraph. With eElement true it covers only
		// the elements before end; otherwise it covers the whole paragraph. Floats are tracked the
		// same way as in skipLines.
		ElementList paragraphElements = end.getParagraph();
		if (paragraphElements == null) {
			return 0.0F;
		}
		int segmentStartElementIndex = 0;
		int segmentStartElementOffset = 0;
		int segmentLastPossibleUnitIndex;

		if (eElement) {
			segmentLastPossibleUnitIndex = end.getElementIndex();
		} else {
			segmentLastPossibleUnitIndex = paragraphElements.getElementCount();
		}

		layoutState.reset();

		DIV line = null;
		float totalLines = 0.0F;
		float anchorY = 0;
		float maxleft = 0;
		while (segmentStartElementIndex != segmentLastPossibleUnitIndex) {
			line = layoutSegment(null, paragraphElements,
					segmentStartElementIndex, segmentStartElementOffset,
					segmentLastPossibleUnitIndex, line, false, maxleft);
			segmentStartElementIndex = line.endIndex;
			segmentStartElementOffset = line.endCharIndex;
			if (line.floatType != 0) {
				maxleft = line.width;
				anchorY = line.height;
			} else {
				totalLines += lineSize(line, term);
				anchorY -= line.height;
				if (anchorY <= 0.0F) {
					anchorY = 0.0F;
					maxleft = 0.0F;
				}
			}
		}
		return totalLines;
	}

	/**
	 * 该DIV的行高
	 * 
	 * @param line
	 * @param term
	 *            是否算行距
	 * @return
	 */
	private float lineSize(DIV line, int term) {
		// term 0 gives pixel height with spaceAfter; any other term counts 1 per content line, so
		// empty lines count 0.
		return term == 0 ? line.height
				+ line.spaceAfter : (line.hasContent ? 1 : 0);
	}

	/**
	 * 初始化布局状态容器
	 */
	public void layoutState(LayoutState layout) {
		// Must be called before any layout or measuring method, since all of them read
		// layoutState.
		layoutState = layout;
	}

	/**
	 * Height of the text area from the metrics; it is the page height budget for layout.
	 */
	private int getViewHeight() {
		return layoutState.metrics.getTextHeight();
	}

	/**
	 * Width of the text area from the metrics; line widths and right ends are measured against it.
	 */
	private int getViewWidth() {
		return layoutState.metrics.getTextWidth();
	}

	/**
	 * 获取样式上下文
	 */
	public ZLTextMetrics getStyleContext() {
		// Style context used when style nodes resolve margins, indents and spacing.
		return layoutState.getTextStyleContext();
	}
}
