/*
 * Holds Android resource identifiers as int constants, grouped into nested classes by resource
 * kind: styles, strings, dimensions, colors, view ids, drawables, layouts and attributes. Code
 * passes these values to framework calls that take a resource id. Each value is a literal static
 * final int, so Java treats it as a compile-time constant and copies it into every class that
 * reads it; a changed number only reaches those callers once they are recompiled. The numbers are
 * fixed literals, not references to a generated R class, so they stay correct only while the app's
 * built resource table gives these same entries these same ids. The classes hold no state and need
 * no call order.
 */
package com.ixlefen.pay;

/**
 * Constant for Android Resource IDs
 */

public final class ResourceIds {

    //////////////////////// Style /////////////////////////
    public static final class Style {

        /**
         * Style ids go to calls that expect a style or theme resource, such as Activity.setTheme
         * or a ContextThemeWrapper. The six theme constants take the consecutive values 2131493295
         * through 2131493300, so adding a theme to the table would move any entry that sorts after
         * it.
         */
        public static final int YWPayBaseTheme = 2131493295;

        public static final int YWPayHXTheme = 2131493296;

        public static final int YWPayQDTheme = 2131493297;

        public static final int YWPayXYTheme = 2131493298;

        public static final int YWPayYBTheme = 2131493299;

        public static final int YWPayZJTheme = 2131493300;

        /**
         * Numbering jumps from 2131493300 to 2131493400 here. The hundred values in between are
         * not declared in this class, so nothing here shows whether they are free. Although the
         * name mentions an animation, the id sits in Style, so it must go to an API that takes a
         * style resource.
         */
        public static final int ywpay_dialog_show_anim = 2131493400;

        /**
         * From here the style ids run one apart, 2131493401 to 2131493404, in the same order in
         * which their names sort as text.
         */
        public static final int ywpay_top_back_img = 2131493401;

        public static final int ywpay_top_navigation = 2131493402;

        public static final int ywpay_top_txt_title = 2131493403;

        public static final int ywpay_top_txt_title_padding_left = 2131493404;
    }

    //////////////////////// String /////////////////////////
    public static final class Strings {

        /**
         * String ids must be resolved with Context.getString(int) or passed to an overload that
         * takes a string resource, such as TextView.setText(int). If one is concatenated into a
         * message or passed through String.valueOf, the user sees the digits, for example
         * 2131299517, instead of the text.
         */
        public static final int ywpay_app_name = 2131299517;

        /**
         * All 38 string constants run one apart, from 2131299517 to 2131299554, in the order in
         * which their names sort as text. Inserting a name in the middle would shift every later
         * value by one.
         */
        public static final int ywpay_back = 2131299518;

        public static final int ywpay_cancel = 2131299519;

        public static final int ywpay_check_pact = 2131299520;

        public static final int ywpay_confirm = 2131299521;

        public static final int ywpay_finish = 2131299522;

        /**
         * This string id shares its name with a drawable id in Drawable2, but the two are separate
         * constants (2131299523 here, 2130839811 there). Each must go to the API for its own kind;
         * swapping them either fails to resolve or loads the wrong resource.
         */
        public static final int ywpay_mobile_dianxin = 2131299523;

        public static final int ywpay_mobile_info = 2131299524;

        /**
         * This is a string id with the same name as a drawable in Drawable2 (2131299525 versus
         * 2130839812); keep each with its matching lookup call.
         */
        public static final int ywpay_mobile_liantong = 2131299525;

        public static final int ywpay_mobile_num = 2131299526;

        public static final int ywpay_mobile_ver_code = 2131299527;

        public static final int ywpay_mobile_ver_code_get = 2131299528;

        public static final int ywpay_mobile_ver_code_reget = 2131299529;

        /**
         * This string id also has a same-named drawable (2131299530 here, 2130839813 in
         * Drawable2), so the name alone does not say which kind a call site needs.
         */
        public static final int ywpay_mobile_yidong = 2131299530;

        public static final int ywpay_pay = 2131299531;

        public static final int ywpay_pay_amount = 2131299532;

        public static final int ywpay_pay_cancel = 2131299533;

        public static final int ywpay_pay_card_num = 2131299534;

        public static final int ywpay_pay_card_num_info = 2131299535;

        public static final int ywpay_pay_card_password = 2131299536;

        public static final int ywpay_pay_card_password_info = 2131299537;

        public static final int ywpay_pay_channel = 2131299538;

        public static final int ywpay_pay_custom = 2131299539;

        public static final int ywpay_pay_exception = 2131299540;

        public static final int ywpay_pay_fail = 2131299541;

        public static final int ywpay_pay_order_success = 2131299542;

        public static final int ywpay_pay_result_fail = 2131299543;

        public static final int ywpay_pay_result_fail_info = 2131299544;

        public static final int ywpay_pay_result_success = 2131299545;

        public static final int ywpay_pay_success = 2131299546;

        public static final int ywpay_paypal_userinfo = 2131299547;

        /**
         * This and the other ywpay_*_not_* entries are ordinary string ids. Showing one needs a
         * Context to resolve it, so it cannot be shown from code that holds no Context.
         */
        public static final int ywpay_qq_not_installed_or_supported = 2131299548;

        public static final int ywpay_sms_dianxin_msg = 2131299549;

        public static final int ywpay_sms_not_supported = 2131299550;

        public static final int ywpay_start_pay = 2131299551;

        public static final int ywpay_union_not_installed = 2131299552;

        public static final int ywpay_wx_not_installed = 2131299553;

        public static final int ywpay_wx_not_ver_supported = 2131299554;
    }

    //////////////////////// Dimension /////////////////////////
    public static final class Dimens {

        /**
         * Dimension ids are resolved with Resources.getDimension or getDimensionPixelSize. The
         * size comes from the resource table, not from the name. For example, length_100 below is
         * the id 2131427525, not a length of 100 in any unit.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427514;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427515;

        public static final int item_touch_helper_swipe_escape_velocity = 2131427516;

        /**
         * The ids rise in the order the names sort as text, not by the number in each name. Here
         * length_0 is 2131427520 and length_0_8 is 2131427522. Later, length_10 (2131427524) comes
         * well before length_2 (2131427607).
         */
        public static final int length_0 = 2131427520;

        public static final int length_0_8 = 2131427522;

        public static final int length_1 = 2131427523;

        public static final int length_10 = 2131427524;

        public static final int length_100 = 2131427525;

        public static final int length_104 = 2131427528;

        public static final int length_105 = 2131427529;

        public static final int length_106 = 2131427530;

        public static final int length_107 = 2131427531;

        public static final int length_108 = 2131427532;

        /**
         * A suffixed name is its own entry with its own id, separate from its unsuffixed partner:
         * length_10 is 2131427524 and length_10_fu is 2131427534. The code draws no link between
         * the two.
         */
        public static final int length_10_fu = 2131427534;

        public static final int length_11 = 2131427535;

        public static final int length_110 = 2131427536;

        public static final int length_111 = 2131427537;

        public static final int length_112 = 2131427538;

        public static final int length_113 = 2131427539;

        public static final int length_115 = 2131427540;

        public static final int length_116 = 2131427541;

        public static final int length_117 = 2131427542;

        public static final int length_12 = 2131427544;

        public static final int length_120 = 2131427545;

        public static final int length_121 = 2131427546;

        public static final int length_122 = 2131427547;

        public static final int length_123 = 2131427548;

        public static final int length_124 = 2131427549;

        public static final int length_125 = 2131427550;

        public static final int length_126 = 2131427551;

        /**
         * Gaps such as 2131427551 to 2131427554 mean the table holds dimension entries that are
         * not declared here. Do not pick one of the skipped numbers for a new constant without
         * checking the built table.
         */
        public static final int length_13 = 2131427554;

        public static final int length_130 = 2131427555;

        public static final int length_132 = 2131427556;

        public static final int length_135 = 2131427557;

        public static final int length_14 = 2131427562;

        public static final int length_140 = 2131427563;

        public static final int length_142 = 2131427564;

        public static final int length_144 = 2131427565;

        public static final int length_147 = 2131427566;

        public static final int length_15 = 2131427568;

        public static final int length_150 = 2131427569;

        public static final int length_152 = 2131427571;

        public static final int length_15_fu = 2131427574;

        public static final int length_16 = 2131427575;

        public static final int length_160 = 2131427576;

        public static final int length_168 = 2131427582;

        public static final int length_17 = 2131427584;

        public static final int length_170 = 2131427585;

        public static final int length_173 = 2131427586;

        public static final int length_176 = 2131427588;

        public static final int length_177 = 2131427589;

        public static final int length_18 = 2131427590;

        public static final int length_180 = 2131427591;

        public static final int length_18_fu = 2131427595;

        public static final int length_19 = 2131427596;

        public static final int length_190 = 2131427597;

        public static final int length_193 = 2131427599;

        public static final int length_195 = 2131427601;

        public static final int length_1_5_fu = 2131427603;

        public static final int length_1_fu = 2131427604;

        /**
         * Even entries whose names mention px resolve only through the resource lookup; the value
         * written in the name is never read by any code here.
         */
        public static final int length_1px = 2131427605;

        public static final int length_1px_fu = 2131427606;

        public static final int length_2 = 2131427607;

        public static final int length_20 = 2131427608;

        public static final int length_200 = 2131427609;

        public static final int length_205 = 2131427611;

        public static final int length_206 = 2131427612;

        public static final int length_21 = 2131427613;

        public static final int length_22 = 2131427618;

        public static final int length_220 = 2131427619;

        public static final int length_225 = 2131427622;

        public static final int length_23 = 2131427624;

        public static final int length_24 = 2131427629;

        public static final int length_25 = 2131427633;

        public static final int length_250 = 2131427634;

        public static final int length_252 = 2131427635;

        public static final int length_26 = 2131427637;

        public static final int length_260 = 2131427638;

        public static final int length_27 = 2131427642;

        public static final int length_270 = 2131427643;

        public static final int length_275 = 2131427644;

        public static final int length_28 = 2131427645;

        public static final int length_29 = 2131427647;

        /**
         * Names with an underscore between digits, such as length_2_5 (2131427650), sort by their
         * characters, so they fall among the other length_2 entries rather than in numeric order.
         */
        public static final int length_2_5 = 2131427650;

        public static final int length_2_fu = 2131427651;

        public static final int length_2px = 2131427652;

        public static final int length_3 = 2131427653;

        public static final int length_30 = 2131427654;

        public static final int length_300 = 2131427655;

        public static final int length_31 = 2131427657;

        public static final int length_32 = 2131427659;

        public static final int length_33 = 2131427661;

        public static final int length_34 = 2131427662;

        public static final int length_35 = 2131427663;

        public static final int length_36 = 2131427666;

        public static final int length_37 = 2131427667;

        public static final int length_38 = 2131427669;

        public static final int length_39 = 2131427671;

        public static final int length_3_fu = 2131427673;

        public static final int length_4 = 2131427674;

        public static final int length_40 = 2131427675;

        public static final int length_42 = 2131427678;

        public static final int length_43 = 2131427679;

        public static final int length_44 = 2131427680;

        public static final int length_45 = 2131427682;

        public static final int length_46 = 2131427684;

        public static final int length_47 = 2131427686;

        public static final int length_48 = 2131427687;

        public static final int length_49 = 2131427689;

        public static final int length_4_fu = 2131427690;

        public static final int length_5 = 2131427692;

        public static final int length_50 = 2131427693;

        public static final int length_51 = 2131427694;

        public static final int length_52 = 2131427696;

        public static final int length_53 = 2131427697;

        public static final int length_54 = 2131427698;

        public static final int length_55 = 2131427699;

        public static final int length_56 = 2131427700;

        public static final int length_57 = 2131427701;

        public static final int length_58 = 2131427702;

        public static final int length_5_fu = 2131427704;

        public static final int length_6 = 2131427705;

        public static final int length_60 = 2131427706;

        public static final int length_62 = 2131427707;

        public static final int length_63 = 2131427708;

        public static final int length_64 = 2131427709;

        public static final int length_640 = 2131427710;

        public static final int length_65 = 2131427711;

        public static final int length_66 = 2131427712;

        public static final int length_67 = 2131427713;

        public static final int length_68 = 2131427714;

        public static final int length_69 = 2131427715;

        public static final int length_6_5 = 2131427716;

        public static final int length_7 = 2131427718;

        public static final int length_70 = 2131427719;

        public static final int length_72 = 2131427721;

        public static final int length_73 = 2131427722;

        public static final int length_74 = 2131427723;

        public static final int length_75 = 2131427724;

        public static final int length_76 = 2131427725;

        public static final int length_77 = 2131427726;

        public static final int length_78 = 2131427727;

        public static final int length_7_fu = 2131427729;

        public static final int length_8 = 2131427730;

        public static final int length_80 = 2131427731;

        public static final int length_82 = 2131427733;

        public static final int length_83 = 2131427734;

        public static final int length_84 = 2131427735;

        public static final int length_85 = 2131427736;

        public static final int length_88 = 2131427739;

        public static final int length_89 = 2131427740;

        public static final int length_9 = 2131427742;

        public static final int length_90 = 2131427743;

        public static final int length_92 = 2131427744;

        public static final int length_93 = 2131427745;

        public static final int length_94 = 2131427746;

        public static final int length_96 = 2131427747;

        public static final int length_97 = 2131427748;

        public static final int length_98 = 2131427749;

        /**
         * For text-size entries, getDimension returns pixels, while TextView.setTextSize(float)
         * reads its argument as scaled pixels. Passing the resolved value on unchanged would scale
         * it twice; use setTextSize(TypedValue.COMPLEX_UNIT_PX, value) instead.
         */
        public static final int textsize_10 = 2131427810;

        public static final int textsize_11 = 2131427811;

        public static final int textsize_12 = 2131427812;

        public static final int textsize_13 = 2131427813;

        public static final int textsize_14 = 2131427814;

        public static final int textsize_15 = 2131427815;

        public static final int textsize_16 = 2131427816;

        public static final int textsize_17 = 2131427817;

        public static final int textsize_18 = 2131427818;

        public static final int textsize_20 = 2131427820;

        public static final int textsize_24 = 2131427822;

        public static final int textsize_30 = 2131427823;

        /**
         * textsize_8 (2131427825) sorts after textsize_30 (2131427823) because names compare as
         * text, so the id order says nothing about which size is larger.
         */
        public static final int textsize_8 = 2131427825;

        public static final int textsize_9 = 2131427826;

        /**
         * The two divider-height ids sit far above the text sizes (2131427931 versus 2131427826).
         * The entries between them are not declared here.
         */
        public static final int ywpay_item_divider_height = 2131427931;

        public static final int ywpay_module_divider_height = 2131427932;
    }

    //////////////////////// Color /////////////////////////
    public static final class Colors {

        /**
         * Color ids must be resolved with ContextCompat.getColor or Resources.getColor before
         * being given to setTextColor(int) or setBackgroundColor(int). Passing the id directly
         * would use the id's bits as a color value. The hex-like suffix in each name is not read
         * by any code here.
         */
        public static final int color_hongxiu_F01742 = 2131689840;

        public static final int color_qidian_d23e3b = 2131689844;

        public static final int color_xiaoyue_ff3f59 = 2131689845;

        public static final int color_yanba_65C541 = 2131689846;

        public static final int color_zuojia_3981e6 = 2131689847;

        /**
         * This group starts at 2131690136, a jump of 289 from the previous entry at 2131689847.
         * Each of the following entries is one apart, up to 2131690155.
         */
        public static final int yw_pay_color_262626 = 2131690136;

        public static final int yw_pay_color_2e9de7 = 2131690137;

        public static final int yw_pay_color_5ec359 = 2131690138;

        public static final int yw_pay_color_a6a6a6 = 2131690139;

        public static final int yw_pay_color_b3b3b3 = 2131690140;

        public static final int yw_pay_color_cccccc = 2131690141;

        public static final int yw_pay_color_ced2d9 = 2131690142;

        public static final int yw_pay_color_d0d0d0 = 2131690143;

        public static final int yw_pay_color_dcdcdc = 2131690144;

        public static final int yw_pay_color_e6e6e6 = 2131690145;

        /**
         * Names that differ by one character are still distinct ids, here 2131690146 and, on the
         * next entry, 2131690147. A typo picks a real resource rather than failing to compile.
         */
        public static final int yw_pay_color_ed4259 = 2131690146;

        public static final int yw_pay_color_ee4259 = 2131690147;

        public static final int yw_pay_color_eeeeee = 2131690148;

        public static final int yw_pay_color_f7f7f7 = 2131690149;

        public static final int yw_pay_color_f8f8f8 = 2131690150;

        public static final int yw_pay_color_ffffff = 2131690151;

        /**
         * Named colors such as the stroke, press and toast entries come after the hex-named ones
         * because the names sort as text. They are resolved the same way, through a color lookup.
         */
        public static final int yw_pay_color_main_btn_stroke = 2131690152;

        public static final int yw_pay_title_icon_bg_press = 2131690153;

        public static final int yw_pay_toast_bg_color = 2131690154;

        public static final int yw_pay_toast_text_color = 2131690155;
    }

    //////////////////////// ID /////////////////////////
    public static final class Id {

        /**
         * View ids are matched by findViewById against whatever hierarchy was inflated, which
         * returns null when the id is absent. Each constant must therefore be looked up only in a
         * view tree whose layout declares it. The values do not follow name order, for example
         * btnPay 2131824080 against btnRefresh 2131824053.
         */
        public static final int btnBack = 2131820900;

        public static final int btnPay = 2131824080;

        public static final int btnRefresh = 2131824053;

        /**
         * Generic names such as cancel, sure, title and progress are still single ids. If two
         * inflated layouts both use the same id, findViewById returns the first match it finds in
         * the tree.
         */
        public static final int cancel = 2131821981;

        public static final int cboxPact = 2131824081;

        public static final int desc = 2131823076;

        public static final int editCardNum = 2131824069;

        public static final int editCardPassword = 2131824070;

        public static final int editCustom = 2131824064;

        public static final int editMobileNum = 2131824071;

        public static final int editMobileVerCode = 2131824076;

        public static final int gridAmount = 2131824078;

        public static final int imgADIcon = 2131824051;

        public static final int imgChannelIcon = 2131824055;

        public static final int imgSelected = 2131824068;

        /**
         * This id belongs to the same table range as the layout view ids, so it is looked up the
         * same way. Nothing in this class ties it to any particular view.
         */
        public static final int item_touch_helper_previous_elevation = 2131820574;

        public static final int layoutAD = 2131820576;

        /**
         * The three channel layout ids run in reverse of their name order: Yidong 2131824072,
         * Liantong 2131824073, Dianxin 2131824074. Code must not derive one from another by
         * arithmetic on the names.
         */
        public static final int layoutChannelDianxin = 2131824074;

        public static final int layoutChannelLiantong = 2131824073;

        public static final int layoutChannelYidong = 2131824072;

        public static final int layoutChannelsItem = 2131824054;

        public static final int layoutCustom = 2131824062;

        public static final int layoutDetailAmount = 2131824065;

        public static final int layoutDetailInfo = 2131824084;

        public static final int layoutFail = 2131824090;

        public static final int layoutSuccess = 2131824086;

        public static final int layoutSuccessInfo = 2131824087;

        public static final int layoutVerCode = 2131824075;

        public static final int lin = 2131823072;

        public static final int night = 2131823081;

        public static final int progress = 2131821627;

        public static final int qdtoast_img = 2131823167;

        public static final int qdtoast_text = 2131823168;

        /**
         * This id and recyclerViewPayChannels below both name list containers but have unrelated
         * values (2131824085 and 2131824059). Each belongs to its own layout.
         */
        public static final int recyclerPayDetail = 2131824085;

        public static final int recyclerViewPayChannels = 2131824059;

        public static final int split = 2131821692;

        public static final int sure = 2131821982;

        public static final int sureOrNeutralLayout = 2131822366;

        public static final int title = 2131820618;

        public static final int topmargin = 2131823073;

        public static final int toast_root_view = 2131823166;

        public static final int txtADInfo = 2131824052;

        public static final int txvAmount = 2131824067;

        public static final int txvAmountProm = 2131824066;

        public static final int txvChannelName = 2131824056;

        public static final int txvChannelProm = 2131824057;

        public static final int txvChannelPromInfo = 2131824058;

        public static final int txvExtraInfo = 2131824083;

        public static final int txvFinish = 2131824091;

        public static final int txvMobileVerCode = 2131824077;

        public static final int txvPact = 2131824082;

        public static final int txvPaypalUserInfo = 2131824079;

        public static final int txvResultAmount = 2131824089;

        public static final int txvResultChannel = 2131824088;

        public static final int txvYWAmount = 2131824063;

        /**
         * webView (2131821410) sits outside the 213182405x–213182409x run used by most pay views,
         * so it need not appear in the same layout as them.
         */
        public static final int webView = 2131821410;

        public static final int ywpay_checkImg = 2131824060;

        public static final int ywpay_unCheckImg = 2131824061;
    }

    //////////////////////// Drawable2 /////////////////////////
    public static final class Drawable2 {

        /**
         * All 49 drawable constants run one apart, from 2130839775 to 2130839823, in name-sort
         * order. They are resolved with ContextCompat.getDrawable or passed to
         * ImageView.setImageResource; each lookup loads a drawable from resources.
         */
        public static final int ywpay_ad_icon = 2130839775;

        public static final int ywpay_amount_selected_hx = 2130839776;

        public static final int ywpay_amount_selected_qd = 2130839777;

        public static final int ywpay_amount_selected_xy = 2130839778;

        public static final int ywpay_amount_selected_yb = 2130839779;

        public static final int ywpay_amount_selected_zj = 2130839780;

        public static final int ywpay_amount_simple_item_bg_normal = 2130839781;

        public static final int ywpay_amount_simple_item_bg_pressed = 2130839782;

        /**
         * A selector entry is still just a drawable id here. Which image shows in which state is
         * defined in the resource, not in this class.
         */
        public static final int ywpay_amount_simple_item_bg_selector = 2130839783;

        public static final int ywpay_arrow_right_l = 2130839784;

        public static final int ywpay_arrow_right_s = 2130839785;

        public static final int ywpay_back_icon = 2130839786;

        public static final int ywpay_broswer_refresh_icon = 2130839787;

        public static final int ywpay_cb_bg_unchecked = 2130839788;

        public static final int ywpay_cb_checked = 2130839789;

        public static final int ywpay_cb_unchecked = 2130839790;

        /**
         * Channel icons are separate ids, one per name. A lookup that picks an icon by channel
         * would fall back to the default entry on the line after next only if the calling code
         * does so; nothing here maps channels to icons.
         */
        public static final int ywpay_channel_icon_alipay = 2130839791;

        public static final int ywpay_channel_icon_default = 2130839792;

        public static final int ywpay_channel_icon_paypal = 2130839793;

        public static final int ywpay_channel_icon_phone_card = 2130839794;

        public static final int ywpay_channel_icon_phone_sms = 2130839795;

        public static final int ywpay_channel_icon_qpay = 2130839796;

        public static final int ywpay_channel_icon_tenpay = 2130839797;

        public static final int ywpay_channel_icon_unionpay = 2130839798;

        public static final int ywpay_channel_icon_wx = 2130839799;

        public static final int ywpay_channel_item_bg_transparent_selector = 2130839800;

        public static final int ywpay_channel_item_bg_white_selector = 2130839801;

        public static final int ywpay_channel_mobile_bg = 2130839802;

        public static final int ywpay_channel_mobile_bg_normal = 2130839803;

        public static final int ywpay_channel_mobile_bg_selected = 2130839804;

        public static final int ywpay_channel_mobile_selected = 2130839805;

        public static final int ywpay_channel_mobile_selected_mark = 2130839806;

        public static final int ywpay_check_box_selected = 2130839807;

        public static final int ywpay_corners_item_bg = 2130839808;

        public static final int ywpay_dialog_background = 2130839809;

        public static final int ywpay_ic_launcher = 2130839810;

        /**
         * These three drawable ids (2130839811 to 2130839813) share their names with string ids in
         * Strings. Use this class's value only with drawable APIs.
         */
        public static final int ywpay_mobile_dianxin = 2130839811;

        public static final int ywpay_mobile_liantong = 2130839812;

        public static final int ywpay_mobile_yidong = 2130839813;

        public static final int ywpay_pay_result_fail = 2130839814;

        public static final int ywpay_pay_result_success = 2130839815;

        public static final int ywpay_progress_small = 2130839816;

        public static final int ywpay_progressbar_loading = 2130839817;

        public static final int ywpay_title_icon_bg_selector = 2130839818;

        public static final int ywpay_toast_background_42 = 2130839819;

        public static final int ywpay_toast_bg = 2130839820;

        public static final int ywpay_toast_bg_light = 2130839821;

        /**
         * The success entry's name is spelled sucess. Code must use the name exactly as declared
         * here, since it is a Java identifier.
         */
        public static final int ywpay_toast_failure = 2130839822;

        public static final int ywpay_toast_sucess = 2130839823;
    }

    //////////////////////// Layout2 /////////////////////////
    public static final class Layout2 {

        /**
         * Layout ids go to LayoutInflater.inflate or Activity.setContentView. The 20 constants run
         * one apart, from 2130969585 to 2130969604. Views found later through Id must exist in
         * whichever of these layouts was inflated.
         */
        public static final int yw_pay_ad_view_layout = 2130969585;

        public static final int yw_pay_alertdialog = 2130969586;

        public static final int yw_pay_browser_layout = 2130969587;

        public static final int yw_pay_channels_item_layout = 2130969588;

        public static final int yw_pay_channels_layout = 2130969589;

        public static final int yw_pay_checkbox_layout = 2130969590;

        public static final int yw_pay_detail_amount_custom_layout = 2130969591;

        public static final int yw_pay_detail_amount_layout = 2130969592;

        public static final int yw_pay_detail_amount_phone_card_layout = 2130969593;

        public static final int yw_pay_detail_amount_phone_num_layout = 2130969594;

        public static final int yw_pay_detail_amount_phone_type_layout = 2130969595;

        public static final int yw_pay_detail_amount_phone_ver_code_layout = 2130969596;

        public static final int yw_pay_detail_amount_simple = 2130969597;

        public static final int yw_pay_detail_footer_layout = 2130969598;

        public static final int yw_pay_detail_info_item_layout = 2130969599;

        public static final int yw_pay_detail_layout = 2130969600;

        /**
         * Inflating a layout id builds a new view tree on each call. Views found by id in one
         * inflated tree are not shared with another inflation of the same layout.
         */
        public static final int yw_pay_recycler_view = 2130969601;

        public static final int yw_pay_result_layout = 2130969602;

        public static final int yw_pay_toast_bottom_layout = 2130969603;

        public static final int yw_pay_toast_layout = 2130969604;
    }

    //////////////////////// Attr /////////////////////////
    public static final class Attr {

        /**
         * Attribute ids do not follow name order: spanCount (2130772486) lies between
         * layoutManager (2130772485) and reverseLayout (2130772487). An int[] of these passed to
         * obtainStyledAttributes must be sorted ascending, here {layoutManager, spanCount,
         * reverseLayout, stackFromEnd}.
         */
        public static final int layoutManager = 2130772485;

        public static final int reverseLayout = 2130772487;

        /**
         * After obtainStyledAttributes, each value is read by its index in the sorted array, not
         * by this id. With the sorted order above, spanCount is at index 1.
         */
        public static final int spanCount = 2130772486;

        public static final int stackFromEnd = 2130772488;

        /**
         * These two attributes sit far below the layout-manager group (2130772028 versus
         * 2130772485). Read them through Theme.resolveAttribute or a styled-attributes lookup; the
         * resolved value depends on which theme the Context carries.
         */
        public static final int ywpay_amount_selected = 2130772028;

        /**
         * When the current theme does not set this attribute, Theme.resolveAttribute returns false
         * and leaves the TypedValue unfilled, so callers must check the result before using it.
         */
        public static final int ywpay_main_color = 2130772029;
    }

}
