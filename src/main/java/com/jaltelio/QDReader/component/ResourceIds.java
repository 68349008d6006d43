/*
 * Gathers resource ids from the module's generated R class into nested holder classes grouped by
 * kind: drawables, layouts, strings and view ids. Each field is a plain copy of the R field of the
 * same name, so the values always agree with R. No logic or state lives here, and adding a
 * resource means adding a field that reads the matching R entry. These fields are only as constant
 * as R's own fields. Where R's fields are not final, these are set when the class initialises and
 * cannot serve as switch case labels.
 */
package com.jaltelio.QDReader.component;

/**
 * Resource ids of the component module under the names its files use, each the same value as R.
 */
public final class ResourceIds {
    /**
     * Drawable ids, each copied from R.drawable under its unchanged resource name.
     */
    public static final class DrawableIds {
        public static final int defaultcover_v640 = R.drawable.defaultcover_v640;
        public static final int game_default_logo = R.drawable.game_default_logo;
        public static final int icon_notification = R.drawable.icon_notification;
    }

    /**
     * Layout id copied from R.layout under the same name.
     */
    public static final class LayoutIds {
        public static final int notification_userdefine_layout = R.layout.notification_userdefine_layout;
    }

    /**
     * String ids copied from R.string. The field names are the resource names unchanged, so a
     * search for a name finds both the resource entry and this field.
     */
    public static final class StringIds {
        public static final int booktype_audio = R.string.booktype_audio;
        public static final int booktype_chuban = R.string.booktype_chuban;
        public static final int booktype_comic = R.string.booktype_comic;
        public static final int booktype_nansheng = R.string.booktype_nansheng;
        public static final int booktype_nvsheng = R.string.booktype_nvsheng;
        public static final int booktype_wangwen = R.string.booktype_wangwen;
        public static final int bu = R.string.bu;
        public static final int component_app_all = R.string.component_app_all;
        public static final int component_message_local_data = R.string.component_message_local_data;
        public static final int component_time = R.string.component_time;
        public static final int datidejiang_zuigao = R.string.datidejiang_zuigao;
        public static final int divider_dot = R.string.divider_dot;
        public static final int dushudeqidianbi = R.string.dushudeqidianbi;
        public static final int failure = R.string.failure;
        public static final int game_download_downloading = R.string.game_download_downloading;
        public static final int game_download_failed = R.string.game_download_failed;
        public static final int game_download_init = R.string.game_download_init;
        public static final int game_download_join = R.string.game_download_join;
        public static final int game_download_pause = R.string.game_download_pause;
        public static final int game_download_success = R.string.game_download_success;
        public static final int game_download_unwifi = R.string.game_download_unwifi;
        public static final int game_download_wait = R.string.game_download_wait;
        public static final int google_pay_success_qidian_error_tip = R.string.google_pay_success_qidian_error_tip;
        public static final int no_picture_or_no_pormission = R.string.no_picture_or_no_pormission;
        public static final int qiandaobizhongjiang_zuigaokede = R.string.qiandaobizhongjiang_zuigaokede;
        public static final int qiandaochoudajiang = R.string.qiandaochoudajiang;
        public static final int qidianrenzheng = R.string.qidianrenzheng;
        public static final int shudanzhu = R.string.shudanzhu;
        public static final int shujibucunzai = R.string.shujibucunzai;
        public static final int shuliang_dian = R.string.shuliang_dian;
        public static final int shuliang_guanzhu = R.string.shuliang_guanzhu;
        public static final int shuliang_pianzhuanlan = R.string.shuliang_pianzhuanlan;
        public static final int shuliang_shoucang = R.string.shuliang_shoucang;
        public static final int shuliang_shuxianhua = R.string.shuliang_shuxianhua;
        public static final int shuliang_zuopinfensi = R.string.shuliang_zuopinfensi;
        public static final int xinren_zhuanxiang_fuli = R.string.xinren_zhuanxiang_fuli;
        public static final int xinrenwenda_datiyouli = R.string.xinrenwenda_datiyouli;
        public static final int zhengdianhongbao_morenshuming = R.string.zhengdianhongbao_morenshuming;
        public static final int zhengdianhongbao_morenzuozhe = R.string.zhengdianhongbao_morenzuozhe;
        public static final int zhuanlanzhu = R.string.zhuanlanzhu;
        public static final int zi = R.string.zi;
        public static final int zuojia = R.string.zuojia;
    }

    /**
     * View ids copied from R.id under the same names.
     */
    public static final class ViewIds {
        public static final int content_tv = R.id.content_tv;
        public static final int icon_iv = R.id.icon_iv;
        public static final int progress = R.id.progress;
        public static final int tag_tv = R.id.tag_tv;
    }

    /**
     * Holds three more string ids under a lowercase class name that matches R's own nested class.
     * None of them repeats an entry of StringIds, so each string has exactly one holder in this
     * class.
     */
    public static final class string {
        public static final int user_center_toast_huoqushibai = R.string.user_center_toast_huoqushibai;
        public static final int yiguoqi = R.string.yiguoqi;
        public static final int yiqiangwan = R.string.yiqiangwan;
    }
}
