package com.jaltelio.QDReader.component.entity.homepage;

/**
 * Gson model of one dynamic entry on a home page; the list is only counted and handed to its view.
 */
public class DynamicBean {
}
