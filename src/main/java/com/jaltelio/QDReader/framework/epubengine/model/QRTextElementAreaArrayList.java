package com.jaltelio.QDReader.framework.epubengine.model;

import java.util.ArrayList;

/**
 * The element areas of a page.
 */
public class QRTextElementAreaArrayList extends ArrayList<TextElementArea> {
}
