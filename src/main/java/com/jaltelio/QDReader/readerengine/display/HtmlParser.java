/*
 * Turns a list of HTML documents into ChapterSegment objects. It joins the body contents of each
 * document that has a body, then rewrites links as ((href)(text)) and images as [[src^alt]] or
 * [[src]]. Inline formatting tags are dropped, every other tag becomes a newline, and runs of
 * newlines collapse to one. Each non-empty trimmed line becomes one segment: a lone image marker
 * gives index 1, a lone link marker gives index 2, and any other line becomes a text segment whose
 * image markers are replaced by numbered placeholders and listed as ChapterRef elements.
 */
package com.jaltelio.QDReader.readerengine.display;

import com.jaltelio.QDReader.readerengine.entity.epub.ChapterRef;
import com.jaltelio.QDReader.readerengine.entity.epub.ChapterSegment;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
	/**
	 * The greedy group captures everything from the first body opening tag to the last closing
	 * body tag.
	 */
	private static final String body = "<body[^>]*?>([\\s\\S]+)</body>";
	private static final String anyTag = "<[^>]*?>";
	private static final String br = "[\r\n]{2,}";
	private static final String n = "\n";
	/**
	 * These tags are removed with no line break, so their text stays joined to the text around
	 * them.
	 */
	private static final String tag = "<[/]?i(\\s[^>]*)?>|<[/]?em(\\s[^>]*)?>|"
			+ "<[/]?span(\\s[^>]*)?>|<[/]?font(\\s[^>]*)?>|"
			+ "<[/]?pre(\\s[^>]*)?>|<[/]?b(\\s[^>]*)?>|<[/]?strong(\\s[^>]*)?>|"
			+ "<[/]?a(\\s[^>]*)?>";
	/**
	 * Only anchors whose content has no nested tags match, e.g. <a href="x.html">Next</a> becomes
	 * ((x.html)(Next)) on its own line.
	 */
	private static final String anchor = "<a[^>]*?href=['\"]?([^\\s'\"]*)[^>]*?>([^<]*?)</a>";
	private static final String newa = "\n(($1)($2))\n";
	/**
	 * Only matches when src comes before alt; other images fall through to oldimg.
	 */
	private static final String img = "<img[^>]*?src=['\"]?([^\\s'\"]*)[^>]*?alt=['\"]?([^\\s'\"]*)[^>]*?>";
	private static final String oldimg = "<img[^>]*?src=['\"]?([^\\s'\"]*)[^>]*?>";
	private static final String newimg = "[[$1^$2]]";
	private static final String oldnewimg = "[[$1]]";
	private static final String imgDouble = "\\[\\[([\\s\\S]+?)\\]\\]";
	private static final String string = "\\(\\(([\\s\\S]+?)\\)\\(([\\s\\S]+?)\\)\\)";

	public HtmlParser() {
	}

	/**
	 * 将所有的图片、链接地址转换成带[[]]和(())的地址，方便后面处理
	 */
	public static ArrayList<ChapterSegment> parseHtml(ArrayList<String> list) {
		ArrayList<ChapterSegment> result = new ArrayList<ChapterSegment>();
		String bodyStringList = "";
		final Pattern bodyPattern = Pattern.compile(body);
		Matcher bodyMatcher;
		for (String str : list) {
			bodyMatcher = bodyPattern.matcher(str);
			if (bodyMatcher.find()) {
				MatchResult body = bodyMatcher.toMatchResult();
				bodyStringList += body.group(1);
			}
		}
		// The order matters. Links and images must be converted before tags are stripped, or
		// anyTag would erase them, and img must run before oldimg so the alt text is kept.
		bodyStringList = bodyStringList.replaceAll(anchor, newa);
		bodyStringList = bodyStringList.replaceAll(img, newimg);
		bodyStringList = bodyStringList.replaceAll(oldimg, oldnewimg);
		bodyStringList = bodyStringList.replaceAll(tag, "");
		// Every remaining tag becomes a line break, so block elements split the text into
		// paragraphs.
		bodyStringList = bodyStringList.replaceAll(anyTag, n);
		bodyStringList = bodyStringList.replaceAll(br, n);
		String[] contentArray = bodyStringList.split(n);
		for (String strSplit : contentArray) {
			strSplit = strSplit.trim();
			ChapterSegment cSegment;
			if (strSplit.length() != 0) {
				cSegment = new ChapterSegment();

				// The whole line is one [[...]] marker, e.g. [[a.png^cover]], which gives
				// hrefTarget a.png.
				if (strSplit.matches( "\\[\\[((?!\\]\\])[\\s\\S])+\\]\\]")) {
					cSegment.index = 1;
					String imgStr = strSplit.replaceAll( imgDouble, "$1");

					if (imgStr.indexOf( "^") > -1) {
						imgStr = imgStr.substring(0, imgStr.indexOf( "^"));
					}

					cSegment.hrefTarget = imgStr;
					cSegment.content = "";
				} else {
					// The whole line is ((target)(text)), e.g. ((x.html)(Next)), which gives
					// hrefTarget x.html and content Next.
					if (strSplit.matches( string)) {
						cSegment.index = 2;
						cSegment.content = strSplit.replaceAll( string, "$2");
						cSegment.hrefTarget = strSplit
								.replaceAll( string, "$1");
					} else {
						// Mixed line: each marker becomes a ChapterRef with name src, key alt
						// (empty when absent) and offset equal to its sequence number.
						ArrayList<ChapterRef> cList = new ArrayList<ChapterRef>();
						final Pattern imgPattern = Pattern.compile( imgDouble);
						Matcher imgMatcher = imgPattern.matcher(strSplit);
						int offset = 0;
						while (imgMatcher.find()) {
							MatchResult body = imgMatcher.toMatchResult();
							String temp = body.group().replaceAll( imgDouble,
									"$1");
							String[] temparray = temp.split( "\\^");
							String chapterRefName = "";
							String chapterRefTarget = "";
							if (temparray.length > 0)
								chapterRefName = temparray[0];
							if (temparray.length > 1)
								chapterRefTarget = temparray[1];
							ChapterRef cRef = new ChapterRef();
							cRef.setName(chapterRefName);
							cRef.setOffset(offset);
							cRef.setKey(chapterRefTarget);
							cList.add(cRef);
							// The matcher still scans the unchanged line, while replaceFirst hits
							// the leftmost marker left in strSplit, which is the current one. For
							// example, "see [[a.png]]" becomes "see   [0]  ".
							strSplit = strSplit.replaceFirst( imgDouble, "  ["
									+ offset + "]  ");

							offset++;
						}
						cSegment.setElements(cList);
						// Text segments get a four-space indent.
						cSegment.content = "    " + strSplit;
					}
				}
				result.add(cSegment);
			}
		}
		return result;
	}
}
