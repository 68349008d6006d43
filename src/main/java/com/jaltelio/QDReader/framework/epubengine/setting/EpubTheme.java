/*
 * Builds the two built-in themes once, each with a regular and a hyperlink colour, and looks them
 * up by name. Every lookup returns the same shared EpubTheme object. A setValue on one of its
 * ColorOptions changes that colour for every later caller of get.
 */
package com.jaltelio.QDReader.framework.epubengine.setting;

import format.epub.common.utils.ZLColor;

import java.util.HashMap;
import java.util.Map;

/**
 * Text colours of the epub reader, by theme name ("defaultLight", "defaultDark").
 */
public class EpubTheme {

    /**
     * Filled once by the static block and never changed afterwards.
     */
    private static final Map<String, EpubTheme> themes = new HashMap<String, EpubTheme>();

    static {
        themes.put("defaultLight", new EpubTheme(new ZLColor(0x333333), new ZLColor(0x3C7BD6)));
        themes.put("defaultDark", new EpubTheme(new ZLColor(0x8A8A8A), new ZLColor(0x4F7FC2)));
    }

    public final ColorOption regularColor;
    public final ColorOption hyperlinkColor;

    private EpubTheme(ZLColor regular, ZLColor hyperlink) {
        this.regularColor = new ColorOption(regular);
        this.hyperlinkColor = new ColorOption(hyperlink);
    }

    /**
     * The theme of that name; the light theme for an unknown name.
     */
    public static EpubTheme get(String name) {
        EpubTheme theme = themes.get(name);
        // A null or unknown name falls back to the light theme.
        return theme != null ? theme : themes.get("defaultLight");
    }

    /**
     * Mutable holder, so a colour can be changed without replacing the theme object.
     */
    public static class ColorOption {
        private ZLColor value;

        ColorOption(ZLColor value) {
            this.value = value;
        }

        public ZLColor getValue() {
            return value;
        }

        public void setValue(ZLColor value) {
            this.value = value;
        }
    }
}
