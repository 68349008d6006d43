package format.epub.common.utils;

import format.epub.view.StyleNode;

import java.util.ArrayList;

/**
 * The style nodes whose boxes are drawn under the text of a page.
 */
public class ZLStyleNodeList extends ArrayList<StyleNode> {
}
