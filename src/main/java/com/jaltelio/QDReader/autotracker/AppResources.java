/*
 * Holds a fixed table of named int values, grouped under the nested IdResources class, for other
 * code to read by name as AppResources.IdResources.name. Every field is public static final int.
 * All but id_namespace_tag get an int literal in their declaration. id_namespace_tag is assigned
 * in the static initializer at the end of the nested class, which changes how Java treats it.
 * There are no methods, no mutable state and no call order to respect: reading a field is the only
 * way the table is used.
 */
package com.jaltelio.QDReader.autotracker;

/**
 * Declared final so it cannot be subclassed. It declares no fields or methods of its own and
 * serves only as the outer name for IdResources.
 */
public final class AppResources {

    /**
     * Static nested class, so its fields are reached through the outer class name without any
     * instance. Each field initialized with a literal is a constant variable. The compiler copies
     * its value into every class that reads it, and reading it does not trigger initialization of
     * IdResources. If such a value is changed here, every class that reads it must be recompiled,
     * or it keeps the old number. Because they are constants, these fields can also serve as
     * switch case labels.
     */
    public static final class IdResources {
        /**
         * Fields are sorted by name in character-code order, not by value. Uppercase letters sort
         * before '_', and '_' sorts before lowercase letters. New entries should go at their
         * sorted position by name. Values follow no such order: FILL is 2131820739 while
         * ChasingDots, listed earlier, is 2131820746.
         */
        public static final int ChasingDots = 2131820746;
        public static final int Circle = 2131820747;
        public static final int CubeGrid = 2131820748;
        public static final int DoubleBounce = 2131820749;
        /**
         * FILL and the lowercase fill further down are separate fields with different values,
         * 2131820739 and 2131820681. Any lookup must use the exact spelling and case.
         */
        public static final int FILL = 2131820739;
        public static final int FadingCircle = 2131820750;
        public static final int FoldingCube = 2131820751;
        public static final int MultiplePulse = 2131820752;
        public static final int MultiplePulseRing = 2131820753;
        public static final int Pulse = 2131820754;
        public static final int PulseRing = 2131820755;
        public static final int RotatingCircle = 2131820756;
        public static final int RotatingPlane = 2131820757;
        /**
         * STROKE sorts after RotatingPlane and before ThreeBounce because uppercase 'S' falls
         * between 'R' and 'T'. Its all-caps spelling has no effect on its position.
         */
        public static final int STROKE = 2131820740;
        public static final int ThreeBounce = 2131820758;
        public static final int WanderingCubes = 2131820759;
        public static final int Wave = 2131820760;
        /**
         * action0 sorts before action_bar because the digit '0' has a lower character code than
         * '_'.
         */
        public static final int action0 = 2131823000;
        public static final int action_bar = 2131820808;
        public static final int action_bar_activity_content = 2131820544;
        public static final int action_bar_container = 2131820807;
        public static final int action_bar_root = 2131820803;
        public static final int action_bar_spinner = 2131820545;
        public static final int action_bar_subtitle = 2131820775;
        public static final int action_bar_title = 2131820774;
        public static final int action_container = 2131822998;
        public static final int action_context_bar = 2131820809;
        public static final int action_divider = 2131823004;
        public static final int action_image = 2131822999;
        public static final int action_menu_divider = 2131820546;
        public static final int action_menu_presenter = 2131820547;
        public static final int action_mode_bar = 2131820805;
        public static final int action_mode_bar_stub = 2131820804;
        public static final int action_mode_close_button = 2131820776;
        public static final int action_text = 2131821628;
        public static final int actions = 2131823012;
        public static final int activity_chooser_view_content = 2131820777;
        public static final int add = 2131820654;
        public static final int adjust_height = 2131820696;
        public static final int adjust_width = 2131820697;
        public static final int agree_checkbox = 2131821577;
        public static final int alertTitle = 2131820796;
        public static final int all = 2131820634;
        public static final int always = 2131820714;
        public static final int async = 2131820686;
        public static final int auto = 2131820664;
        public static final int automatic = 2131820769;
        public static final int barrage_view_textview = 2131821629;
        public static final int basic = 2131820635;
        public static final int beginning = 2131820694;
        public static final int big = 2131820707;
        public static final int blocking = 2131820687;
        public static final int bottom = 2131820667;
        public static final int bottomArrow = 2131823182;
        public static final int bottom_progress_bar = 2131821870;
        public static final int bottom_separator = 2131823663;
        public static final int box_count = 2131820766;
        public static final int browser_actions_header_text = 2131821874;
        public static final int browser_actions_menu_item_icon = 2131821876;
        public static final int browser_actions_menu_item_text = 2131821877;
        public static final int browser_actions_menu_items = 2131821875;
        public static final int browser_actions_menu_view = 2131821873;
        public static final int browser_progress = 2131821413;
        public static final int btnBack = 2131820900;
        public static final int btnCancel = 2131823188;
        public static final int btnCenter = 2131823587;
        public static final int btnCenterLayout = 2131823586;
        public static final int btnClose = 2131821414;
        public static final int btnLeft = 2131821190;
        public static final int btnLeftLayout = 2131823585;
        public static final int btnNeverShow = 2131823187;
        public static final int btnPay = 2131824080;
        public static final int btnRefresh = 2131824053;
        public static final int btnRight = 2131823165;
        public static final int btnRightLayout = 2131823588;
        public static final int btnStartTTS = 2131823186;
        public static final int button = 2131820767;
        public static final int buttonPanel = 2131820783;
        public static final int button_test = 2131824094;
        public static final int call_to_action_view = 2131823652;
        public static final int cancel = 2131821981;
        public static final int cancelImgBtn = 2131823082;
        public static final int cancel_action = 2131823001;
        public static final int cancel_button = 2131821987;
        public static final int cboxPact = 2131824081;
        public static final int center = 2131820668;
        public static final int chains = 2131820636;
        /**
         * checkBox here and checkbox two lines below differ only in case and hold different
         * values, 2131821762 and 2131820799. Using one in place of the other gives a different
         * number with no compile error.
         */
        public static final int checkBox = 2131821762;
        public static final int checkImg = 2131823088;
        public static final int checkbox = 2131820799;
        public static final int chronometer = 2131823008;
        public static final int close_btn = 2131823057;
        public static final int collapseActionView = 2131820715;
        public static final int com_facebook_body_frame = 2131821991;
        public static final int com_facebook_button_xout = 2131821993;
        public static final int com_facebook_device_auth_instructions = 2131821986;
        public static final int com_facebook_fragment_container = 2131821983;
        public static final int com_facebook_login_fragment_progress_bar = 2131821988;
        public static final int com_facebook_smart_instructions_0 = 2131821989;
        public static final int com_facebook_smart_instructions_or = 2131821990;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131821995;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131821994;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131821992;
        public static final int confirmation_code = 2131821984;
        public static final int container = 2131821404;
        /**
         * content, contentPanel, contentView and content_tv are four distinct fields. contentPanel
         * precedes contentView because 'P' sorts before 'V', and both precede content_tv because
         * uppercase sorts before '_'.
         */
        public static final int content = 2131822651;
        public static final int contentPanel = 2131820786;
        public static final int contentView = 2131821396;
        public static final int content_tv = 2131823019;
        public static final int coordinator = 2131822161;
        public static final int custom = 2131820793;
        public static final int customPanel = 2131820792;
        public static final int custom_view = 2131823078;
        public static final int custom_view2 = 2131823071;
        public static final int dark = 2131820744;
        public static final int decor_content_parent = 2131820806;
        public static final int default_activity_button = 2131820780;
        public static final int desc = 2131823076;
        public static final int desc2 = 2131823077;
        public static final int design_bottom_sheet = 2131822163;
        public static final int design_menu_item_action_area = 2131822170;
        public static final int design_menu_item_action_area_stub = 2131822169;
        public static final int design_menu_item_text = 2131822168;
        public static final int design_navigation_view = 2131822167;
        public static final int disableHome = 2131820643;
        public static final int display_always = 2131820770;
        public static final int editCardNum = 2131824069;
        public static final int editCardPassword = 2131824070;
        public static final int editCustom = 2131824064;
        public static final int editMobileNum = 2131824071;
        public static final int editMobileVerCode = 2131824076;
        public static final int edit_query = 2131820810;
        public static final int edtCode = 2131824103;
        public static final int empty_content_icon_btn = 2131823109;
        public static final int empty_content_icon_icon = 2131823105;
        public static final int empty_content_icon_text = 2131823106;
        public static final int empty_layout = 2131821693;
        public static final int empty_link = 2131823108;
        public static final int empty_sub_text = 2131823107;
        public static final int emptyview = 2131823669;
        public static final int end = 2131820671;
        public static final int end_padder = 2131823014;
        public static final int expand_activities_button = 2131820778;
        public static final int expanded_menu = 2131820798;
        public static final int expendtext = 2131821579;
        public static final int fill = 2131820681;
        public static final int fixed = 2131820761;
        public static final int floatingtext_wrapper = 2131820561;
        public static final int forever = 2131820688;
        public static final int getPhoneValidateButton = 2131824100;
        public static final int getValidateCodeButton = 2131824098;
        public static final int ghost_view = 2131820562;
        public static final int glide_tag_id = 2131820563;
        public static final int grid = 2131820719;
        public static final int gridAmount = 2131824078;
        public static final int heart_off = 2131824107;
        public static final int heart_on = 2131824106;
        public static final int height = 2131820662;
        public static final int higher = 2131820706;
        public static final int home = 2131820565;
        public static final int homeAsUp = 2131820644;
        public static final int horizontal = 2131820720;
        public static final int icon = 2131820782;
        public static final int icon_group = 2131823013;
        public static final int icon_iv = 2131823016;
        public static final int icon_only = 2131820741;
        public static final int id_auto_point_logname = 2131820566;
        /**
         * Declared without an initializer, so this is a blank final and not a constant variable,
         * unlike every other field here. It must be assigned exactly once, which the static
         * initializer at the end of the class does. It cannot be used as a switch case label.
         * Reading it first initializes IdResources, so readers see the value set in that
         * initializer.
         */
        public static final int id_namespace_tag;
        public static final int ifRoom = 2131820716;
        public static final int image = 2131820779;
        public static final int img = 2131821569;
        public static final int imgADIcon = 2131824051;
        public static final int imgChannelIcon = 2131824055;
        public static final int imgClose = 2131823059;
        public static final int imgCover = 2131820569;
        public static final int imgSelected = 2131824068;
        public static final int imgValidateCode = 2131824097;
        public static final int imgValidateCodeLayout = 2131824096;
        public static final int indicator_container = 2131823036;
        public static final int indicator_defalut_container = 2131823035;
        public static final int info = 2131823009;
        public static final int inline = 2131820768;
        public static final int input = 2131824095;
        public static final int invisible = 2131820665;
        public static final int italic = 2131820689;
        public static final int item_touch_helper_previous_elevation = 2131820574;
        public static final int iv_tts_notification_cover = 2131823189;
        public static final int iv_tts_notification_next_chapter = 2131823193;
        public static final int iv_tts_notification_play_pause = 2131823192;
        public static final int large = 2131820772;
        public static final int largeLabel = 2131822160;
        public static final int layoutAD = 2131820576;
        public static final int layoutChannelDianxin = 2131824074;
        public static final int layoutChannelLiantong = 2131824073;
        public static final int layoutChannelYidong = 2131824072;
        public static final int layoutChannelsItem = 2131824054;
        public static final int layoutContainer = 2131822525;
        public static final int layoutCustom = 2131824062;
        public static final int layoutDetailAmount = 2131824065;
        public static final int layoutDetailInfo = 2131824084;
        public static final int layoutFail = 2131824090;
        public static final int layoutSpeaker = 2131823184;
        public static final int layoutSuccess = 2131824086;
        public static final int layoutSuccessInfo = 2131824087;
        public static final int layoutTitle = 2131820577;
        public static final int layoutVerCode = 2131824075;
        public static final int layoutView = 2131822266;
        public static final int left = 2131820673;
        public static final int leftArrow = 2131823180;
        public static final int light = 2131820745;
        public static final int lin = 2131823072;
        public static final int linOprateBtn = 2131823079;
        public static final int linTip = 2131824102;
        public static final int line1 = 2131820578;
        public static final int line3 = 2131820579;
        /**
         * listMode, list_item and listview follow the sorting rule: 'M' precedes '_', and '_'
         * precedes 'v'.
         */
        public static final int listMode = 2131820640;
        public static final int list_item = 2131820781;
        public static final int listview = 2131821369;
        public static final int ll_container = 2131822448;
        public static final int lottie_layer_name = 2131820583;
        public static final int mEditText = 2131823074;
        public static final int mEditText2 = 2131823075;
        public static final int mTitle = 2131822948;
        public static final int mValidateCodeWebView = 2131823985;
        public static final int mWebViewLayout = 2131824092;
        public static final int masked = 2131824105;
        public static final int media_actions = 2131823003;
        public static final int message = 2131820823;
        public static final int middle = 2131820695;
        public static final int mini = 2131820684;
        public static final int multiply = 2131820655;
        public static final int navigation_header_container = 2131822166;
        public static final int neutral = 2131823080;
        public static final int never = 2131820717;
        public static final int never_display = 2131820771;
        public static final int night = 2131823081;
        public static final int nightView = 2131822281;
        public static final int none = 2131820637;
        public static final int normal = 2131820641;
        public static final int notice_view = 2131823015;
        public static final int notification_background = 2131823010;
        public static final int notification_main_column = 2131823006;
        public static final int notification_main_column_container = 2131823005;
        public static final int open_graph = 2131820763;
        public static final int packed = 2131820632;
        public static final int page = 2131820764;
        public static final int parallax = 2131820677;
        public static final int parent = 2131820629;
        public static final int parentPanel = 2131820785;
        public static final int parent_matrix = 2131820584;
        public static final int phoneValidateCode = 2131824099;
        public static final int pin = 2131820678;
        public static final int popup = 2131823181;
        public static final int progress = 2131821627;
        /**
         * progressBar and progress_bar on the next line are distinct fields with values 2131822176
         * and 2131821985. They must not be treated as interchangeable.
         */
        public static final int progressBar = 2131822176;
        public static final int progress_bar = 2131821985;
        public static final int progress_circular = 2131820585;
        public static final int progress_horizontal = 2131820586;
        public static final int qdLoadingMoreView = 2131823128;
        public static final int qd_loading_view_error = 2131823130;
        public static final int qd_loading_view_error_btn = 2131823133;
        public static final int qd_loading_view_error_image = 2131823131;
        public static final int qd_loading_view_error_text = 2131823132;
        public static final int qdivCover = 2131821687;
        public static final int qdtoast_img = 2131823167;
        public static final int qdtoast_text = 2131823168;
        public static final int quote_tweet_holder = 2131823662;
        public static final int radio = 2131820801;
        public static final int recyclerPayDetail = 2131824085;
        public static final int recyclerViewPayChannels = 2131824059;
        public static final int restart = 2131820698;
        public static final int reverse = 2131820699;
        public static final int right = 2131820674;
        public static final int rightArrow = 2131821570;
        public static final int right_icon = 2131823011;
        public static final int right_side = 2131823007;
        public static final int rltInfo = 2131823456;
        public static final int save_image_matrix = 2131820591;
        public static final int save_non_transition_alpha = 2131820592;
        public static final int save_scale_type = 2131820593;
        public static final int screen = 2131820656;
        public static final int scrollIndicatorDown = 2131820791;
        public static final int scrollIndicatorUp = 2131820787;
        /**
         * scrollView and scroll_view on the next line differ only by case and underscore. Their
         * values are 2131820788 and 2131823037, so picking the wrong one silently yields another
         * number.
         */
        public static final int scrollView = 2131820788;
        public static final int scroll_view = 2131823037;
        public static final int scrollable = 2131820762;
        public static final int search_badge = 2131820812;
        public static final int search_bar = 2131820811;
        public static final int search_button = 2131820813;
        public static final int search_close_btn = 2131820818;
        public static final int search_edit_frame = 2131820814;
        public static final int search_go_btn = 2131820820;
        public static final int search_mag_icon = 2131820815;
        public static final int search_plate = 2131820816;
        public static final int search_src_text = 2131820817;
        public static final int search_voice_btn = 2131820821;
        public static final int select_dialog_listview = 2131820822;
        public static final int shortcut = 2131820800;
        public static final int showCustom = 2131820645;
        public static final int showHome = 2131820646;
        public static final int showTitle = 2131820647;
        public static final int slidable_content = 2131820596;
        public static final int slidable_panel = 2131820597;
        public static final int small = 2131820773;
        public static final int smallLabel = 2131822159;
        public static final int snackbar_action = 2131822165;
        public static final int snackbar_text = 2131822164;
        public static final int spacer = 2131820784;
        public static final int spinkitView = 2131822814;
        public static final int split = 2131821692;
        public static final int split_action_bar = 2131820598;
        public static final int split_line = 2131821872;
        public static final int spread = 2131820630;
        public static final int spread_inside = 2131820633;
        public static final int src_atop = 2131820657;
        public static final int src_in = 2131820658;
        public static final int src_over = 2131820659;
        public static final int standard = 2131820742;
        public static final int start = 2131820675;
        public static final int status_bar_latest_event_content = 2131823002;
        public static final int strong = 2131820700;
        public static final int submenuarrow = 2131820802;
        public static final int submit_area = 2131820819;
        public static final int suggesttext = 2131821578;
        public static final int sure = 2131821982;
        public static final int sureOrNeutralLayout = 2131822366;
        public static final int swipe = 2131823592;
        public static final int swipe_refresh_layout = 2131820845;
        public static final int tabMode = 2131820642;
        public static final int tag_transition_group = 2131820610;
        public static final int tag_tv = 2131823017;
        public static final int tag_view_target = 2131820612;
        public static final int tag_view_touch = 2131820613;
        public static final int text = 2131820614;
        public static final int text2 = 2131820615;
        public static final int textSpacerNoButtons = 2131820790;
        public static final int textSpacerNoTitle = 2131820789;
        /**
         * text_input_password_toggle sorts before textinput_counter because '_' has a lower
         * character code than the lowercase 'i'.
         */
        public static final int text_input_password_toggle = 2131822171;
        public static final int textinput_counter = 2131820616;
        public static final int textinput_error = 2131820617;
        public static final int time = 2131822650;
        public static final int time_tv = 2131823018;
        public static final int title = 2131820618;
        public static final int titleDividerNoCustom = 2131820797;
        public static final int title_container = 2131823038;
        public static final int title_template = 2131820795;
        public static final int toast_root_view = 2131823166;
        public static final int top = 2131820676;
        public static final int topArrow = 2131823179;
        public static final int topPanel = 2131820794;
        public static final int top_bar_layout = 2131824093;
        public static final int topmargin = 2131823073;
        public static final int touch_outside = 2131822162;
        public static final int transition_current_scene = 2131820619;
        public static final int transition_layout_save = 2131820620;
        public static final int transition_position = 2131820621;
        public static final int transition_scene_layoutid_cache = 2131820622;
        public static final int transition_transform = 2131820623;
        public static final int tvAuthorName = 2131820959;
        public static final int tvBookName = 2131820852;
        public static final int tvCategory = 2131822080;
        public static final int tvContentTitle = 2131823160;
        public static final int tvSendSms = 2131824104;
        public static final int tvSubmit = 2131821477;
        public static final int tvTips = 2131824101;
        public static final int tv_tts_notification_artistalbum = 2131823191;
        public static final int tv_tts_notification_trackname = 2131823190;
        /**
         * The fields beginning tw__ sort ahead of tweet_media_view because '_' precedes 'e'.
         * tw__entity_index lies far below the other values in this prefix group at 2131820625, so
         * a shared prefix says nothing about the range of the values.
         */
        public static final int tw__aspect_ratio_media_container = 2131823653;
        public static final int tw__author_attribution = 2131823664;
        public static final int tw__author_avatar = 2131823637;
        public static final int tw__char_count = 2131823644;
        public static final int tw__composer_close = 2131823635;
        public static final int tw__composer_header = 2131823634;
        public static final int tw__composer_profile_divider = 2131823638;
        public static final int tw__composer_scroll_view = 2131823639;
        public static final int tw__composer_toolbar = 2131823643;
        public static final int tw__composer_toolbar_divider = 2131823642;
        public static final int tw__composer_view = 2131823631;
        public static final int tw__current_time = 2131823666;
        public static final int tw__duration = 2131823668;
        public static final int tw__edit_tweet = 2131823640;
        public static final int tw__entity_index = 2131820625;
        public static final int tw__gif_badge = 2131823647;
        public static final int tw__image_view = 2131823641;
        public static final int tw__post_tweet = 2131823645;
        public static final int tw__progress = 2131823667;
        public static final int tw__spinner = 2131823633;
        public static final int tw__state_control = 2131823665;
        public static final int tw__tweet_action_bar = 2131823628;
        public static final int tw__tweet_author_avatar = 2131823657;
        public static final int tw__tweet_author_full_name = 2131823658;
        public static final int tw__tweet_author_screen_name = 2131823659;
        public static final int tw__tweet_like_button = 2131823629;
        public static final int tw__tweet_media_badge = 2131823655;
        public static final int tw__tweet_retweeted_by = 2131823656;
        public static final int tw__tweet_share_button = 2131823630;
        public static final int tw__tweet_text = 2131823661;
        public static final int tw__tweet_timestamp = 2131823660;
        public static final int tw__twitter_logo = 2131823636;
        public static final int tw__video_duration = 2131823648;
        public static final int tw__view_pager = 2131823646;
        public static final int tw__web_view = 2131823632;
        public static final int tweet_media_view = 2131823654;
        public static final int txtADInfo = 2131824052;
        public static final int txvAmount = 2131824067;
        public static final int txvAmountProm = 2131824066;
        public static final int txvChannelName = 2131824056;
        public static final int txvChannelProm = 2131824057;
        public static final int txvChannelPromInfo = 2131824058;
        public static final int txvExtraInfo = 2131824083;
        public static final int txvFinish = 2131824091;
        public static final int txvInfo = 2131823129;
        public static final int txvMobileVerCode = 2131824077;
        public static final int txvPact = 2131824082;
        public static final int txvPaypalUserInfo = 2131824079;
        public static final int txvResultAmount = 2131824089;
        public static final int txvResultChannel = 2131824088;
        public static final int txvTTSSpeaker = 2131823185;
        public static final int txvYWAmount = 2131824063;
        /**
         * ultimate_list and the fields that follow show that underscores inside a name take part
         * in sorting the same way as at its start.
         */
        public static final int ultimate_list = 2131822422;
        public static final int unCheckImg = 2131823089;
        public static final int uniform = 2131820660;
        public static final int unknown = 2131820765;
        public static final int up = 2131820627;
        public static final int useLogo = 2131820648;
        public static final int vertical = 2131820721;
        public static final int video_control_view = 2131823651;
        public static final int video_progress_view = 2131823650;
        public static final int video_view = 2131823649;
        public static final int view_offset_helper = 2131820628;
        public static final int visible = 2131820666;
        public static final int weak = 2131820701;
        public static final int webView = 2131821410;
        public static final int wide = 2131820743;
        public static final int width = 2131820663;
        public static final int withText = 2131820718;
        public static final int wrap = 2131820631;
        public static final int wrap_content = 2131820661;
        /**
         * ywpay_checkImg and ywpay_unCheckImg end the sorted list, since 'y' is the highest
         * leading character used.
         */
        public static final int ywpay_checkImg = 2131824060;
        public static final int ywpay_unCheckImg = 2131824061;

        static {
            // Required assignment of the blank final id_namespace_tag. Removing it is a compile
            // error. Moving the literal into the declaration would turn the field into a constant
            // variable, which callers would then inline and which would no longer force class
            // initialization.
            id_namespace_tag = 2131820567;
        }

    }

}
