/*
 * Builds the list of reader font choices and maps a saved font key back to a display name.
 * loadFontItems always puts the system-default entry (key "-1") first, then adds one entry for
 * each matching asset font, with a key of the form "-3_<n>" where n is 0, 1 or 2. Each FontItem
 * marks itself selected by comparing its key with the font stored in QDReaderUserSetting, and
 * resolveFontName decodes the same key format, so the two must stay in step.
 */
package com.jaltelio.QDReader.readerengine.display;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.readerengine.ReaderResources;

import java.io.IOException;
import java.util.ArrayList;

public class FontProvider {
    public ArrayList<FontItem> loadFontItems() {
        ArrayList<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem());
        try {
            // Assets are listed from the "fonts" folder. If listing throws IOException, the error
            // is printed and the list still holds the default entry.
            String[] fontNames = AppContext.getContext().getAssets().list("fonts");
            if (fontNames != null) {
                for (String font : fontNames) {
                    if (font.startsWith("HY") && font.endsWith(".ttf") && font.contains("18030F")) {
                        fonts.add(new FontItem(-3, font));
                    }
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return fonts;
    }

    public String resolveFontName(String name) {
        String fontName = "";
        // Keys are read by skipping the three-character prefix "-3_", so "-3_1" gives 1 and
        // resolves to the kaiti name. An index outside 0–2 yields an empty string, and any key not
        // starting with "-3", including null, gets the system-default name.
        if (name != null && name.startsWith("-3")) {
            switch (Integer.valueOf(name.substring(3))) {
                case 0:
                    return getStringRes(ReaderResources.ReaderStringRes.hanyi_songti);
                case 1:
                    return getStringRes(ReaderResources.ReaderStringRes.hanyi_kaiti);
                case 2:
                    return getStringRes(ReaderResources.ReaderStringRes.hanyi_qihei);
                default:
                    return fontName;
            }
        }
        return getStringRes(ReaderResources.ReaderStringRes.xitong_moren);
    }

    private String getStringRes(int id) {
        return AppContext.getContext().getString(id);
    }

    public class FontItem {
        public String name;
        public String key;
        public boolean selected;

        public FontItem() {
            this.name = getStringRes(ReaderResources.ReaderStringRes.xitong_moren);
            this.key = "-1";
            String font = QDReaderUserSetting.getInstance().getFont();
            // An empty stored font counts as the default, so with no saved choice this entry is
            // selected.
            if ("".equals(font) || font.equals(this.key)) {
                this.selected = true;
            }
        }

        public FontItem(int index, String fontName) {
            String font = QDReaderUserSetting.getInstance().getFont();
            int fontIndex;
            if (fontName.equals("HYKaiT18030F.ttf")) {
                this.name = FontProvider.this.getStringRes(ReaderResources.ReaderStringRes.hanyi_kaiti);
                fontIndex = 1;
            } else if (fontName.equals("HYQiH18030F45.ttf")) {
                this.name = FontProvider.this.getStringRes(ReaderResources.ReaderStringRes.hanyi_qihei);
                fontIndex = 2;
            } else {
                this.name = FontProvider.this.getStringRes(ReaderResources.ReaderStringRes.hanyi_songti);
                fontIndex = 0;
            }
            // For example, index -3 with HYQiH18030F45.ttf gives key "-3_2", which is what
            // resolveFontName turns back into the qihei name.
            this.key = index + "_" + fontIndex;
            this.selected = this.key.equals(font);
        }
    }
}
