/*
 * Gathers the reader engine's resource ids into nested holders by resource type. Each field copies
 * the R field of the same name and type, so its value follows R on every build, and a resource
 * that is removed makes this file stop compiling. All fields are plain int ids, so the compiler
 * cannot catch an id passed to a getter of another type; that only shows at run time.
 */
package com.jaltelio.QDReader.readerengine;

/**
 * Holds the resource ids that the reader engine uses, grouped by resource type, under the names
 * of the app's resources (R).
 */
public final class ReaderResources {

    /** Animation resource ids. */
    public static final class AnimRes {
        /**
         * Ids of type anim, loadable with AnimationUtils.loadAnimation; a Resources getter for
         * another type throws Resources.NotFoundException for them.
         */
        public static final int reader_menu_bottom_enter = R.anim.reader_menu_bottom_enter;
        public static final int reader_menu_bottom_exit = R.anim.reader_menu_bottom_exit;
        public static final int reader_menu_enter_alpha = R.anim.reader_menu_enter_alpha;
        public static final int reader_menu_top_enter = R.anim.reader_menu_top_enter;
        public static final int reader_menu_top_exit = R.anim.reader_menu_top_exit;
    }

    /** Colour resource ids. */
    public static final class ColorIds {
        /**
         * These are colour ids, not colours: resolve one with ContextCompat.getColor or
         * Resources.getColor before it reaches a Paint or setTextColor(int), which would otherwise
         * take the id itself as an ARGB value.
         */
        public static final int TextColorGray = R.color.TextColorGray;
        public static final int TextColorWhite = R.color.TextColorWhite;
        public static final int color_alpha_9b9b9b = R.color.color_alpha_9b9b9b;
        public static final int color_ed424b = R.color.color_ed424b;
        /**
         * The plain and _night entries are separate resources; which of the two is used is up to
         * the code that reads them.
         */
        public static final int color_ed424b_night = R.color.color_ed424b_night;
        public static final int readmenu_toolbar_press_color = R.color.readmenu_toolbar_press_color;
        public static final int text_nine_color = R.color.text_nine_color;
        /**
         * A resource whose value is whatever the colour resource defines; it is a separate thing
         * from android.graphics.Color.WHITE.
         */
        public static final int white = R.color.white;
    }

    /** Dimension resource ids. */
    public static final class DimenIds {
        /**
         * Dimension ids: getDimensionPixelSize turns one into whole pixels for the device's
         * density, and getDimension into a float; the value comes from the resource, whatever its
         * name says.
         */
        public static final int length_190 = R.dimen.length_190;
        public static final int length_52 = R.dimen.length_52;
    }

    /** Drawable resource ids. */
    public static final class DrawableIds {
        /**
         * Drawable ids, resolved with ContextCompat.getDrawable or Resources.getDrawable;
         * drawables loaded from the same id can share state until mutate is called on one of them.
         */
        public static final int defaultcover = R.drawable.defaultcover;
        public static final int loading_bg_day = R.drawable.loading_bg_day;
        public static final int loading_bg_night = R.drawable.loading_bg_night;
        public static final int pop_bg_day = R.drawable.pop_bg_day;
        public static final int pop_bg_night_mask = R.drawable.pop_bg_night_mask;
        public static final int pop_day_sanjiao = R.drawable.pop_day_sanjiao;
        public static final int pop_night_sanjiao = R.drawable.pop_night_sanjiao;
        /**
         * Entries are in plain character order, which is why readbg10 comes before readbg4; only
         * the readbg numbers listed here exist in this holder.
         */
        public static final int readbg1 = R.drawable.readbg1;
        public static final int readbg10 = R.drawable.readbg10;
        public static final int readbg4 = R.drawable.readbg4;
        public static final int readbg5 = R.drawable.readbg5;
        public static final int readbg7 = R.drawable.readbg7;
        public static final int readbg8 = R.drawable.readbg8;
        public static final int readbg9 = R.drawable.readbg9;
        public static final int reader_engine_up_scroll = R.drawable.reader_engine_up_scroll;
        public static final int readmenu_tts_stop_bg_selected_shape = R.drawable.readmenu_tts_stop_bg_selected_shape;
        public static final int readmenu_tts_stop_bg_shape = R.drawable.readmenu_tts_stop_bg_shape;
        public static final int user_default = R.drawable.user_default;
        public static final int v5_qdtoast_bg = R.drawable.v5_qdtoast_bg;
        public static final int v5_read_mark_note_1 = R.drawable.v5_read_mark_note_1;
        /**
         * Each v641_read_menu_bg id is followed by its _selected counterpart; these are two
         * separate ids, and this holder has no logic for choosing between them.
         */
        public static final int v641_read_menu_bg1 = R.drawable.v641_read_menu_bg1;
        public static final int v641_read_menu_bg1_selected = R.drawable.v641_read_menu_bg1_selected;
        public static final int v641_read_menu_bg2 = R.drawable.v641_read_menu_bg2;
        public static final int v641_read_menu_bg2_selected = R.drawable.v641_read_menu_bg2_selected;
        public static final int v641_read_menu_bg3 = R.drawable.v641_read_menu_bg3;
        public static final int v641_read_menu_bg3_selected = R.drawable.v641_read_menu_bg3_selected;
        public static final int v641_read_menu_bg4 = R.drawable.v641_read_menu_bg4;
        public static final int v641_read_menu_bg4_selected = R.drawable.v641_read_menu_bg4_selected;
        public static final int v641_read_menu_bg5 = R.drawable.v641_read_menu_bg5;
        public static final int v641_read_menu_bg5_selected = R.drawable.v641_read_menu_bg5_selected;
        public static final int v641_read_menu_bg6 = R.drawable.v641_read_menu_bg6;
        public static final int v641_read_menu_bg6_selected = R.drawable.v641_read_menu_bg6_selected;
        public static final int v641_read_menu_bg_customer = R.drawable.v641_read_menu_bg_customer;
        public static final int v641_read_menu_progressbar_bg = R.drawable.v641_read_menu_progressbar_bg;
        public static final int v641_read_menu_progressbar_bg_night = R.drawable.v641_read_menu_progressbar_bg_night;
        /**
         * The thumb and progress-bar entries come in plain and _night forms, again as separate
         * resources.
         */
        public static final int v641_read_menu_seekbar_thumb = R.drawable.v641_read_menu_seekbar_thumb;
        public static final int v641_read_menu_seekbar_thumb_night = R.drawable.v641_read_menu_seekbar_thumb_night;
        public static final int v650_author_text = R.drawable.v650_author_text;
        public static final int v660_arrow_icon = R.drawable.v660_arrow_icon;
        public static final int v660_red_packet2 = R.drawable.v660_red_packet2;
        public static final int v688_ic_volume = R.drawable.v688_ic_volume;
        public static final int v7_hanyikaiti_huise = R.drawable.v7_hanyikaiti_huise;
        public static final int v7_hanyiqihei_huise = R.drawable.v7_hanyiqihei_huise;
        public static final int v7_hanyishusong_huise = R.drawable.v7_hanyishusong_huise;
        public static final int v7_ic_baitianmoshi_huise = R.drawable.v7_ic_baitianmoshi_huise;
        public static final int v7_ic_benzhangshuo_guan_huise = R.drawable.v7_ic_benzhangshuo_guan_huise;
        public static final int v7_ic_benzhangshuo_kai_huise = R.drawable.v7_ic_benzhangshuo_kai_huise;
        public static final int v7_ic_dingyue_hongse = R.drawable.v7_ic_dingyue_hongse;
        public static final int v7_ic_dingyue_huise = R.drawable.v7_ic_dingyue_huise;
        public static final int v7_ic_qiehengpin_huise = R.drawable.v7_ic_qiehengpin_huise;
        public static final int v7_ic_qieshupin_huise = R.drawable.v7_ic_qieshupin_huise;
        public static final int v7_ic_shuqian_hongse = R.drawable.v7_ic_shuqian_hongse;
        public static final int v7_ic_shuqian_huise = R.drawable.v7_ic_shuqian_huise;
        public static final int v7_ic_xiaoxi_huise = R.drawable.v7_ic_xiaoxi_huise;
        public static final int v7_ic_xiaoxiyikai_hongse = R.drawable.v7_ic_xiaoxiyikai_hongse;
        public static final int v7_ic_yejianmoshi_huise = R.drawable.v7_ic_yejianmoshi_huise;
        /**
         * The last drawable id; v7 entries follow v688 because the names are compared character by
         * character.
         */
        public static final int v7_xitongziti_huise = R.drawable.v7_xitongziti_huise;
    }

    /** Layout resource ids. */
    public static final class LayoutIds {
        /**
         * Layout ids for LayoutInflater.inflate; inflating with a parent and attachToRoot set to
         * false keeps the layout params of the XML root.
         */
        public static final int bookmark_popup = R.layout.bookmark_popup;
        /**
         * This group is not fully sorted: reader_mark_popup sits between bookmark_popup and
         * loading_dialog_layout, so find entries by name rather than by position.
         */
        public static final int reader_mark_popup = R.layout.reader_mark_popup;
        public static final int loading_dialog_layout = R.layout.loading_dialog_layout;
        public static final int qd_reader_error_pager_layout = R.layout.qd_reader_error_pager_layout;
        public static final int qd_reader_scroll_loading_view_layout = R.layout.qd_reader_scroll_loading_view_layout;
        public static final int reader_super_menu_layout = R.layout.reader_super_menu_layout;
        public static final int reader_super_menu_top_more = R.layout.reader_super_menu_top_more;
        public static final int readmenu_flip_anim_item = R.layout.readmenu_flip_anim_item;
        public static final int readmenu_typeface_item = R.layout.readmenu_typeface_item;
        public static final int scroll_flip_end_toast_layout = R.layout.scroll_flip_end_toast_layout;
        public static final int text_read_image_fragment_layout = R.layout.text_read_image_fragment_layout;
        public static final int theme_change_loading_dialog_layout = R.layout.theme_change_loading_dialog_layout;
        public static final int v666_chapter_comment_create_pop_view = R.layout.v666_chapter_comment_create_pop_view;
        public static final int v690_text_read_epub_buy = R.layout.v690_text_read_epub_buy;
        public static final int v690_text_read_epub_downloading = R.layout.v690_text_read_epub_downloading;
    }

    /** String resource ids. */
    public static final class ReaderStringRes {
        /**
         * String ids for getString; the first three entries break the group's alphabetical order.
         */
        public static final int dianjiqiehuang_rijianmoshi = R.string.dianjiqiehuang_rijianmoshi;
        public static final int kaiqiyejianmoshi_baohuyanjing = R.string.kaiqiyejianmoshi_baohuyanjing;
        public static final int yeshenle_zhuyixiuxio = R.string.yeshenle_zhuyixiuxio;
        public static final int benzhang_maohao = R.string.benzhang_maohao;
        public static final int benzhangshuo_weikaifang = R.string.benzhangshuo_weikaifang;
        public static final int chenggong_jiaru_shujia = R.string.chenggong_jiaru_shujia;
        public static final int copyright_autoscroll_error = R.string.copyright_autoscroll_error;
        public static final int counteract_info = R.string.counteract_info;
        public static final int dian = R.string.dian;
        public static final int dingyue_chenggong = R.string.dingyue_chenggong;
        public static final int dingyue_first = R.string.dingyue_first;
        public static final int diyishijiangzhixiaozuopingengxin = R.string.diyishijiangzhixiaozuopingengxin;
        public static final int download_notice_limited_free = R.string.download_notice_limited_free;
        public static final int download_reader_img_error = R.string.download_reader_img_error;
        public static final int duihuan_chenggong = R.string.duihuan_chenggong;
        public static final int engine_fangzhenfanye = R.string.engine_fangzhenfanye;
        public static final int engine_shangxiafugai = R.string.engine_shangxiafugai;
        public static final int engine_shangxiagunping = R.string.engine_shangxiagunping;
        public static final int engine_wu = R.string.engine_wu;
        public static final int engine_zuoyoufugai = R.string.engine_zuoyoufugai;
        public static final int gengduo_benzhangshuo = R.string.gengduo_benzhangshuo;
        public static final int hanyi_kaiti = R.string.hanyi_kaiti;
        public static final int hanyi_qihei = R.string.hanyi_qihei;
        public static final int hanyi_songti = R.string.hanyi_songti;
        public static final int hengpingmoshi = R.string.hengpingmoshi;
        public static final int hongbao_count = R.string.hongbao_count;
        public static final int isfirstpage = R.string.isfirstpage;
        public static final int islastChapter = R.string.islastChapter;
        /**
         * getString(id, args) applies String.format rules when the string resource has
         * placeholders; whether any of these do is decided by the resources, not here.
         */
        public static final int kaiqi_gengxin_tixing = R.string.kaiqi_gengxin_tixing;
        public static final int kaiqihouzidongdingyuexiayizhang = R.string.kaiqihouzidongdingyuexiayizhang;
        public static final int kaiqizidongdingyue = R.string.kaiqizidongdingyue;
        public static final int kaiqizidongdingyuexiayizhang = R.string.kaiqizidongdingyuexiayizhang;
        public static final int kouling_hongbao = R.string.kouling_hongbao;
        public static final int lai_wan_le = R.string.lai_wan_le;
        public static final int lianzhai = R.string.lianzhai;
        public static final int qiang = R.string.qiang;
        public static final int queren = R.string.queren;
        public static final int quxiao = R.string.quxiao;
        public static final int quxiao_gengxin_tixing = R.string.quxiao_gengxin_tixing;
        public static final int read_update_notice = R.string.read_update_notice;
        public static final int rijian = R.string.rijian;
        public static final int shupingmoshi = R.string.shupingmoshi;
        public static final int tianjia_shuqian = R.string.tianjia_shuqian;
        public static final int tishi = R.string.tishi;
        public static final int wo_you_hua_yao_shuo = R.string.wo_you_hua_yao_shuo;
        public static final int xiangshang_huadong_chakanxiayizhang = R.string.xiangshang_huadong_chakanxiayizhang;
        public static final int xianshi_benzhangshuo = R.string.xianshi_benzhangshuo;
        public static final int xiayizhang = R.string.xiayizhang;
        public static final int xitong_moren = R.string.xitong_moren;
        public static final int yejian = R.string.yejian;
        public static final int yi_kaiqi_gengxin_tixing = R.string.yi_kaiqi_gengxin_tixing;
        public static final int yi_kaiqi_zidong_dingyue = R.string.yi_kaiqi_zidong_dingyue;
        public static final int yi_tianjia_shuqian = R.string.yi_tianjia_shuqian;
        public static final int yiming = R.string.yiming;
        public static final int yincang_benzhangshuo = R.string.yincang_benzhangshuo;
        public static final int yue_zhengbendingyue_maohao = R.string.yue_zhengbendingyue_maohao;
        public static final int yugoumai = R.string.yugoumai;
        public static final int yuyinbao_progress_dianji_quxiao = R.string.yuyinbao_progress_dianji_quxiao;
        public static final int yuyinbao_xiazai_zhunbei = R.string.yuyinbao_xiazai_zhunbei;
        public static final int zhengbendingyue_maohao = R.string.zhengbendingyue_maohao;
        /**
         * Text is looked up for the current configuration each time getString runs, so cached text
         * does not follow a change of locale.
         */
        public static final int zhineng_duanzhang_first = R.string.zhineng_duanzhang_first;
    }

    /** Style resource ids. */
    public static final class StyleIds {
        /**
         * Style ids, e.g. for TextView.setTextAppearance; like every group here, an id of the
         * wrong type fails only at run time.
         */
        public static final int QDTextAppearanceBold = R.style.QDTextAppearanceBold;
        public static final int QDTextAppearanceNormal = R.style.QDTextAppearanceNormal;
        /**
         * These two are style ids, so they cannot stand in for the AnimRes ids, e.g. in
         * AnimationUtils.loadAnimation.
         */
        public static final int ReadMenu_Bottom_Anim_Style = R.style.ReadMenu_Bottom_Anim_Style;
        public static final int ReadMenu_PopupWin_Anim_Style = R.style.ReadMenu_PopupWin_Anim_Style;
        /**
         * A style id, so it can be passed as the theme argument of a Dialog constructor.
         */
        public static final int loadingDialog = R.style.loadingDialog;
    }

    /** View ids. */
    public static final class ViewIds {
        /**
         * View ids for findViewById, which returns null when the id is not in the hierarchy
         * searched; one id may appear in several layouts, so the result depends on where the
         * search starts.
         */
        public static final int audioFloatNightView = R.id.audioFloatNightView;
        public static final int audioFloatView = R.id.audioFloatView;
        public static final int audioPlayNightView = R.id.audioPlayNightView;
        public static final int author = R.id.author;
        public static final int book_img = R.id.book_img;
        public static final int bookmark_local_process = R.id.bookmark_local_process;
        public static final int bookmark_net_process = R.id.bookmark_net_process;
        public static final int btnBack = R.id.btnBack;
        public static final int btnProgressNext = R.id.btnProgressNext;
        public static final int btnProgressPrev = R.id.btnProgressPrev;
        public static final int btnRetry = R.id.btnRetry;
        public static final int btnSave = R.id.btnSave;
        public static final int btnShare = R.id.btnShare;
        public static final int chapterCommentEditNightView = R.id.chapterCommentEditNightView;
        /**
         * Within one hierarchy findViewById returns the first match, so two views that share an id
         * cannot both be reached by that id.
         */
        public static final int cvCurrentPager = R.id.cvCurrentPager;
        public static final int cvNextPager = R.id.cvNextPager;
        public static final int download_tts = R.id.download_tts;
        public static final int famousWordText = R.id.famousWordText;
        public static final int firstpay_sign = R.id.firstpay_sign;
        public static final int flipAnimBackImageView = R.id.flipAnimBackImageView;
        public static final int flipAnimNameTextView = R.id.flipAnimNameTextView;
        public static final int imgAddBookMark = R.id.imgAddBookMark;
        public static final int imgAutoBuy = R.id.imgAutoBuy;
        public static final int imgBack = R.id.imgBack;
        public static final int imgBackColor = R.id.imgBackColor;
        public static final int imgBuy = R.id.imgBuy;
        public static final int imgChapterComment = R.id.imgChapterComment;
        public static final int imgCustomBG = R.id.imgCustomBG;
        public static final int imgFontColor = R.id.imgFontColor;
        public static final int imgFontSizeDecrease = R.id.imgFontSizeDecrease;
        public static final int imgFontSizeIncrease = R.id.imgFontSizeIncrease;
        public static final int imgInteraction = R.id.imgInteraction;
        public static final int imgMenuMore = R.id.imgMenuMore;
        public static final int imgReset = R.id.imgReset;
        public static final int imgStylebg1 = R.id.imgStylebg1;
        public static final int imgStylebg2 = R.id.imgStylebg2;
        public static final int imgStylebg3 = R.id.imgStylebg3;
        public static final int imgStylebg4 = R.id.imgStylebg4;
        public static final int imgStylebg5 = R.id.imgStylebg5;
        /**
         * imgStylebg1 to imgStylebg6 are six separate ids, listed in order.
         */
        public static final int imgStylebg6 = R.id.imgStylebg6;
        public static final int imgTest = R.id.imgTest;
        public static final int imgTing = R.id.imgTing;
        public static final int imgTypeFace = R.id.imgTypeFace;
        public static final int imgTypeFaceSelected = R.id.imgTypeFaceSelected;
        public static final int imgUpdateNotice = R.id.imgUpdateNotice;
        public static final int ivAudioPlay = R.id.ivAudioPlay;
        public static final int ivChapterCommentEdit = R.id.ivChapterCommentEdit;
        public static final int ivLine = R.id.ivLine;
        public static final int ivMoreSettingTip = R.id.ivMoreSettingTip;
        public static final int layoutAddBookMark = R.id.layoutAddBookMark;
        public static final int layoutAutoBuy = R.id.layoutAutoBuy;
        public static final int layoutAutoScroll = R.id.layoutAutoScroll;
        public static final int layoutAutoScrollBox = R.id.layoutAutoScrollBox;
        public static final int layoutBookDes = R.id.layoutBookDes;
        public static final int layoutChapterInfoTip = R.id.layoutChapterInfoTip;
        public static final int layoutColorPanel = R.id.layoutColorPanel;
        public static final int layoutColorPicker = R.id.layoutColorPicker;
        public static final int layoutDashang = R.id.layoutDashang;
        public static final int layoutFlipAnim = R.id.layoutFlipAnim;
        public static final int layoutMenuBottom = R.id.layoutMenuBottom;
        public static final int layoutMenuTop = R.id.layoutMenuTop;
        public static final int layoutMenuTopBox = R.id.layoutMenuTopBox;
        public static final int layoutPinglun = R.id.layoutPinglun;
        public static final int layoutReport = R.id.layoutReport;
        public static final int layoutRoot = R.id.layoutRoot;
        public static final int layoutSetting = R.id.layoutSetting;
        public static final int layoutShare = R.id.layoutShare;
        public static final int layoutSkipTip = R.id.layoutSkipTip;
        public static final int layoutToolBar = R.id.layoutToolBar;
        public static final int layoutTopMore = R.id.layoutTopMore;
        public static final int layoutTuijianpiao = R.id.layoutTuijianpiao;
        public static final int layoutTypeface = R.id.layoutTypeface;
        public static final int layoutUpdateNotice = R.id.layoutUpdateNotice;
        public static final int layoutYuepiao = R.id.layoutYuepiao;
        /**
         * Plain character order puts layout_hongbao after layoutYuepiao, because '_' sorts after
         * upper-case letters.
         */
        public static final int layout_hongbao = R.id.layout_hongbao;
        public static final int listViewFlipAnimSet = R.id.listViewFlipAnimSet;
        public static final int listViewTypeFaceSet = R.id.listViewTypeFaceSet;
        public static final int llAutoScrollStop = R.id.llAutoScrollStop;
        public static final int llChapterCommentEdit = R.id.llChapterCommentEdit;
        public static final int llShare = R.id.llShare;
        public static final int loadingImageView = R.id.loadingImageView;
        public static final int loadingTextView = R.id.loadingTextView;
        public static final int loading_layout = R.id.loading_layout;
        public static final int loading_more_info = R.id.loading_more_info;
        public static final int mark_delete_text = R.id.mark_delete_text;
        public static final int mark_edit_text = R.id.mark_edit_text;
        public static final int mark_error = R.id.mark_error;
        public static final int mark_note = R.id.mark_note;
        public static final int mark_share = R.id.mark_share;
        public static final int name = R.id.name;
        public static final int note_delete = R.id.note_delete;
        public static final int note_edit = R.id.note_edit;
        public static final int note_share = R.id.note_share;
        public static final int pbLoading = R.id.pbLoading;
        public static final int progressBarFlipAnim = R.id.progressBarFlipAnim;
        public static final int progressBarTypeFace = R.id.progressBarTypeFace;
        public static final int rlMoreSetting = R.id.rlMoreSetting;
        public static final int scroll_page_view_content = R.id.scroll_page_view_content;
        public static final int seekBarAutoScrollProgress = R.id.seekBarAutoScrollProgress;
        public static final int seekBarLight = R.id.seekBarLight;
        public static final int seekBarProgress = R.id.seekBarProgress;
        public static final int text_read_buy_activity_text = R.id.text_read_buy_activity_text;
        public static final int text_read_buy_banlance = R.id.text_read_buy_banlance;
        public static final int text_read_buy_banlance_dian = R.id.text_read_buy_banlance_dian;
        public static final int text_read_buy_banlance_yue = R.id.text_read_buy_banlance_yue;
        public static final int text_read_buy_chapter_this_button = R.id.text_read_buy_chapter_this_button;
        public static final int text_read_buy_chapter_this_price = R.id.text_read_buy_chapter_this_price;
        public static final int text_read_buy_chapter_this_title = R.id.text_read_buy_chapter_this_title;
        public static final int text_read_buy_chaptername = R.id.text_read_buy_chaptername;
        public static final int text_read_buy_lock_line1 = R.id.text_read_buy_lock_line1;
        public static final int text_read_buy_lock_line2 = R.id.text_read_buy_lock_line2;
        public static final int text_read_buy_lock_text1 = R.id.text_read_buy_lock_text1;
        public static final int text_read_buy_lock_text2 = R.id.text_read_buy_lock_text2;
        public static final int text_read_buy_other = R.id.text_read_buy_other;
        /**
         * toast_iv and toast_tv are only ids; the view they name depends on the layout that holds
         * them.
         */
        public static final int toast_iv = R.id.toast_iv;
        public static final int toast_tv = R.id.toast_tv;
        public static final int tuijianpiao_bubble = R.id.tuijianpiao_bubble;
        public static final int tvAddToBookShelf = R.id.tvAddToBookShelf;
        public static final int tvChapterCommentSend = R.id.tvChapterCommentSend;
        public static final int tv_hongbao_value = R.id.tv_hongbao_value;
        public static final int tx_hongbao = R.id.tx_hongbao;
        public static final int txvAddBookMark = R.id.txvAddBookMark;
        public static final int txvAutoBuy = R.id.txvAutoBuy;
        public static final int txvAutoScroll = R.id.txvAutoScroll;
        public static final int txvAutoScrollDecrease = R.id.txvAutoScrollDecrease;
        public static final int txvAutoScrollIncrease = R.id.txvAutoScrollIncrease;
        public static final int txvBackColor = R.id.txvBackColor;
        public static final int txvBookMarkNext = R.id.txvBookMarkNext;
        public static final int txvBookMarkPre = R.id.txvBookMarkPre;
        public static final int txvChapterName = R.id.txvChapterName;
        public static final int txvChapterProgress = R.id.txvChapterProgress;
        public static final int txvCustomer = R.id.txvCustomer;
        public static final int txvCustomerReset = R.id.txvCustomerReset;
        public static final int txvDashang = R.id.txvDashang;
        public static final int txvDashangValue = R.id.txvDashangValue;
        public static final int txvError = R.id.txvError;
        public static final int txvEyeProtection = R.id.txvEyeProtection;
        public static final int txvFlipAnim = R.id.txvFlipAnim;
        public static final int txvFontColor = R.id.txvFontColor;
        public static final int txvFontSize = R.id.txvFontSize;
        public static final int txvMoreSetting = R.id.txvMoreSetting;
        public static final int txvOrientation = R.id.txvOrientation;
        public static final int txvPinglun = R.id.txvPinglun;
        public static final int txvReadMenu = R.id.txvReadMenu;
        public static final int txvSetting = R.id.txvSetting;
        public static final int txvStartAutoScroll = R.id.txvStartAutoScroll;
        public static final int txvSwitchLight = R.id.txvSwitchLight;
        public static final int txvSystemLight = R.id.txvSystemLight;
        public static final int txvTuijianpiao = R.id.txvTuijianpiao;
        public static final int txvTuijianpiaoValue = R.id.txvTuijianpiaoValue;
        public static final int txvTypeface = R.id.txvTypeface;
        public static final int txvUpdateNotice = R.id.txvUpdateNotice;
        public static final int txvYuepiao = R.id.txvYuepiao;
        public static final int txvYuepiaoValue = R.id.txvYuepiaoValue;
        public static final int update_laiyuan = R.id.update_laiyuan;
        public static final int viewLine = R.id.viewLine;
        public static final int viewLineBelowBookMark = R.id.viewLineBelowBookMark;
        /**
         * If any of these viewstub ids belongs to a ViewStub, findViewById with it returns null
         * once the stub is inflated, since the stub leaves the hierarchy and the inflated view
         * takes the stub's inflatedId.
         */
        public static final int viewstubAutoScroll = R.id.viewstubAutoScroll;
        public static final int viewstubColorPicker = R.id.viewstubColorPicker;
        public static final int viewstubFlipAnimSet = R.id.viewstubFlipAnimSet;
        public static final int viewstubSetting = R.id.viewstubSetting;
        public static final int viewstubTypeFaceSet = R.id.viewstubTypeFaceSet;
        /**
         * The last view id; this holder cannot tell which layout a view belongs to, because an id
         * stays the same across every layout that uses it.
         */
        public static final int yuepiao_bubble = R.id.yuepiao_bubble;
    }
}
