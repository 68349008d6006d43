/*
 * Groups the comic reader's resource ids into nested holder classes by resource kind. Each
 * constant repeats the value of the field with the same name. A resource that is renamed or
 * removed makes this file fail to compile. Under Java's rules, each holder class is initialized on
 * its first use, independently of the others.
 */
package com.jaltelio.QDReader.comic;

/**
 * The comic reader's resource ids by kind, taken from the generated R so they always match it.
 */
public final class ComicResources {

    /**
     * The menu's slide-in and slide-out animations.
     */
    public static final class AnimRes {
        public static final int menu_slide_in = R.anim.menu_slide_in;
        public static final int menu_slide_out = R.anim.menu_slide_out;
    }

    /**
     * Colors used by the reader; a new one is added under the resource's own name.
     */
    public static final class ColorRes {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int color_838a96 = R.color.color_838a96;
    }

    /**
     * The height and offset used for the portrait top and bottom bars.
     */
    public static final class DimenRes {
        public static final int portrait_bottom_bar_offset = R.dimen.portrait_bottom_bar_offset;
        public static final int portrait_top_bar_height = R.dimen.portrait_top_bar_height;
    }

    /**
     * Two pairs: the eye icons and the orientation switch icons.
     */
    public static final class DrawableRes {
        public static final int ic_comic_eye_gray = R.drawable.ic_comic_eye_gray;
        public static final int ic_comic_eye_red = R.drawable.ic_comic_eye_red;
        public static final int ic_comic_switch_land = R.drawable.ic_comic_switch_land;
        public static final int ic_comic_switch_port = R.drawable.ic_comic_switch_port;
    }

    /**
     * View ids found in the reader's layouts. A new view id must be added here, under the same
     * name, before reader code can refer to it through this class.
     */
    public static final class IdRes {
        public static final int bottom_bar = R.id.bottom_bar;
        public static final int brightness_bar = R.id.brightness_bar;
        public static final int current_image = R.id.current_image;
        public static final int day_icon = R.id.day_icon;
        public static final int imgDownload = R.id.imgDownload;
        public static final int imgMore = R.id.imgMore;
        public static final int imgPingLun = R.id.imgPingLun;
        public static final int infotext = R.id.infotext;
        public static final int ivLandScroll = R.id.ivLandScroll;
        public static final int iv_reader_eye = R.id.iv_reader_eye;
        public static final int iv_scroll_mode_normal = R.id.iv_scroll_mode_normal;
        public static final int iv_scroll_mode_reverse = R.id.iv_scroll_mode_reverse;
        public static final int iv_scroll_mode_scroll = R.id.iv_scroll_mode_scroll;
        public static final int layoutChapterInfoTip = R.id.layoutChapterInfoTip;
        public static final int login_loading_msg = R.id.login_loading_msg;
        public static final int night_icon = R.id.night_icon;
        public static final int protect_eye_layout = R.id.protect_eye_layout;
        public static final int reader_mode_land_scroll = R.id.reader_mode_land_scroll;
        public static final int reading_progress_bar = R.id.reading_progress_bar;
        public static final int rl_scroll_mode_normal = R.id.rl_scroll_mode_normal;
        public static final int rl_scroll_mode_reverse = R.id.rl_scroll_mode_reverse;
        public static final int rl_scroll_mode_scroll = R.id.rl_scroll_mode_scroll;
        public static final int scroll_reader_page = R.id.scroll_reader_page;
        public static final int top_bar = R.id.top_bar;
        public static final int tvBack = R.id.tvBack;
        public static final int tvLandScroll = R.id.tvLandScroll;
        public static final int tvNextChapter = R.id.tvNextChapter;
        public static final int tvPreChapter = R.id.tvPreChapter;
        public static final int tvSection = R.id.tvSection;
        public static final int tvSetting = R.id.tvSetting;
        public static final int tvSwitchLight = R.id.tvSwitchLight;
        public static final int tv_reader_eye = R.id.tv_reader_eye;
        public static final int tv_scroll_mode_normal = R.id.tv_scroll_mode_normal;
        public static final int tv_scroll_mode_reverse = R.id.tv_scroll_mode_reverse;
        public static final int tv_scroll_mode_scroll = R.id.tv_scroll_mode_scroll;
    }

    /**
     * The landscape and portrait menu layouts, the landscape reading screen and a loading dialog
     * layout.
     */
    public static final class LayoutRes {
        public static final int comic_land_reader_menu = R.layout.comic_land_reader_menu;
        public static final int comic_land_reading_activity = R.layout.comic_land_reading_activity;
        public static final int comic_port_reader_menu = R.layout.comic_port_reader_menu;
        public static final int login_loading_dialog = R.layout.login_loading_dialog;
    }

    /**
     * Text shown by the reader, including the labels of its two reading modes.
     */
    public static final class StringRes {
        public static final int comic_limit = R.string.comic_limit;
        public static final int reader_land_scroll = R.string.reader_land_scroll;
        public static final int reader_port_pager = R.string.reader_port_pager;
    }

    /**
     * Dialog styles for the loading dialog and the reader's transparent dialogs.
     */
    public static final class StyleRes {
        public static final int LoadingDialogStyle = R.style.LoadingDialogStyle;
        public static final int comicTransparentDialog = R.style.comicTransparentDialog;
    }
}
