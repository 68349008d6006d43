/*
 * Holds fixed int ids in two nested holder classes, one for strings and one for dimensions, with
 * no methods and no mutable state. Callers read the public fields directly. Most fields carry a
 * literal on their declaration, which makes them compile-time constants that the Java compiler
 * copies into each calling class. The rest are blank finals filled in by a static block, so they
 * are read at run time and first start that holder class's initialization. The numbers are plain
 * literals and nothing here derives or checks them, so a changed id must be edited by hand in the
 * field for that name.
 */
package com.jaltelio.QDReader.core;

/**
 * Only scopes the two nested holders and declares no fields or methods of its own. Loading it does
 * not initialize either nested class. Each holder runs its own static block separately, when one
 * of its non-constant fields is first read.
 */
public final class AppResources {


    /**
     * Mixes two kinds of field. Fields with a literal on the declaration are constant variables
     * and can serve as switch case labels or annotation values. Blank finals, such as
     * LOGIN_FAIL_EKEY, get their value from the static block at the end of this class and cannot
     * serve there. Before turning a literal field into a blank final, check whether any case label
     * uses it, or that caller stops compiling.
     */
    public static final class StringResources {

        /**
         * This first run of ids steps by one, from 2131296256 here to 2131296272 for
         * abc_toolbar_collapse_description: seventeen names for seventeen values with no gap. The
         * values rise in the character order of the abc_ names as declared.
         */
        public static final int abc_action_bar_home_description = 2131296256;   //Android系统字符串
        public static final int abc_action_bar_up_description = 2131296257;           //Android系统字符串
        public static final int abc_action_menu_overflow_description = 2131296258;//Android系统字符串
        public static final int abc_action_mode_done = 2131296259;                //Android系统字符串
        public static final int abc_activity_chooser_view_see_all = 2131296260;   //Android系统字符串
        public static final int abc_activitychooserview_choose_application = 2131296261;//Android系统字符串
        public static final int abc_capital_off = 2131296262;                     //Android系统字符串
        public static final int abc_capital_on = 2131296263;                      //Android系统字符串
        public static final int abc_search_hint = 2131296264;                     //Android系统字符串
        public static final int abc_searchview_description_clear = 2131296265;    //Android系统字符串
        public static final int abc_searchview_description_query = 2131296266;    //Android系统字符串
        public static final int abc_searchview_description_search = 2131296267;   //Android系统字符串
        public static final int abc_searchview_description_submit = 2131296268;   //Android系统字符串
        public static final int abc_searchview_description_voice = 2131296269;    //Android系统字符串
        public static final int abc_shareactionprovider_share_with = 2131296270;  //Android系统字符串
        public static final int abc_shareactionprovider_share_with_application = 2131296271;//Android系统字符串
        public static final int abc_toolbar_collapse_description = 2131296272;    //Android系统字符串
        /**
         * search_menu_title takes 2131296315, one above fcm_fallback_notification_channel_label
         * (2131296314) further down. status_bar_notification_info_overflow at 2131296316 sits just
         * below tw__composer_hint at 2131296317. Values in this class are therefore not grouped by
         * where a field is declared, so look up a field's numeric neighbours by value, not by its
         * place in the file.
         */
        public static final int search_menu_title = 2131296315;       //Android系统字符串
        public static final int status_bar_notification_info_overflow = 2131296316;//Android系统字符串

        /**
         * This block jumps to a separate range: 2131299456 is 3200 above the first string id,
         * 2131296256. The twelve abc_font_family_ names take 2131299456 through 2131299467 in the
         * character order of their suffixes, body_1 first and title last.
         */
        public static final int abc_font_family_body_1_material = 2131299456;    //Android系统字符串
        public static final int abc_font_family_body_2_material = 2131299457;    //Android系统字符串
        public static final int abc_font_family_button_material = 2131299458;    //Android系统字符串
        public static final int abc_font_family_caption_material = 2131299459;   //Android系统字符串
        public static final int abc_font_family_display_1_material = 2131299460; //Android系统字符串
        public static final int abc_font_family_display_2_material = 2131299461; //Android系统字符串
        public static final int abc_font_family_display_3_material = 2131299462; //Android系统字符串
        public static final int abc_font_family_display_4_material = 2131299463; //Android系统字符串
        public static final int abc_font_family_headline_material = 2131299464;  //Android系统字符串
        public static final int abc_font_family_menu_material = 2131299465;      //Android系统字符串
        public static final int abc_font_family_subhead_material = 2131299466;   //Android系统字符串
        public static final int abc_font_family_title_material = 2131299467;     //Android系统字符串
        /**
         * appbar_scrolling_view_behavior is 2131299468 and bottom_sheet_behavior is 2131299470. No
         * field in this list uses 2131299469, so neighbouring names in this range do not always
         * differ by exactly one.
         */
        public static final int appbar_scrolling_view_behavior = 2131299468;     //Android系统字符串
        public static final int bottom_sheet_behavior = 2131299470;              //Android系统字符串
        /**
         * character_counter_pattern is 2131299471 and the next field holds 2131299490. The
         * eighteen values in between belong to no field in this block.
         */
        public static final int character_counter_pattern = 2131299471;           //Android系统字符串
        public static final int password_toggle_content_description = 2131299490;//Android系统字符串
        /**
         * The four path_password_ ids run from 2131299491 to 2131299494, right after
         * password_toggle_content_description at 2131299490. path_password_eye sorts before its
         * longer path_password_eye_mask_ siblings, and strike_through sorts last because s follows
         * e, which matches the values.
         */
        public static final int path_password_eye = 2131299491;                   //Android系统字符串
        public static final int path_password_eye_mask_strike_through = 2131299492;//Android系统字符串
        public static final int path_password_eye_mask_visible = 2131299493;     //Android系统字符串
        public static final int path_password_strike_through = 2131299494;       //Android系统字符串

        /**
         * Declared first in this group but holds 2131296314, above every common_ id that follows.
         * Those run from 2131296296 to 2131296313.
         */
        public static final int fcm_fallback_notification_channel_label = 2131296314;//Google字符串
        /**
         * The declaration order in this group does not follow the values: unknown_issue
         * (2131296304) and notification_channel_name (2131296302) come ahead of enable_button
         * (2131296296). By name, unknown_issue falls between notification_ticker at 2131296303 and
         * unsupported_text at 2131296305, since k sorts before s.
         */
        public static final int common_google_play_services_unknown_issue = 2131296304;//Google字符串
        public static final int common_google_play_services_notification_channel_name = 2131296302;//Google字符串
        public static final int common_google_play_services_enable_button = 2131296296;//Google字符串
        public static final int common_google_play_services_enable_text = 2131296297;//Google字符串
        public static final int common_google_play_services_enable_title = 2131296298;//Google字符串
        public static final int common_google_play_services_install_button = 2131296299;//Google字符串
        public static final int common_google_play_services_install_text = 2131296300;//Google字符串
        public static final int common_google_play_services_install_title = 2131296301;//Google字符串
        public static final int common_google_play_services_notification_ticker = 2131296303;//Google字符串
        public static final int common_google_play_services_unsupported_text = 2131296305;//Google字符串
        public static final int common_google_play_services_update_button = 2131296306;//Google字符串
        public static final int common_google_play_services_update_text = 2131296307;//Google字符串
        public static final int common_google_play_services_update_title = 2131296308;//Google字符串
        public static final int common_google_play_services_updating_text = 2131296309;//Google字符串
        public static final int common_google_play_services_wear_update_text = 2131296310;//Google字符串
        /**
         * common_open_on_phone at 2131296311 and the two signin ids at 2131296312 and 2131296313
         * continue straight after the wear_update id at 2131296310. The eighteen common_ names
         * therefore fill 2131296296 to 2131296313 with no value skipped.
         */
        public static final int common_open_on_phone = 2131296311;            //Google字符串
        public static final int common_signin_button_text = 2131296312;       //Google字符串
        public static final int common_signin_button_text_long = 2131296313;  //Google字符串

        /**
         * The tw__ string ids run from 2131296317 to 2131296334: eighteen values for eighteen
         * names, with no gap. The lowest, this field, is one above
         * status_bar_notification_info_overflow.
         */
        public static final int tw__composer_hint = 2131296317;               //Twitter字符串
        /**
         * Declared before tw__like_tweet but holds the larger id, 2131296319 against 2131296318.
         * The underscore after like sorts before the letter d, so the shorter name gets the lower
         * value. Check values, not positions, before renumbering.
         */
        public static final int tw__liked_tweet = 2131296319;                 //Twitter字符串
        public static final int tw__like_tweet = 2131296318;                  //Twitter字符串
        public static final int tw__loading_tweet = 2131296320;               //Twitter字符串
        public static final int tw__login_btn_txt = 2131296321;               //Twitter字符串
        public static final int tw__max_tweet_chars = 2131296322;             //Twitter字符串
        public static final int tw__pause = 2131296323;                       //Twitter字符串
        public static final int tw__play = 2131296324;                        //Twitter字符串
        public static final int tw__post_tweet = 2131296325;                  //Twitter字符串
        public static final int tw__relative_date_format_long = 2131296326;   //Twitter字符串
        public static final int tw__relative_date_format_short = 2131296327;  //Twitter字符串
        public static final int tw__replay = 2131296328;                      //Twitter字符串
        public static final int tw__retweeted_by_format = 2131296329;         //Twitter字符串
        public static final int tw__share_content_format = 2131296330;        //Twitter字符串
        public static final int tw__share_subject_format = 2131296331;        //Twitter字符串
        public static final int tw__share_tweet = 2131296332;                 //Twitter字符串
        public static final int tw__tweet_content_description = 2131296333;  //Twitter字符串
        public static final int tw__tweet_media = 2131296334;                 //Twitter字符串
        /**
         * The com_facebook_ string ids fill 2131296273 to 2131296295, twenty-three values for
         * twenty-three names. They sit directly below the common_ group that starts at 2131296296,
         * so the two groups form one unbroken run.
         */
        public static final int com_facebook_image_download_unknown_error = 2131296274;   //Facebook字符串
        public static final int com_facebook_internet_permission_error_message = 2131296275;//Facebook字符串
        public static final int com_facebook_internet_permission_error_title = 2131296276;//Facebook字符串
        public static final int com_facebook_like_button_liked = 2131296277;      //Facebook字符串
        public static final int com_facebook_like_button_not_liked = 2131296278;  //Facebook字符串
        public static final int com_facebook_loading = 2131296279;                    //Facebook字符串
        public static final int com_facebook_loginview_cancel_action = 2131296280;//Facebook字符串
        public static final int com_facebook_loginview_log_in_button = 2131296281;//Facebook字符串
        public static final int com_facebook_loginview_log_in_button_continue = 2131296282;//Facebook字符串
        public static final int com_facebook_loginview_log_in_button_long = 2131296283;   //Facebook字符串
        public static final int com_facebook_loginview_log_out_action = 2131296284;       //Facebook字符串
        public static final int com_facebook_loginview_log_out_button = 2131296285;       //Facebook字符串
        public static final int com_facebook_loginview_logged_in_as = 2131296286;         //Facebook字符串
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131296287;//Facebook字符串
        public static final int com_facebook_send_button_text = 2131296288;           //Facebook字符串
        public static final int com_facebook_share_button_text = 2131296289;          //Facebook字符串
        public static final int com_facebook_smart_device_instructions = 2131296290;  //Facebook字符串
        public static final int com_facebook_smart_device_instructions_or = 2131296291;   //Facebook字符串
        public static final int com_facebook_smart_login_confirmation_cancel = 2131296292;//Facebook字符串
        public static final int com_facebook_smart_login_confirmation_continue_as = 2131296293;//Facebook字符串
        public static final int com_facebook_smart_login_confirmation_title = 2131296294; //Facebook字符串
        public static final int com_facebook_tooltip_default = 2131296295;                //Facebook字符串
        /**
         * Listed last but holds the lowest value of its group, 2131296273, one above
         * abc_toolbar_collapse_description at 2131296272. device sorts ahead of button, image,
         * internet and the other suffixes.
         */
        public static final int com_facebook_device_auth_instructions = 2131296273;   //Facebook字符串

        /**
         * A blank final: Java requires the static block below to assign it exactly once, and
         * compilation fails if it is missing or assigned twice. Its value, 2131296372, is not a
         * compile-time constant. Reading it from another class first runs StringResources' static
         * initializer.
         */
        public static final int LOGIN_FAIL_EKEY;
        public static final int LOGIN_FAIL_ECARD;
        public static final int ERROR_NO_LOGIN;
        /**
         * Unlike the LOGIN_ names around it, this field carries its literal, so other classes
         * compile 2131296376 straight into their own code. If this number changes, a caller sees
         * the new value only after that caller is also recompiled. The blank finals nearby are
         * read at run time and pick up a change as soon as this class is rebuilt.
         */
        public static final int LOGIN_FAIL_PWD = 2131296376;
        public static final int LOGIN_FAIL_CMFU;
        public static final int LOGIN_FAIL_MOBILE;
        public static final int LOGIN_FAIL_MOBILE_VALIDATE;
        public static final int LOGIN_FAIL_NO_NEXT;
        public static final int LOGIN_PARAM_ERROR;               //参数信息有误
        /**
         * Receives 2131296377 in the static block, and LOGIN_PARAM_ERROR above receives
         * 2131296378. The nine LOGIN_ names, from LOGIN_FAIL_CMFU at 2131296370 to
         * LOGIN_PARAM_ERROR, cover every value in that span exactly once.
         */
        public static final int LOGIN_OUT;

        /**
         * Gets 2131296358 in the static block, in the same range as the other uppercase ERROR_
         * names set there.
         */
        public static final int ERROR_SOCKET_TIMEOUT;
        /**
         * ERROR_AUTHORIZATION, ERROR_FORBIDDEN and ERROR_NOT_FOUND are consecutive literal
         * constants, 2131299326 to 2131299328. That is 2968 above ERROR_SOCKET_TIMEOUT, so the
         * ERROR_ names do not share one contiguous block, and a range test over the lower ERROR_
         * ids would miss these three.
         */
        public static final int ERROR_AUTHORIZATION = 2131299326;
        public static final int ERROR_FORBIDDEN = 2131299327;
        public static final int ERROR_NOT_FOUND = 2131299328;

        /**
         * These five blank finals are scattered by value. REGIST_FAIL is 2131296384,
         * VIP_CHAPTER_EXPIRETIME_ERROR 2131296398, VIP_CHAPTER_DECRYPT_ERROR 2131296397,
         * UPDATE_BOOK_ERROR 2131296394 and ERROR_NO_CHAPTERITEM 2131296353. DECRYPT sits one below
         * EXPIRETIME because D sorts before E.
         */
        public static final int REGIST_FAIL;
        public static final int VIP_CHAPTER_EXPIRETIME_ERROR;
        public static final int VIP_CHAPTER_DECRYPT_ERROR;
        public static final int UPDATE_BOOK_ERROR;
        public static final int ERROR_NO_CHAPTERITEM;
        /**
         * A literal constant at 2131296345. The two EPUB_DRM_ blank finals after it get 2131296348
         * for IMEI_EMPTY and 2131296347 for FULL in the static block, FULL being lower because F
         * sorts before I.
         */
        public static final int DUPLICATE_BOOKSHELF = 2131296345;
        public static final int EPUB_DRM_IMEI_EMPTY;
        public static final int EPUB_DRM_FULL;
        /**
         * QQ_QUICK_LOGIN_ERR gets 2131296383 and SYNC_BOOKSHELF_SUCCESS gets 2131296392, one above
         * SYNC_BOOKSHELF_ERROR further down.
         */
        public static final int QQ_QUICK_LOGIN_ERR;
        public static final int SYNC_BOOKSHELF_SUCCESS;

        /**
         * Holds 2131296336, the smallest value among the uppercase names in this class.
         * GET_BOOK_LIST_ERROR and GET_CATEGORY_LIST_ERROR follow as 2131296362 and 2131296363, B
         * sorting before C.
         */
        public static final int ADD_BOOK_ERROR;
        public static final int GET_BOOK_LIST_ERROR;
        public static final int GET_CATEGORY_LIST_ERROR;
        public static final int CREATE_BOOK_INFO_ERROR;
        /**
         * The three SQLITE_ ids, 2131296388 to 2131296390, come right after
         * SET_LAST_SYNC_BOOK_SHELF_TIME_ERROR at 2131296387. SQLITE_ERROR is lowest because the
         * bare name is a prefix of the other two.
         */
        public static final int SQLITE_ERROR;
        public static final int SQLITE_INSERT_ERROR;
        public static final int SQLITE_UPDATE_ERROR;
        /**
         * NOT_EXIST_BOOK gets 2131296382, one below QQ_QUICK_LOGIN_ERR, and SYNC_BOOKSHELF_ERROR
         * gets 2131296391.
         */
        public static final int NOT_EXIST_BOOK;
        public static final int SYNC_BOOKSHELF_ERROR;
        /**
         * The one field in this block with a literal, so it is inlined into callers. Its
         * blank-final neighbours are read from the initialized class at run time.
         */
        public static final int SET_LAST_SYNC_BOOK_SHELF_TIME_ERROR = 2131296387;

        /**
         * EPUB_DECRYPTION_ERROR gets 2131296346 in the static block, between DUPLICATE_BOOKSHELF
         * at 2131296345 and EPUB_DRM_FULL at 2131296347. core_send_data, on the next line, gets
         * 2131296971, far above every uppercase id in the 2131296xxx range.
         */
        public static final int EPUB_DECRYPTION_ERROR;
        public static final int core_send_data;
        /**
         * A literal constant, 2131297389, while geyueqian, declared further down, gets 2131297390
         * from the static block. These two neighbouring values differ in kind, so only this one
         * can appear in a case label.
         */
        public static final int geyuehou = 2131297389;
        /**
         * Holds 2131298143, below quxiaoyanzheng at 2131298149 and above quguangguang at
         * 2131298130, in the character order of the three names.
         */
        public static final int quxiaodenglu = 2131298143;

        /**
         * 错误相关
         */
        public static final int ERROR_EMPTY_URL = 2131296350;
        /**
         * Gets 2131296351, one above the literal ERROR_EMPTY_URL at 2131296350. From there the
         * static block numbers ERROR_JSON, ERROR_NO_CHAPTERITEM, ERROR_NO_CONNECTION,
         * ERROR_NO_LOGIN, ERROR_NO_USERID, ERROR_POST_DATA_NULL and ERROR_SOCKET_TIMEOUT upward,
         * ending with ERROR_UNSUPPORT_ENCODING at 2131296359.
         */
        public static final int ERROR_ENTITY_IS_NULL;
        public static final int ERROR_JSON;
        /**
         * JSON_ERROR and ERROR_JSON are separate fields with separate values, 2131296369 and
         * 2131296352. A comparison against one will not match the other.
         */
        public static final int JSON_ERROR;
        public static final int ERROR_NO_CONNECTION;
        public static final int ERROR_NO_USERID;
        public static final int ERROR_POST_DATA_NULL;
        public static final int ERROR_UNSUPPORT_ENCODING;

        /**
         * ERROR_BOOK_FORBID gets 2131296349, the lowest uppercase ERROR_ value.
         * EXCEPTION_OKHTTP_SSL_HANDSHAKE gets 2131296360, one above ERROR_UNSUPPORT_ENCODING.
         */
        public static final int ERROR_BOOK_FORBID;
        public static final int EXCEPTION_OKHTTP_SSL_HANDSHAKE;
        /**
         * A literal constant at 2131296340. It falls between BOOKMARK_SYNC_FAIL at 2131296339 and
         * CREATE_BOOK_INFO_ERROR at 2131296342, because M sorts before the underscore in BOOK_.
         */
        public static final int BOOK_CHAPTER_DOWNLOAD_ERROR_COUNT_0 = 2131296340;
        /**
         * Writing final static instead of static final changes nothing, since Java accepts the
         * modifiers in any order. This field is still a blank final, set to 2131296338, and
         * ALREADY_SYNC_BOOKSHELF gets 2131296337 because S sorts before U.
         */
        public final static int ALREADY_UPDATE_CHAPTER_LIST;
        public final static int ALREADY_SYNC_BOOKSHELF;
        /**
         * A literal at 2131296395, one above UPDATE_BOOK_ERROR at 2131296394 from the static
         * block.
         */
        public final static int UPDATE_CHAPTER_LIST_TIMELIMIT_ERROR = 2131296395;
        public static final int BOOKMARK_SYNC_FAIL;
        /**
         * A literal at 2131296366, between GET_CATEGORY_LIST_ERROR at 2131296363 and JSON_ERROR at
         * 2131296369.
         */
        public static final int IO_ERROR = 2131296366;
        public static final int duanxinyanzhengma = 2131297156;
        /**
         * The numeric suffixes do not order these ids. unread_up_50 is 2131298737 and
         * unread_up_100 is 2131298736, because the 1 of 100 sorts before the 5 of 50.
         */
        public static final int unread_up_50 = 2131298737;
        public static final int unread_up_100 = 2131298736;
        /**
         * weiduguo holds 2131298821 and weidu, declared after it, holds 2131298820. The shorter
         * name is a prefix of the longer one and gets the lower value.
         */
        public static final int weiduguo = 2131298821;
        public static final int weidu = 2131298820;
        public static final int yiduwan = 2131298990;
        public static final int zanting = 2131299118;
        /**
         * final static again matches static final. This value, 2131298460, is one below shi at
         * 2131298461.
         */
        public final static int shezhiwangluo = 2131298460;
        public final static int helphongbaomsgsilent_notice = 2131297458;

        /**
         * Holds 2131296428, the lowest value among the lowercase names in this block. The next
         * lowest of them, chongxinfasong, is 2131296849.
         */
        public static final int app_name = 2131296428;
        public static final int chongxinfasong = 2131296849;
        public static final int dialog_sms_verify_tips_model = 2131297092;
        public static final int dianjichongshi = 2131297105;
        /**
         * The fourteen email_ ids run from 2131297166 to 2131297181 in name order, with the digit
         * suffixes first. The values 2131297169 and 2131297176 fall inside that span but are not
         * used by any email_ name.
         */
        public static final int email_126 = 2131297166;
        public static final int email_139 = 2131297167;
        public static final int email_163 = 2131297168;
        public static final int email_foxmail = 2131297170;
        public static final int email_gmail = 2131297171;
        public static final int email_live = 2131297172;
        public static final int email_msn = 2131297173;
        public static final int email_outlook = 2131297174;
        public static final int email_qq = 2131297175;
        public static final int email_sina = 2131297177;
        public static final int email_sohu = 2131297178;
        public static final int email_tom = 2131297179;
        public static final int email_yahoo = 2131297180;
        public static final int email_yeah = 2131297181;
        public static final int failure = 2131297231;
        /**
         * fen, fenzhong, fenzhonghou and fenzhongyiqian get 2131297266, 2131297294, 2131297296 and
         * 2131297297 from the static block, so none of them can be a case label. 2131297295 lies
         * between them without a field in this group.
         */
        public static final int fen;
        public static final int fenzhong;
        public static final int fenzhonghou;
        public static final int fenzhongyiqian;
        /**
         * from_android and from_ios are consecutive literals, 2131297332 and 2131297333, a because
         * a sorts before i.
         */
        public static final int from_android = 2131297332;
        public static final int from_ios = 2131297333;
        public static final int ganggang;
        public static final int geyueqian;
        /**
         * hongbao_count holds 2131297477 and hua 2131297519. Both are literals, unlike ganggang
         * and geyueqian just above them.
         */
        public static final int hongbao_count = 2131297477;
        public static final int hua = 2131297519;
        /**
         * A blank final set to 2131297651 in the static block. It is among several of the
         * lowercase names from here down whose values come from that block instead of the
         * declaration.
         */
        public static final int jintian_shijian;
        public static final int lianzai = 2131297709;
        /**
         * miao gets 2131297826, nian 2131297901, nianhou 2131297903 and nianqian 2131297904 from
         * the static block. The literal nianyueriformat follows at 2131297905, so a blank final
         * and a literal sit one value apart.
         */
        public static final int miao;
        public static final int nian;
        public static final int nianhou;
        public static final int nianqian;
        public static final int nianyueriformat = 2131297905;
        /**
         * A literal at 2131297928. Among the lowercase names, it is the next after nianyueriformat
         * in both name and value.
         */
        public static final int no_sd_space = 2131297928;
        /**
         * qiantian gets 2131298047 and qiantian_shijian 2131298048 in the static block. The
         * shorter name takes the lower value.
         */
        public static final int qiantian;
        public static final int qiantian_shijian;
        public static final int qingzai_shuping_xia_fenxiang = 2131298097;
        public static final int quguangguang = 2131298130;
        public static final int quxiaoyanzheng = 2131298149;
        /**
         * The three recycler_view_ ids are consecutive literals, 2131298276 to 2131298278, ordered
         * loading_more_empty, loading_more_txt, no_data by name.
         */
        public static final int recycler_view_loading_more_empty = 2131298276;
        public static final int recycler_view_loading_more_txt = 2131298277;
        public static final int recycler_view_no_data = 2131298278;
        /**
         * ri gets 2131298326 in the static block, while rigeng, which has ri as its prefix, is the
         * literal 2131298330.
         */
        public static final int ri;
        public static final int rigeng = 2131298330;
        public static final int sd_error = 2131298350;
        public static final int shi = 2131298461;
        public static final int shuruduanxinyanzhengma = 2131298561;
        /**
         * tian gets 2131298635 and tianhou 2131298636, but tianqian jumps to 2131298645.
         * tianxieyanzhengma, tijiao and tijiaozhong are literals at 2131298649, 2131298653 and
         * 2131298658.
         */
        public static final int tian;
        public static final int tianhou;
        public static final int tianqian;
        public static final int tianxieyanzhengma = 2131298649;
        public static final int tijiao = 2131298653;
        public static final int tijiaozhong = 2131298658;
        /**
         * Two consecutive literals, 2131298740 and 2131298741. The 10 suffix sorts before 30,
         * which here matches numeric order.
         */
        public static final int update_within_10_day = 2131298740;
        public static final int update_within_30_day = 2131298741;
        /**
         * wan gets 2131298794 from the static block, wanben is the literal 2131298795, and wanzi
         * gets 2131298804. So the three share a prefix but not one kind of field.
         */
        public static final int wan;
        public static final int wanben = 2131298795;
        public static final int wanzi;
        /**
         * xiaoshi gets 2131298889, then xiaoshihou 2131298891 and xiaoshiqian 2131298892, all in
         * the static block.
         */
        public static final int xiaoshi;
        public static final int xiaoshihou;
        public static final int xiaoshiqian;
        public static final int yanzhengshixiao = 2131298953;
        /**
         * yi gets 2131298962 from the static block, above yanzhengshixiao at 2131298953 and below
         * yifenzhongyinei at 2131298992 and yiguoqi at 2131298996. yiduwan, declared earlier,
         * holds 2131298990.
         */
        public static final int yi;
        public static final int yifenzhongyinei = 2131298992;
        public static final int yiguoqi = 2131298996;
        /**
         * yue gets 2131299051 from the static block. The literal ywkey_alid follows at 2131299098.
         */
        public static final int yue;
        public static final int ywkey_alid = 2131299098;
        /**
         * The eleven ywlogin_ literals run from 2131299099 to 2131299109 without a gap, in the
         * character order of their suffixes, auto_check first and unsupport_encoding last.
         */
        public static final int ywlogin_auto_check_less_than_one_day = 2131299099;
        public static final int ywlogin_auto_check_less_than_two_hours = 2131299100;
        public static final int ywlogin_cancel_verify = 2131299101;
        public static final int ywlogin_error_json_please_retry = 2131299102;
        public static final int ywlogin_error_url_please_retry = 2131299103;
        public static final int ywlogin_network_exception = 2131299104;
        public static final int ywlogin_network_exception_please_retry = 2131299105;
        public static final int ywlogin_no_connet_please_retry = 2131299106;
        public static final int ywlogin_param_error_please_retry = 2131299107;
        public static final int ywlogin_session_key_empty = 2131299108;
        public static final int ywlogin_unsupport_encoding_please_retry = 2131299109;
        /**
         * zhu is the literal 2131299210. zi, zuotian and zuotian_shijian get 2131299223,
         * 2131299270 and 2131299271 from the static block.
         */
        public static final int zhu = 2131299210;
        public static final int zi;
        public static final int zuotian;
        public static final int zuotian_shijian;

        // These ids are assigned at class initialization, not as compile-time constants
        static {
            // Assigns the blank finals in name order, uppercase first, each exactly once. Nothing
            // in the block reads another field, so reordering these statements leaves every value
            // unchanged. The block runs once, when StringResources is first initialized, for
            // example on the first read of a blank final such as LOGIN_OUT from another class.
            // Reading a literal constant such as app_name does not trigger it.
            ADD_BOOK_ERROR = 2131296336;
            ALREADY_SYNC_BOOKSHELF = 2131296337;
            ALREADY_UPDATE_CHAPTER_LIST = 2131296338;
            BOOKMARK_SYNC_FAIL = 2131296339;
            CREATE_BOOK_INFO_ERROR = 2131296342;
            EPUB_DECRYPTION_ERROR = 2131296346;
            EPUB_DRM_FULL = 2131296347;
            EPUB_DRM_IMEI_EMPTY = 2131296348;
            ERROR_BOOK_FORBID = 2131296349;
            ERROR_ENTITY_IS_NULL = 2131296351;
            ERROR_JSON = 2131296352;
            ERROR_NO_CHAPTERITEM = 2131296353;
            ERROR_NO_CONNECTION = 2131296354;
            ERROR_NO_LOGIN = 2131296355;
            ERROR_NO_USERID = 2131296356;
            ERROR_POST_DATA_NULL = 2131296357;
            ERROR_SOCKET_TIMEOUT = 2131296358;
            ERROR_UNSUPPORT_ENCODING = 2131296359;
            EXCEPTION_OKHTTP_SSL_HANDSHAKE = 2131296360;
            GET_BOOK_LIST_ERROR = 2131296362;
            GET_CATEGORY_LIST_ERROR = 2131296363;
            // JSON_ERROR gets 2131296369, apart from ERROR_JSON at 2131296352, so the two names
            // are not interchangeable.
            JSON_ERROR = 2131296369;
            LOGIN_FAIL_CMFU = 2131296370;
            LOGIN_FAIL_ECARD = 2131296371;
            LOGIN_FAIL_EKEY = 2131296372;
            LOGIN_FAIL_MOBILE = 2131296373;
            LOGIN_FAIL_MOBILE_VALIDATE = 2131296374;
            LOGIN_FAIL_NO_NEXT = 2131296375;
            LOGIN_OUT = 2131296377;
            LOGIN_PARAM_ERROR = 2131296378;
            NOT_EXIST_BOOK = 2131296382;
            QQ_QUICK_LOGIN_ERR = 2131296383;
            REGIST_FAIL = 2131296384;
            SQLITE_ERROR = 2131296388;
            SQLITE_INSERT_ERROR = 2131296389;
            SQLITE_UPDATE_ERROR = 2131296390;
            SYNC_BOOKSHELF_ERROR = 2131296391;
            SYNC_BOOKSHELF_SUCCESS = 2131296392;
            UPDATE_BOOK_ERROR = 2131296394;
            VIP_CHAPTER_DECRYPT_ERROR = 2131296397;
            VIP_CHAPTER_EXPIRETIME_ERROR = 2131296398;
            // The one assignment in this block between the uppercase ids, which top out at
            // 2131296398, and the other lowercase ones, which start with fen at 2131297266.
            core_send_data = 2131296971;
            fen = 2131297266;
            fenzhong = 2131297294;
            fenzhonghou = 2131297296;
            fenzhongyiqian = 2131297297;
            ganggang = 2131297358;
            geyueqian = 2131297390;
            jintian_shijian = 2131297651;
            miao = 2131297826;
            nian = 2131297901;
            nianhou = 2131297903;
            nianqian = 2131297904;
            qiantian = 2131298047;
            qiantian_shijian = 2131298048;
            ri = 2131298326;
            tian = 2131298635;
            tianhou = 2131298636;
            tianqian = 2131298645;
            wan = 2131298794;
            wanzi = 2131298804;
            xiaoshi = 2131298889;
            xiaoshihou = 2131298891;
            xiaoshiqian = 2131298892;
            yi = 2131298962;
            yue = 2131299051;
            zi = 2131299223;
            zuotian = 2131299270;
            // The largest value set in this block and its last statement. Once it runs, every
            // blank final declared in StringResources holds its id.
            zuotian_shijian = 2131299271;
        }
    }

    /**
     * Dimension ids occupy a range separate from the strings. The smallest here,
     * abc_alert_dialog_button_bar_height at 2131427328, is 127834 above
     * path_password_strike_through at 2131299494, the largest string id. chat_list_gift_height is
     * the one field without a literal; the static block at the end of this class fills it.
     */
    public static final class DimenResources {
        /**
         * notification_top_pad and its large_text variant hold 2131427765 and 2131427766, the top
         * of the notification_ ids. Four notification_ names instead sit in the low range, from
         * 2131427357 to 2131427361, with abc_switch_padding at 2131427358 among them.
         */
        public static final int notification_top_pad = 2131427765;             //Android系统尺寸
        public static final int notification_top_pad_large_text = 2131427766; //Android系统尺寸
        /**
         * The two activity_ margins are not neighbours by value: horizontal is 2131427362 and
         * vertical is 2131427422.
         */
        public static final int activity_horizontal_margin = 2131427362;      //Android系统尺寸
        public static final int activity_vertical_margin = 2131427422;        //Android系统尺寸
        /**
         * Declared light then dark, but dark holds 2131427485 and light 2131427486. The abc_
         * prefixed pair further down uses separate values, 2131427388 and 2131427389.
         */
        public static final int disabled_alpha_material_light = 2131427486;   //Android系统尺寸
        public static final int disabled_alpha_material_dark = 2131427485;    //Android系统尺寸
        /**
         * The three item_touch_helper_ ids are consecutive, 2131427514 to 2131427516, in name
         * order.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427514;//Android系统尺寸
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427515;//Android系统尺寸
        public static final int item_touch_helper_swipe_escape_velocity = 2131427516;    //Android系统尺寸
        public static final int notification_action_icon_size = 2131427756;               //Android系统尺寸
        public static final int notification_action_text_size = 2131427757;               //Android系统尺寸
        public static final int notification_big_circle_margin = 2131427758;              //Android系统尺寸
        /**
         * notification_content_margin_start, main_column_padding_top and media_narrow_margin take
         * 2131427359 to 2131427361, while the other notification_ names nearby, such as
         * large_icon_height at 2131427759, lie about four hundred higher.
         */
        public static final int notification_content_margin_start = 2131427359;          //Android系统尺寸
        public static final int notification_large_icon_height = 2131427759;              //Android系统尺寸
        public static final int notification_large_icon_width = 2131427760;               //Android系统尺寸
        public static final int notification_main_column_padding_top = 2131427360;       //Android系统尺寸
        public static final int notification_media_narrow_margin = 2131427361;            //Android系统尺寸
        public static final int notification_right_icon_size = 2131427761;               //Android系统尺寸
        public static final int notification_right_side_padding_top = 2131427357;          //Android系统尺寸
        public static final int notification_small_icon_background_padding = 2131427762;//Android系统尺寸
        public static final int notification_small_icon_size_as_large = 2131427763;            //Android系统尺寸
        public static final int notification_subtext_size = 2131427764;                         //Android系统尺寸

        /**
         * The design_ dimensions split into two runs. Eight names, including
         * design_navigation_max_width and the snackbar min, max and inline widths, take 2131427349
         * to 2131427356. The rest run from design_appbar_elevation at 2131427455 to
         * design_tab_text_size_2line at 2131427484.
         */
        public static final int design_bottom_navigation_shadow_height = 2131427463;                            //Google尺寸
        public static final int design_fab_border_width = 2131427467;                                           //Google尺寸
        public static final int design_fab_elevation = 2131427468;                                              //Google尺寸
        public static final int design_fab_image_size = 2131427469;                                             //Google尺寸
        public static final int design_fab_size_mini = 2131427470;                                              //Google尺寸
        public static final int design_fab_size_normal = 2131427471;                                            //Google尺寸
        public static final int design_navigation_icon_padding = 2131427474;                                    //Google尺寸
        public static final int design_navigation_icon_size = 2131427475;                                       //Google尺寸
        public static final int design_navigation_padding_bottom = 2131427476;                                  //Google尺寸
        public static final int design_navigation_separator_vertical_padding = 2131427477;                      //Google尺寸
        /**
         * One of the design_ names in the low run, 2131427350, next to design_navigation_max_width
         * at 2131427349.
         */
        public static final int design_snackbar_action_inline_max_width = 2131427350;                           //Google尺寸
        public static final int design_snackbar_background_corner_radius = 2131427351;                          //Google尺寸
        public static final int design_snackbar_elevation = 2131427478;                                         //Google尺寸
        public static final int design_snackbar_max_width = 2131427353;                                         //Google尺寸
        public static final int design_snackbar_min_width = 2131427354;                                         //Google尺寸
        public static final int design_snackbar_padding_horizontal = 2131427479;                                //Google尺寸
        public static final int design_snackbar_padding_vertical = 2131427480;                                  //Google尺寸
        public static final int design_snackbar_text_size = 2131427481;                                         //Google尺寸
        public static final int design_tab_max_width = 2131427482;                                              //Google尺寸
        public static final int design_tab_text_size = 2131427483;                                             //Google尺寸
        public static final int design_tab_text_size_2line = 2131427484;                                        //Google尺寸
        public static final int hint_pressed_alpha_material_dark = 2131427510;                                 //Google尺寸
        public static final int hint_pressed_alpha_material_light = 2131427511;                                //Google尺寸
        /**
         * The abc_ dimensions likewise split. Twenty-one of them fill 2131427328 to 2131427348,
         * shared with the five tw__login_btn_ ids at 2131427329 to 2131427333, and the rest run
         * from 2131427363 to 2131427420.
         */
        public static final int abc_action_bar_content_inset_material = 2131427345;                             //Google尺寸
        public static final int abc_action_bar_content_inset_with_nav = 2131427346;                             //Google尺寸
        public static final int abc_action_bar_default_height_material = 2131427334;                            //Google尺寸
        public static final int abc_action_bar_default_padding_start_material = 2131427348;                     //Google尺寸
        public static final int abc_action_bar_elevation_material = 2131427363;                                 //Google尺寸
        public static final int abc_action_bar_overflow_padding_end_material = 2131427365;                      //Google尺寸
        public static final int abc_action_bar_overflow_padding_start_material = 2131427366;                    //Google尺寸
        public static final int abc_action_bar_progress_bar_size = 2131427335;                                  //Google尺寸
        public static final int abc_action_bar_stacked_max_height = 2131427367;                                 //Google尺寸
        public static final int abc_action_bar_stacked_tab_max_width = 2131427368;                              //Google尺寸
        public static final int abc_action_bar_subtitle_top_margin_material = 2131427370;                       //Google尺寸
        public static final int abc_action_button_min_height_material = 2131427371;                             //Google尺寸
        public static final int abc_action_button_min_width_overflow_material = 2131427373;                      //Google尺寸
        /**
         * Holds 2131427328, the smallest value in DimenResources.
         */
        public static final int abc_alert_dialog_button_bar_height = 2131427328;                                //Google尺寸
        public static final int abc_alert_dialog_button_dimen = 2131427374;                                     //Google尺寸
        public static final int abc_button_inset_horizontal_material = 2131427375;                              //Google尺寸
        public static final int abc_button_inset_vertical_material = 2131427376;                                //Google尺寸
        public static final int abc_button_padding_horizontal_material = 2131427377;                            //Google尺寸
        public static final int abc_button_padding_vertical_material = 2131427378;                              //Google尺寸
        public static final int abc_cascading_menus_min_smallest_width = 2131427379;                            //Google尺寸
        public static final int abc_control_corner_material = 2131427380;                                        //Google尺寸
        public static final int abc_control_padding_material = 2131427382;                                       //Google尺寸
        /**
         * The four abc_dialog_fixed_ names take 2131427339 to 2131427342 and the two
         * abc_dialog_min_width_ names take 2131427343 and 2131427344, all in the low abc_ run.
         */
        public static final int abc_dialog_fixed_height_major = 2131427339;                                    //Google尺寸
        public static final int abc_dialog_fixed_height_minor = 2131427340;                                    //Google尺寸
        public static final int abc_dialog_fixed_width_major = 2131427341;                                      //Google尺寸
        public static final int abc_dialog_fixed_width_minor = 2131427342;                                      //Google尺寸
        public static final int abc_dialog_min_width_major = 2131427343;                                        //Google尺寸
        public static final int abc_dialog_min_width_minor = 2131427344;                                        //Google尺寸
        public static final int abc_disabled_alpha_material_dark = 2131427388;                                  //Google尺寸
        /**
         * The cardview_ ids are 2131427426 to 2131427428, compat_inset_shadow first.
         * chat_list_gift_height at 2131427430 comes right after them.
         */
        public static final int cardview_default_elevation = 2131427427;                                         //Google尺寸
        public static final int cardview_default_radius = 2131427428;                                            //Google尺寸
        public static final int abc_action_bar_default_padding_end_material = 2131427347;                       //Google尺寸
        public static final int abc_action_bar_icon_vertical_padding_material = 2131427364;                     //Google尺寸
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427369;                    //Google尺寸
        public static final int abc_action_button_min_width_material = 2131427372;                              //Google尺寸
        public static final int abc_config_prefDialogWidth = 2131427338;                                        //Google尺寸
        public static final int abc_control_inset_material = 2131427381;                                        //Google尺寸
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131427383;                         //Google尺寸
        public static final int abc_dialog_list_padding_top_no_title = 2131427384;                              //Google尺寸
        public static final int abc_dialog_padding_material = 2131427385;                                       //Google尺寸
        public static final int abc_dialog_padding_top_material = 2131427386;                                   //Google尺寸
        public static final int abc_dialog_title_divider_material = 2131427387;                                 //Google尺寸
        public static final int abc_disabled_alpha_material_light = 2131427389;                                 //Google尺寸
        public static final int abc_dropdownitem_icon_width = 2131427390;                                       //Google尺寸
        public static final int abc_dropdownitem_text_padding_left = 2131427391;                                //Google尺寸
        public static final int abc_dropdownitem_text_padding_right = 2131427392;                               //Google尺寸
        public static final int abc_edit_text_inset_bottom_material = 2131427393;                               //Google尺寸
        public static final int abc_edit_text_inset_horizontal_material = 2131427394;                           //Google尺寸
        public static final int abc_edit_text_inset_top_material = 2131427395;                                  //Google尺寸
        public static final int abc_floating_window_z = 2131427396;                                             //Google尺寸
        public static final int abc_list_item_padding_horizontal_material = 2131427397;                         //Google尺寸
        public static final int abc_panel_menu_list_width = 2131427398;                                         //Google尺寸
        public static final int abc_progress_bar_height_material = 2131427399;                                  //Google尺寸
        public static final int abc_search_view_preferred_height = 2131427400;                                  //Google尺寸
        public static final int abc_search_view_preferred_width = 2131427401;                                   //Google尺寸
        public static final int abc_seekbar_track_background_height_material = 2131427402;                      //Google尺寸
        public static final int abc_seekbar_track_progress_height_material = 2131427403;                        //Google尺寸
        public static final int abc_select_dialog_padding_start_material = 2131427404;                          //Google尺寸
        public static final int abc_switch_padding = 2131427358;                                                //Google尺寸
        public static final int abc_text_size_body_1_material = 2131427405;                                     //Google尺寸
        public static final int abc_text_size_body_2_material = 2131427406;                                     //Google尺寸
        public static final int abc_text_size_button_material = 2131427407;                                     //Google尺寸
        public static final int abc_text_size_caption_material = 2131427408;                                    //Google尺寸
        public static final int abc_text_size_display_1_material = 2131427409;                                  //Google尺寸
        public static final int abc_text_size_display_2_material = 2131427410;                                  //Google尺寸
        public static final int abc_text_size_display_3_material = 2131427411;                                  //Google尺寸
        public static final int abc_text_size_display_4_material = 2131427412;                                  //Google尺寸
        public static final int abc_text_size_headline_material = 2131427413;                                   //Google尺寸
        public static final int abc_text_size_large_material = 2131427414;                                      //Google尺寸
        public static final int abc_text_size_medium_material = 2131427415;                                     //Google尺寸
        public static final int abc_text_size_menu_header_material = 2131427416;                                //Google尺寸
        public static final int abc_text_size_menu_material = 2131427417;                                       //Google尺寸
        public static final int abc_text_size_small_material = 2131427418;                                      //Google尺寸
        public static final int abc_text_size_subhead_material = 2131427419;                                    //Google尺寸
        /**
         * The two toolbar text sizes, 2131427336 and 2131427337, are in the low run, while the
         * other abc_text_size_ names run from 2131427405 to 2131427420.
         */
        public static final int abc_text_size_subtitle_material_toolbar = 2131427336;                           //Google尺寸
        public static final int abc_text_size_title_material = 2131427420;                                      //Google尺寸
        public static final int abc_text_size_title_material_toolbar = 2131427337;                              //Google尺寸
        public static final int cardview_compat_inset_shadow = 2131427426;                                      //Google尺寸
        /**
         * The five compat_ ids are consecutive, 2131427447 to 2131427451. The three custom_ ids
         * follow at 2131427452 to 2131427454.
         */
        public static final int compat_button_inset_horizontal_material = 2131427447;                           //Google尺寸
        public static final int compat_button_inset_vertical_material = 2131427448;                             //Google尺寸
        public static final int compat_button_padding_horizontal_material = 2131427449;                         //Google尺寸
        public static final int compat_button_padding_vertical_material = 2131427450;                           //Google尺寸
        public static final int compat_control_corner_material = 2131427451;                                    //Google尺寸
        /**
         * design_appbar_elevation at 2131427455 starts the high design_ run. The
         * bottom_navigation_ names fill 2131427456 to 2131427464, with shadow_height, declared
         * earlier, at 2131427463.
         */
        public static final int design_appbar_elevation = 2131427455;                                           //Google尺寸
        public static final int design_bottom_navigation_active_item_max_width = 2131427456;                    //Google尺寸
        public static final int design_bottom_navigation_active_text_size = 2131427457;                         //Google尺寸
        public static final int design_bottom_navigation_elevation = 2131427458;                                //Google尺寸
        public static final int design_bottom_navigation_height = 2131427459;                                   //Google尺寸
        public static final int design_bottom_navigation_item_max_width = 2131427460;                           //Google尺寸
        public static final int design_bottom_navigation_item_min_width = 2131427461;                           //Google尺寸
        public static final int design_bottom_navigation_margin = 2131427462;                                   //Google尺寸
        public static final int design_bottom_navigation_text_size = 2131427464;                                //Google尺寸
        public static final int design_bottom_sheet_modal_elevation = 2131427465;                               //Google尺寸
        public static final int design_bottom_sheet_peek_height_min = 2131427466;                               //Google尺寸
        public static final int design_fab_translation_z_pressed = 2131427472;                                  //Google尺寸
        public static final int design_navigation_elevation = 2131427473;                                       //Google尺寸
        public static final int design_navigation_max_width = 2131427349;                                       //Google尺寸
        public static final int design_snackbar_extra_spacing_horizontal = 2131427352;                          //Google尺寸
        public static final int design_snackbar_padding_vertical_2lines = 2131427355;                           //Google尺寸
        public static final int design_tab_scrollable_min_width = 2131427356;                                   //Google尺寸
        /**
         * The highlight_alpha_ ids run 2131427505 to 2131427507 and hint_alpha_ 2131427508 and
         * 2131427509. The hint_pressed_ pair declared earlier comes next at 2131427510 and
         * 2131427511.
         */
        public static final int highlight_alpha_material_colored = 2131427505;                                  //Google尺寸
        public static final int highlight_alpha_material_dark = 2131427506;                                     //Google尺寸
        public static final int highlight_alpha_material_light = 2131427507;                                    //Google尺寸
        public static final int hint_alpha_material_dark = 2131427508;                                          //Google尺寸
        public static final int hint_alpha_material_light = 2131427509;                                         //Google尺寸

        public static final int custom_bubble_size = 2131427452;
        public static final int custom_dialog_width = 2131427453;
        public static final int custom_handle_size = 2131427454;
        /**
         * The fastscroll__ names with a double underscore take 2131427494 to 2131427501, and
         * fastscroll_default_thickness follows at 2131427502. The second underscore sorts before
         * the letter d.
         */
        public static final int fastscroll__bubble_corner = 2131427494;
        public static final int fastscroll__bubble_size = 2131427495;
        public static final int fastscroll__handle_clickable_width = 2131427496;
        public static final int fastscroll__handle_corner = 2131427497;
        public static final int fastscroll__handle_height = 2131427498;
        public static final int fastscroll__handle_inset = 2131427499;
        public static final int fastscroll__handle_padding = 2131427500;
        public static final int fastscroll__handle_width = 2131427501;
        public static final int fastscroll_default_thickness = 2131427502;
        public static final int fastscroll_margin = 2131427503;
        public static final int fastscroll_minimum_range = 2131427504;

        /**
         * The one blank final in DimenResources, set to 2131427430 in the static block at the end
         * of this class. Unlike every other field here, it cannot be a case label, and reading it
         * runs that block first.
         */
        public static final int chat_list_gift_height;
        /**
         * The com_facebook_ dimension ids run from 2131427431 to 2131427443. 2131427434 is not
         * used by any of them.
         */
        public static final int com_facebook_auth_dialog_corner_radius = 2131427431;                            //Facebook尺寸
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131427432;                  //Facebook尺寸
        public static final int com_facebook_button_corner_radius = 2131427433;                                 //Facebook尺寸
        public static final int com_facebook_likeboxcountview_border_radius = 2131427435;                       //Facebook尺寸
        public static final int com_facebook_likeboxcountview_border_width = 2131427436;                        //Facebook尺寸
        public static final int com_facebook_likeboxcountview_caret_height = 2131427437;                        //Facebook尺寸
        public static final int com_facebook_likeboxcountview_caret_width = 2131427438;                          //Facebook尺寸
        public static final int com_facebook_likeboxcountview_text_size = 2131427440;                           //Facebook尺寸

        /**
         * Holds 2131427439, one below com_facebook_likeboxcountview_text_size at 2131427440, since
         * p sorts before s.
         */
        public final static int com_facebook_likeboxcountview_text_padding = 2131427439;      //Facebook尺寸
        public static final int com_facebook_likeview_edge_padding = 2131427441;             //Facebook尺寸
        public final static int com_facebook_likeview_internal_padding = 2131427442;          //Facebook尺寸
        public final static int com_facebook_likeview_text_size = 2131427443;                 //Facebook尺寸

        /**
         * The three tw__text_size_ ids, large, medium and small, are consecutive, 2131427896 to
         * 2131427898, even though the other tw__ names around them are declared in a different
         * order.
         */
        public final static int tw__text_size_large = 2131427896;                              //Twitter尺寸
        public final static int tw__text_size_medium = 2131427897;                              //Twitter尺寸
        public final static int tw__text_size_small = 2131427898;                              //Twitter尺寸
        /**
         * The tw__ dimension ids in the high range run from this field, 2131427837, to
         * tw__video_control_text_size at 2131427930, the largest value in DimenResources.
         */
        public final static int tw__badge_padding = 2131427837;                            //Twitter尺寸
        public final static int tw__compact_tweet_action_bar_offset_left = 2131427838;    //Twitter尺寸
        public final static int tw__compact_tweet_attribution_line_margin_right = 2131427839;//Twitter尺寸
        public final static int tw__compact_tweet_avatar_margin_left = 2131427840;         //Twitter尺寸
        public final static int tw__compact_tweet_avatar_margin_right = 2131427841;        //Twitter尺寸
        public final static int tw__compact_tweet_avatar_margin_top = 2131427842;          //Twitter尺寸
        public final static int tw__compact_tweet_container_bottom_separator = 2131427843;//Twitter尺寸
        public final static int tw__compact_tweet_container_padding_top = 2131427844;      //Twitter尺寸
        public final static int tw__compact_tweet_full_name_margin_right = 2131427845;     //Twitter尺寸
        public final static int tw__compact_tweet_full_name_margin_top = 2131427846;       //Twitter尺寸
        public final static int tw__compact_tweet_logo_margin_right = 2131427847;          //Twitter尺寸
        public final static int tw__compact_tweet_logo_margin_top = 2131427848;            //Twitter尺寸
        public final static int tw__compact_tweet_media_margin_bottom = 2131427849;        //Twitter尺寸
        public final static int tw__compact_tweet_media_margin_right = 2131427850;         //Twitter尺寸
        public final static int tw__compact_tweet_media_margin_top = 2131427851;           //Twitter尺寸

        /**
         * The compact_tweet_ ids continue without a gap from 2131427838 to 2131427865, here at
         * 2131427852 for quote_tweet_margin_left.
         */
        public final static int tw__compact_tweet_quote_tweet_margin_left = 2131427852;   //Twitter尺寸
        public final static int tw__compact_tweet_quote_tweet_margin_right = 2131427853;  //Twitter尺寸
        public final static int tw__compact_tweet_retweeted_by_drawable_padding = 2131427854;//Twitter尺寸
        public final static int tw__compact_tweet_retweeted_by_margin_bottom = 2131427855;  //Twitter尺寸
        public final static int tw__compact_tweet_retweeted_by_margin_left = 2131427856;    //Twitter尺寸
        public final static int tw__compact_tweet_retweeted_by_margin_top = 2131427857;     //Twitter尺寸
        public final static int tw__compact_tweet_screen_name_layout_width = 2131427858;    //Twitter尺寸
        public final static int tw__compact_tweet_screen_name_margin_bottom = 2131427859;   //Twitter尺寸
        public final static int tw__compact_tweet_screen_name_margin_top = 2131427860;      //Twitter尺寸
        public final static int tw__compact_tweet_screen_name_padding_left = 2131427861;    //Twitter尺寸
        public final static int tw__compact_tweet_text_margin_left = 2131427862;            //Twitter尺寸
        public final static int tw__compact_tweet_text_margin_right = 2131427863;           //Twitter尺寸
        public final static int tw__compact_tweet_text_margin_top = 2131427864;             //Twitter尺寸
        public final static int tw__compact_tweet_timestamp_margin_top = 2131427865;        //Twitter尺寸
        public final static int tw__composer_avatar_size = 2131427866;                      //Twitter尺寸
        public final static int tw__composer_char_count_height = 2131427867;                //Twitter尺寸
        public final static int tw__composer_close_size = 2131427868;                       //Twitter尺寸
        public final static int tw__composer_divider_height = 2131427869;                   //Twitter尺寸
        public final static int tw__composer_font_size_small = 2131427870;                  //Twitter尺寸
        public final static int tw__composer_logo_height = 2131427871;                      //Twitter尺寸
        public final static int tw__composer_logo_width = 2131427872;                       //Twitter尺寸
        public final static int tw__composer_spacing_large = 2131427873;                     //Twitter尺寸
        public final static int tw__composer_spacing_medium = 2131427874;                   //Twitter尺寸

        public final static int tw__composer_spacing_small = 2131427875;                    //Twitter尺寸
        public final static int tw__composer_tweet_btn_height = 2131427876;                 //Twitter尺寸
        public final static int tw__composer_tweet_btn_radius = 2131427877;                 //Twitter尺寸
        /**
         * tw__cta_margin_top, padding and radius hold 2131427879 to 2131427881.
         * tw__cta_border_size, declared at the end of the class, holds 2131427878 just below them.
         */
        public final static int tw__cta_margin_top = 2131427879;                            //Twitter尺寸
        public final static int tw__cta_padding = 2131427880;                               //Twitter尺寸
        public final static int tw__cta_radius = 2131427881;                                //Twitter尺寸
        public final static int tw__gallery_page_margin = 2131427882;                       //Twitter尺寸
        /**
         * Five tw__login_btn_ names sit in the low range at 2131427329 to 2131427333, while
         * tw__login_btn_radius is 2131427883 in the high range. The group therefore spans two
         * separate ranges.
         */
        public final static int tw__login_btn_drawable_padding = 2131427329;                //Twitter尺寸
        public final static int tw__login_btn_height = 2131427330;                          //Twitter尺寸
        public final static int tw__login_btn_left_padding = 2131427331;                    //Twitter尺寸
        public final static int tw__login_btn_radius = 2131427883;                          //Twitter尺寸
        public final static int tw__login_btn_right_padding = 2131427332;                   //Twitter尺寸
        public final static int tw__login_btn_text_size = 2131427333;                       //Twitter尺寸
        public final static int tw__media_view_divider_size = 2131427884;                   //Twitter尺寸
        public final static int tw__media_view_radius = 2131427885;                         //Twitter尺寸
        public final static int tw__quote_tweet_attribution_text_margin_horizontal = 2131427886;//Twitter尺寸
        public final static int tw__quote_tweet_attribution_text_margin_top = 2131427887;   //Twitter尺寸
        public final static int tw__quote_tweet_border_width = 2131427888;                  //Twitter尺寸
        public final static int tw__quote_tweet_media_margin_bottom = 2131427889;           //Twitter尺寸
        public final static int tw__quote_tweet_media_margin_horizontal = 2131427890;       //Twitter尺寸
        public final static int tw__quote_tweet_text_margin_bottom = 2131427891;           //Twitter尺寸
        public final static int tw__quote_tweet_text_margin_horizontal = 2131427892;       //Twitter尺寸

        /**
         * The three seekbar_thumb_ ids are consecutive, 2131427893 to 2131427895, just below the
         * tw__text_size_ ids.
         */
        public final static int tw__seekbar_thumb_inner_padding = 2131427893;               //Twitter尺寸
        public final static int tw__seekbar_thumb_outer_padding = 2131427894;               //Twitter尺寸
        public final static int tw__seekbar_thumb_size = 2131427895;                        //Twitter尺寸
        public final static int tw__tweet_action_bar_offset_bottom = 2131427899;            //Twitter尺寸
        public final static int tw__tweet_action_bar_offset_left = 2131427900;              //Twitter尺寸
        public final static int tw__tweet_action_button_margin_top = 2131427901;            //Twitter尺寸
        public final static int tw__tweet_action_button_spacing = 2131427902;               //Twitter尺寸
        public final static int tw__tweet_action_heart_size = 2131427903;                   //Twitter尺寸
        public final static int tw__tweet_action_share_padding = 2131427904;                //Twitter尺寸
        public final static int tw__tweet_avatar_margin_left = 2131427905;                  //Twitter尺寸
        public final static int tw__tweet_avatar_margin_right = 2131427906;                 //Twitter尺寸
        public final static int tw__tweet_avatar_margin_top = 2131427907;                   //Twitter尺寸
        public final static int tw__tweet_avatar_size = 2131427908;                         //Twitter尺寸
        public final static int tw__tweet_container_bottom_separator = 2131427909;          //Twitter尺寸
        public final static int tw__tweet_full_name_drawable_padding = 2131427910;          //Twitter尺寸
        public final static int tw__tweet_full_name_margin_right = 2131427911;              //Twitter尺寸
        public final static int tw__tweet_full_name_margin_top = 2131427912;                //Twitter尺寸
        public final static int tw__tweet_logo_margin_right = 2131427913;                   //Twitter尺寸
        public final static int tw__tweet_logo_margin_top = 2131427914;                     //Twitter尺寸
        public final static int tw__tweet_media_badge_margin = 2131427915;                   //Twitter尺寸
        public final static int tw__tweet_quote_tweet_margin_horizontal = 2131427916;       //Twitter尺寸
        public final static int tw__tweet_quote_tweet_margin_top = 2131427917;              //Twitter尺寸
        public final static int tw__tweet_retweeted_by_drawable_padding = 2131427918;       //Twitter尺寸
        public final static int tw__tweet_retweeted_by_margin_bottom = 2131427919;          //Twitter尺寸
        public final static int tw__tweet_retweeted_by_margin_left = 2131427920;            //Twitter尺寸
        public final static int tw__tweet_retweeted_by_margin_top = 2131427921;             //Twitter尺寸
        public final static int tw__tweet_screen_name_margin_bottom = 2131427922;           //Twitter尺寸
        public final static int tw__tweet_screen_name_margin_top = 2131427923;              //Twitter尺寸
        public final static int tw__tweet_text_margin_left = 2131427924;                    //Twitter尺寸
        public final static int tw__tweet_text_margin_right = 2131427925;                   //Twitter尺寸
        public final static int tw__tweet_text_margin_top = 2131427926;                     //Twitter尺寸
        public final static int tw__tweet_timestamp_margin_top = 2131427927;                //Twitter尺寸
        public final static int tw__tweet_timestamp_padding_left = 2131427928;              //Twitter尺寸
        /**
         * The two video_control_ ids, 2131427929 and 2131427930, are the highest tw__ values and
         * the highest in this class.
         */
        public final static int tw__video_control_height = 2131427929;                      //Twitter尺寸
        public final static int tw__video_control_text_size = 2131427930;                   //Twitter尺寸

        /** 字体尺寸 */
        public static final int qd_fontsize_5 = 2131427799;
        /**
         * The numeric suffix does not order these ids: the values follow the character order of
         * the names. For example, qd_fontsize_10 is 2131427775, qd_fontsize_36 is 2131427796,
         * qd_fontsize_5 is 2131427799 and qd_fontsize_6 is 2131427800.
         */
        public static final int qd_fontsize_6 = 2131427800;
        public static final int qd_fontsize_7 = 2131427804;
        public static final int qd_fontsize_8 = 2131427805;
        public static final int qd_fontsize_9 = 2131427806;
        public static final int qd_fontsize_10 = 2131427775;
        public static final int qd_fontsize_11 = 2131427776;
        public static final int qd_fontsize_12 = 2131427777;
        public static final int qd_fontsize_13 = 2131427778;
        public static final int qd_fontsize_14 = 2131427779;
        public static final int qd_fontsize_15 = 2131427780;
        public static final int qd_fontsize_16 = 2131427781;
        public static final int qd_fontsize_17 = 2131427782;
        public static final int qd_fontsize_18 = 2131427783;
        public static final int qd_fontsize_19 = 2131427784;
        public static final int qd_fontsize_20 = 2131427785;
        public static final int qd_fontsize_21 = 2131427786;
        public static final int qd_fontsize_22 = 2131427787;
        public static final int qd_fontsize_23 = 2131427788;
        public static final int qd_fontsize_24 = 2131427789;
        public static final int qd_fontsize_25 = 2131427790;
        public static final int qd_fontsize_26 = 2131427791;
        public static final int qd_fontsize_27 = 2131427792;
        public static final int qd_fontsize_28 = 2131427793;
        public static final int qd_fontsize_29 = 2131427794;
        public static final int qd_fontsize_30 = 2131427795;
        public static final int qd_fontsize_36 = 2131427796;

        /**
         * Same character ordering: qd_fontsize_44 is 2131427797 and 48 is 2131427798, both below
         * 5. 60, 64 and 66 take 2131427801 to 2131427803, between 6 and 7.
         */
        public static final int qd_fontsize_48 = 2131427798;
        public static final int qd_fontsize_64 = 2131427802;
        public static final int qd_fontsize_60 = 2131427801;
        public static final int qd_fontsize_66 = 2131427803;
        public static final int qd_fontsize_44 = 2131427797;

        /**
         * textsize_ follows the same rule: 10 through 30 rise from 2131427810 to 2131427823, and
         * textsize_6 and textsize_8 come after them at 2131427824 and 2131427825.
         */
        public static final int textsize_10 = 2131427810;
        public static final int textsize_11 = 2131427811;
        public static final int textsize_12 = 2131427812;
        public static final int textsize_13 = 2131427813;
        public static final int textsize_14 = 2131427814;
        public static final int textsize_16 = 2131427816;
        public static final int textsize_17 = 2131427817;
        public static final int textsize_18 = 2131427818;
        public static final int textsize_20 = 2131427820;
        public static final int textsize_24 = 2131427822;
        public static final int textsize_30 = 2131427823;
        public static final int textsize_6 = 2131427824;
        public static final int textsize_8 = 2131427825;

        /**
         * The eight tooltip_ ids are consecutive, 2131427828 to 2131427835, in name order.
         */
        public static final int tooltip_corner_radius = 2131427828;
        public static final int tooltip_horizontal_padding = 2131427829;
        public static final int tooltip_margin = 2131427830;
        public static final int tooltip_precise_anchor_extra_offset = 2131427831;
        public static final int tooltip_precise_anchor_threshold = 2131427832;
        public static final int tooltip_vertical_padding = 2131427833;
        public static final int tooltip_y_offset_non_touch = 2131427834;
        public static final int tooltip_y_offset_touch = 2131427835;

        /**
         * The _fu names sort among the plain length_ names, not as their own block. For example,
         * length_10_fu is 2131427534, after length_108 at 2131427532, and length_1_fu is
         * 2131427604.
         */
        public static final int length_1_fu = 2131427604;
        public static final int length_1px_fu = 2131427606;
        public static final int length_2_fu = 2131427651;
        public static final int length_3_fu = 2131427673;
        public static final int length_4_fu = 2131427690;
        public static final int length_5_fu = 2131427704;
        /**
         * Holds 2131427603, one below length_1_fu at 2131427604, since 5 sorts before f.
         * length_1px follows at 2131427605 and length_1px_fu at 2131427606.
         */
        public static final int length_1_5_fu = 2131427603;
        public static final int length_7_fu = 2131427729;
        public static final int length_10_fu = 2131427534;
        public static final int length_18_fu = 2131427595;

        public static final int length_44_fu = 2131427681;
        /**
         * Holds 2131427520, the smallest length_ value. length_0_5 and length_0_8 follow at
         * 2131427521 and 2131427522, then length_1 at 2131427523 and length_10 at 2131427524.
         */
        public static final int length_0 = 2131427520;
        public static final int length_1 = 2131427523;
        public static final int length_1px = 2131427605;
        public static final int length_2 = 2131427607;
        public static final int length_3 = 2131427653;
        public static final int length_4 = 2131427674;
        public static final int length_5 = 2131427692;
        public static final int length_6 = 2131427705;
        public static final int length_7 = 2131427718;
        public static final int length_8 = 2131427730;
        public static final int length_9 = 2131427742;
        /**
         * length_10 is 2131427524 and length_100 is 2131427525, so a larger suffix does not mean a
         * larger id.
         */
        public static final int length_10 = 2131427524;
        public static final int length_11 = 2131427535;
        public static final int length_12 = 2131427544;
        public static final int length_13 = 2131427554;
        public static final int length_14 = 2131427562;
        public static final int length_15 = 2131427568;
        public static final int length_16 = 2131427575;
        public static final int length_17 = 2131427584;
        public static final int length_18 = 2131427590;
        /**
         * length_2 is 2131427607 and length_20 is 2131427608. length_2_5 at 2131427650,
         * length_2_fu at 2131427651 and length_2px at 2131427652 come only after every length_2
         * followed by a digit.
         */
        public static final int length_20 = 2131427608;
        public static final int length_21 = 2131427613;
        public static final int length_22 = 2131427618;
        public static final int length_23 = 2131427624;
        public static final int length_24 = 2131427629;
        public static final int length_25 = 2131427633;
        public static final int length_26 = 2131427637;
        public static final int length_27 = 2131427642;
        public static final int length_28 = 2131427645;
        public static final int length_30 = 2131427654;
        public static final int length_31 = 2131427657;
        public static final int length_32 = 2131427659;
        public static final int length_33 = 2131427661;
        public static final int length_35 = 2131427663;
        public static final int length_37 = 2131427667;
        public static final int length_39 = 2131427671;
        public static final int length_40 = 2131427675;
        public static final int length_46 = 2131427684;

        public static final int length_48 = 2131427687;
        public static final int length_49 = 2131427689;
        public static final int length_50 = 2131427693;
        public static final int length_60 = 2131427706;
        public static final int length_70 = 2131427719;
        public static final int length_80 = 2131427731;
        public static final int length_2px = 2131427652;
        public static final int length_44 = 2131427680;
        public static final int length_2_5 = 2131427650;
        public static final int length_0_8 = 2131427522;
        public static final int length_100 = 2131427525;
        public static final int length_6_5 = 2131427716;
        /**
         * The run of length_18 names shows the ordering: 18 is 2131427590, 180 is 2131427591, 184
         * and 185 are 2131427592 and 2131427593, and 18_fu is 2131427595.
         */
        public static final int length_180 = 2131427591;
        public static final int length_116 = 2131427541;
        public static final int length_290 = 2131427648;
        public static final int length_62 = 2131427707;
        public static final int length_170 = 2131427585;
        public static final int length_0_5 = 2131427521;
        public static final int length_260 = 2131427638;
        public static final int length_135 = 2131427557;
        public static final int length_168 = 2131427582;

        public static final int length_205 = 2131427611;
        public static final int length_150 = 2131427569;
        public static final int length_85 = 2131427736;
        public static final int length_120 = 2131427545;
        public static final int length_200 = 2131427609;
        public static final int length_147 = 2131427566;
        public static final int length_235 = 2131427628;
        public static final int length_252 = 2131427635;

        public static final int length_192 = 2131427598;
        public static final int length_115 = 2131427540;
        public static final int length_195 = 2131427601;
        public static final int length_54 = 2131427698;

        public static final int length_126 = 2131427551;
        public static final int length_160 = 2131427576;
        public static final int length_175 = 2131427587;
        public static final int length_152 = 2131427571;
        public static final int length_125 = 2131427550;
        public static final int length_65 = 2131427711;
        public static final int length_124 = 2131427549;

        public static final int length_106 = 2131427530;
        public static final int length_107 = 2131427531;
        public static final int length_108 = 2131427532;
        public static final int length_110 = 2131427536;
        public static final int length_113 = 2131427539;
        public static final int length_117 = 2131427542;
        public static final int length_121 = 2131427546;
        public static final int length_123 = 2131427548;
        public static final int length_130 = 2131427555;
        public static final int length_140 = 2131427563;
        public static final int length_165 = 2131427579;
        public static final int length_166 = 2131427580;
        public static final int length_173 = 2131427586;
        public static final int length_177 = 2131427589;
        public static final int length_184 = 2131427592;
        public static final int length_185 = 2131427593;
        public static final int length_190 = 2131427597;
        public static final int length_193 = 2131427599;
        public static final int length_204 = 2131427610;
        public static final int length_210 = 2131427614;
        public static final int length_220 = 2131427619;
        public static final int length_224 = 2131427621;
        public static final int length_225 = 2131427622;
        public static final int length_240 = 2131427630;
        public static final int length_250 = 2131427634;
        public static final int length_270 = 2131427643;
        public static final int length_280 = 2131427646;
        public static final int length_300 = 2131427655;
        public static final int length_307 = 2131427656;
        public static final int length_34 = 2131427662;
        public static final int length_36 = 2131427666;
        public static final int length_38 = 2131427669;
        public static final int length_41 = 2131427677;
        public static final int length_42 = 2131427678;
        public static final int length_43 = 2131427679;
        public static final int length_45 = 2131427682;
        public static final int length_47 = 2131427686;
        public static final int length_51 = 2131427694;
        public static final int length_52 = 2131427696;
        public static final int length_53 = 2131427697;
        public static final int length_55 = 2131427699;
        public static final int length_56 = 2131427700;
        public static final int length_57 = 2131427701;
        public static final int length_58 = 2131427702;
        public static final int length_59 = 2131427703;
        public static final int length_63 = 2131427708;
        public static final int length_64 = 2131427709;
        /**
         * Holds 2131427710, between length_64 at 2131427709 and length_65 at 2131427711, because
         * 640 sorts right after 64.
         */
        public static final int length_640 = 2131427710;
        public static final int length_66 = 2131427712;
        public static final int length_67 = 2131427713;
        public static final int length_68 = 2131427714;
        public static final int length_69 = 2131427715;
        public static final int length_72 = 2131427721;
        public static final int length_73 = 2131427722;
        public static final int length_76 = 2131427725;
        public static final int length_77 = 2131427726;
        public static final int length_81 = 2131427732;
        public static final int length_83 = 2131427734;
        public static final int length_84 = 2131427735;
        public static final int length_88 = 2131427739;
        public static final int length_90 = 2131427743;
        public static final int length_93 = 2131427745;
        public static final int length_94 = 2131427746;
        public static final int length_96 = 2131427747;
        public static final int length_97 = 2131427748;
        public static final int length_98 = 2131427749;

        /**
         * Holds 2131427878, one below tw__cta_margin_top at 2131427879 and one above
         * tw__composer_tweet_btn_radius at 2131427877.
         */
        public final static int tw__cta_border_size = 2131427878;            //Twitter尺寸

        // Assigned at class initialization, not as a compile-time constant
        static {
            // Runs once when DimenResources is first initialized, for example on the first read of
            // chat_list_gift_height from another class. Reading any of the literal fields here
            // does not start it.
            chat_list_gift_height = 2131427430;
        }
    }

}
