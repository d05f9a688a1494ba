package com.altetec.booksafe;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 2130771996;
        public static int slide_down = 2130772013;
        public static int slide_down_exit = 2130772014;
        public static int slide_left = 2130772015;
        public static int slide_right = 2130772016;
        public static int slide_up = 2130772017;
        public static int slide_up_enter = 2130772018;

        private anim() {
        }
    }

    public static final class drawable {
        public static int bottom_sheet_background = 2131165306;
        public static int bottom_sheet_background_light = 2131165307;
        public static int calendar_event_full_moon = 2131165316;
        public static int calendar_event_new_moon = 2131165317;
        public static int calendar_event_red_dot = 2131165318;
        public static int calendar_event_red_dot_dark = 2131165319;
        public static int calendar_event_sun_moon = 2131165320;
        public static int calendar_menu_item = 2131165321;
        public static int calendar_widget_icon = 2131165322;
        public static int custom_blue_scrollbar = 2131165323;
        public static int dark_gray_stroke = 2131165324;
        public static int ic_launcher_background = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
        public static int outline_account_circle_white_48dp = 2131165415;
        public static int progress_bar_drawable = 2131165416;
        public static int recyclerview_delete_background = 2131165417;
        public static int round_add_black_48dp = 2131165418;
        public static int round_add_white_48dp = 2131165419;
        public static int round_arrow_forward_ios_black_48dp = 2131165420;
        public static int round_arrow_forward_ios_white_48dp = 2131165421;
        public static int round_arrow_right_alt_black_48dp = 2131165422;
        public static int round_arrow_right_alt_white_48dp = 2131165423;
        public static int round_calendar_month_black_48dp = 2131165424;
        public static int round_calendar_month_white_48dp = 2131165425;
        public static int round_close_black_48dp = 2131165426;
        public static int round_close_white_48dp = 2131165427;
        public static int round_content_copy_black_48dp = 2131165428;
        public static int round_content_copy_white_48dp = 2131165429;
        public static int round_custom_dots_black_48dp = 2131165430;
        public static int round_custom_dots_white_48dp = 2131165431;
        public static int round_custom_info_black_48dp = 2131165432;
        public static int round_custom_info_white_48dp = 2131165433;
        public static int round_custom_journal_black_48dp = 2131165434;
        public static int round_custom_journal_white_48dp = 2131165435;
        public static int round_custom_search_black_48dp = 2131165436;
        public static int round_custom_search_white_48dp = 2131165437;
        public static int round_delete_outline_black_48dp = 2131165438;
        public static int round_delete_outline_white_48dp = 2131165439;
        public static int round_done_black_48dp = 2131165440;
        public static int round_done_white_48dp = 2131165441;
        public static int round_download_black_48dp = 2131165442;
        public static int round_download_white_48dp = 2131165443;
        public static int round_edit_note_white_48dp = 2131165444;
        public static int round_extension_black_48dp = 2131165445;
        public static int round_extension_white_48dp = 2131165446;
        public static int round_file_upload_black_48dp = 2131165447;
        public static int round_file_upload_white_48dp = 2131165448;
        public static int round_format_list_bulleted_black_48dp = 2131165449;
        public static int round_format_list_bulleted_white_48dp = 2131165450;
        public static int round_gray_scroller = 2131165451;
        public static int round_gray_squircle = 2131165452;
        public static int round_gray_transparent = 2131165453;
        public static int round_local_fire_department_black_48dp = 2131165454;
        public static int round_local_fire_department_white_48dp = 2131165455;
        public static int round_menu_black_48dp = 2131165456;
        public static int round_menu_white_48dp = 2131165457;
        public static int round_notifications_none_black_48dp = 2131165458;
        public static int round_notifications_none_white_48dp = 2131165459;
        public static int round_palette_black_48dp = 2131165460;
        public static int round_palette_white_48dp = 2131165461;
        public static int round_repeat_black_48dp = 2131165462;
        public static int round_repeat_white_48dp = 2131165463;
        public static int round_share_black_48dp = 2131165464;
        public static int round_share_white_48dp = 2131165465;
        public static int round_sort_black_48dp = 2131165466;
        public static int round_sort_white_48dp = 2131165467;
        public static int round_swap_horiz_black_48dp = 2131165468;
        public static int round_swap_horiz_white_48dp = 2131165469;
        public static int round_tune_black_48dp = 2131165470;
        public static int round_tune_white_48dp = 2131165471;
        public static int round_white_background = 2131165472;
        public static int rws_wallpaper_dusk = 2131165473;
        public static int screenshot5 = 2131165474;
        public static int screenshot9 = 2131165475;
        public static int square_gray_transparent = 2131165476;
        public static int square_select_background = 2131165477;
        public static int square_select_normal = 2131165478;
        public static int square_select_pressed = 2131165479;
        public static int squircle_black_background = 2131165480;
        public static int squircle_black_background_transparent = 2131165481;
        public static int squircle_blue_select_background = 2131165482;
        public static int squircle_blue_select_normal = 2131165483;
        public static int squircle_blue_select_pressed = 2131165484;
        public static int squircle_gray_select_background = 2131165485;
        public static int squircle_gray_select_normal = 2131165486;
        public static int squircle_gray_select_pressed = 2131165487;
        public static int squircle_gray_transparent = 2131165488;
        public static int squircle_gray_transparent2 = 2131165489;
        public static int squircle_rose_background_transparent = 2131165490;
        public static int squircle_select_background = 2131165491;
        public static int squircle_select_normal = 2131165492;
        public static int squircle_select_pressed = 2131165493;
        public static int squircle_white_background_transparent = 2131165494;
        public static int switchthumb = 2131165495;
        public static int switchtrack = 2131165496;

        private drawable() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int blue_light = 2131034147;
        public static int brown = 2131034915;
        public static int cyan = 2131034164;
        public static int dark_black = 2131034165;
        public static int discord_new = 2131034208;
        public static int discord_orange = 2131034209;
        public static int discord_yellow = 2131034210;
        public static int dorcha_gorm = 2131034211;
        public static int dull_blue = 2131034212;
        public static int gray = 2131034217;
        public static int gray_transparent = 2131034218;
        public static int green = 2131034219;
        public static int ivory = 2131034222;
        public static int lime = 2131034223;
        public static int mint = 2131034820;
        public static int ocean = 2131034878;
        public static int orange = 2131034916;
        public static int pink = 2131034879;
        public static int purple = 2131034888;
        public static int purple2 = 2131034917;
        public static int red = 2131034889;
        public static int red_light = 2131034890;
        public static int rose = 2131034893;
        public static int teal_700 = 2131034904;
        public static int very_dark_blue = 2131034907;
        public static int very_dark_green = 2131034908;
        public static int very_dark_orange = 2131034909;
        public static int very_dark_orange2 = 2131034910;
        public static int very_dark_pink = 2131034911;
        public static int very_dark_red = 2131034912;
        public static int very_dark_yellow = 2131034913;
        public static int white = 2131034914;
        public static int yellow = 2131034918;

        private color() {
        }
    }

    public static final class id {
        public static int activity_app_lock_done_imageButton = 2131230789;
        public static int activity_app_lock_key0 = 2131230790;
        public static int activity_app_lock_key1 = 2131230791;
        public static int activity_app_lock_key2 = 2131230792;
        public static int activity_app_lock_key3 = 2131230793;
        public static int activity_app_lock_key4 = 2131230794;
        public static int activity_app_lock_key5 = 2131230795;
        public static int activity_app_lock_key6 = 2131230796;
        public static int activity_app_lock_key7 = 2131230797;
        public static int activity_app_lock_key8 = 2131230798;
        public static int activity_app_lock_key9 = 2131230799;
        public static int activity_app_lock_key_backspace = 2131230800;
        public static int activity_app_lock_key_clear = 2131230801;
        public static int activity_app_lock_linearLayout = 2131230802;
        public static int activity_app_lock_pin_textView = 2131230803;
        public static int activity_app_lock_relativeLayout = 2131230804;
        public static int activity_custom_dialog_body_editText = 2131230806;
        public static int activity_custom_dialog_negative_textView_button = 2131230807;
        public static int activity_custom_dialog_parent_linearLayout = 2131230808;
        public static int activity_custom_dialog_positive_textView_button = 2131230809;
        public static int activity_custom_dialog_relativeLayout = 2131230810;
        public static int activity_custom_dialog_seekBar_blue = 2131230811;
        public static int activity_custom_dialog_seekBar_green = 2131230812;
        public static int activity_custom_dialog_seekBar_red = 2131230813;
        public static int activity_custom_dialog_title_textView = 2131230814;
        public static int activity_main_category_linearLayout = 2131230815;
        public static int activity_text_only_linearLayout_parent = 2131230816;
        public static int activity_wallpaper_custom_colour_dark_mode_switchCompat = 2131230817;
        public static int activity_wallpaper_custom_colour_delete_appCompatButton = 2131230818;
        public static int activity_wallpaper_custom_colour_hex_textView = 2131230819;
        public static int activity_wallpaper_custom_colour_hex_textView_title = 2131230820;
        public static int activity_wallpaper_custom_colour_save_appCompatButton = 2131230821;
        public static int activity_wallpaper_custom_linearLayout = 2131230822;
        public static int add_category_archive_bottom_sheet_switchCompat = 2131230824;
        public static int add_category_bottom_sheet_appCompatButton = 2131230825;
        public static int add_category_bottom_sheet_nestedScrollView = 2131230826;
        public static int add_category_cardView = 2131230827;
        public static int add_category_chooser_bottom_sheet_switchCompat = 2131230828;
        public static int add_category_close_bottom_sheet_imageButton = 2131230829;
        public static int add_category_color_bottom_sheet_brown = 2131230830;
        public static int add_category_color_bottom_sheet_cyan = 2131230831;
        public static int add_category_color_bottom_sheet_green = 2131230832;
        public static int add_category_color_bottom_sheet_horizontalScrollView = 2131230833;
        public static int add_category_color_bottom_sheet_lime = 2131230834;
        public static int add_category_color_bottom_sheet_orange = 2131230835;
        public static int add_category_color_bottom_sheet_pink = 2131230836;
        public static int add_category_color_bottom_sheet_purple = 2131230837;
        public static int add_category_color_bottom_sheet_purple2 = 2131230838;
        public static int add_category_color_bottom_sheet_red = 2131230839;
        public static int add_category_color_bottom_sheet_reset = 2131230840;
        public static int add_category_color_bottom_sheet_yellow = 2131230841;
        public static int add_category_copyTo_bottom_sheet_imageButton = 2131230842;
        public static int add_category_delete_bottom_sheet_imageButton = 2131230843;
        public static int add_category_delete_bottom_sheet_switchCompat = 2131230844;
        public static int add_category_duplicate_bottom_sheet_imageButton = 2131230845;
        public static int add_category_emoji_bottom_sheet_linearLayout = 2131230846;
        public static int add_category_extensions_bottom_sheet_linearLayout = 2131230847;
        public static int add_category_generateEmoji_bottom_sheet_textView = 2131230848;
        public static int add_category_generateTitle_bottom_sheet_textView = 2131230849;
        public static int add_category_generateTitles_bottom_sheet_textView = 2131230850;
        public static int add_category_hideLink_bottom_sheet_switchCompat = 2131230851;
        public static int add_category_imageView = 2131230852;
        public static int add_category_inAppBrowser_bottom_sheet_switchCompat = 2131230853;
        public static int add_category_kill_bottom_sheet_switchCompat = 2131230854;
        public static int add_category_link_bottom_sheet_editText = 2131230855;
        public static int add_category_markOpened_bottom_sheet_switchCompat = 2131230856;
        public static int add_category_paste_bottom_sheet_textView = 2131230857;
        public static int add_category_share_bottom_sheet_imageButton = 2131230858;
        public static int add_category_title_bottom_sheet_editText = 2131230859;
        public static int add_category_titles_bottom_sheet_linearLayout = 2131230860;
        public static int add_extensions_bottom_sheet_textView = 2131230861;
        public static int add_extensions_cardView = 2131230862;
        public static int add_extensions_imageView = 2131230863;
        public static int back_button_imageView = 2131230880;
        public static int categoryBookmarkCount = 2131230902;
        public static int category_left_linearLayout = 2131230903;
        public static int category_list_options_size_bottom_sheet_linearLayout = 2131230904;
        public static int category_list_options_size_bottom_sheet_textView_default = 2131230905;
        public static int category_list_options_size_bottom_sheet_textView_small = 2131230906;
        public static int category_list_options_size_bottom_sheet_textView_tiny = 2131230907;
        public static int category_main_back_imageButton = 2131230908;
        public static int category_main_title_textView = 2131230909;
        public static int category_right_linearLayout = 2131230910;
        public static int chat_options_rate_ratingBar = 2131230919;
        public static int chat_options_scrollView = 2131230920;
        public static int dialog_keyboard_request_settings_appCompatButton = 2131230960;
        public static int extensionsInfoTextView = 2131230992;
        public static int force_open_textView_brave = 2131231006;
        public static int force_open_textView_chrome = 2131231007;
        public static int force_open_textView_ddg = 2131231008;
        public static int force_open_textView_firefox = 2131231009;
        public static int import_list_bottom_sheet_editText = 2131231035;
        public static int import_menu_paste_bottom_sheet_textView = 2131231036;
        public static int import_option_textView_CSV = 2131231037;
        public static int import_option_textView_HTML = 2131231038;
        public static int main = 2131231059;
        public static int main_category_clear_imageButton = 2131231060;
        public static int main_category_export_imageButton = 2131231061;
        public static int main_category_import_imageButton = 2131231062;
        public static int main_category_sort_imageButton = 2131231063;
        public static int main_category_style_imageButton = 2131231064;
        public static int main_category_universalExtenions_imageButton = 2131231065;
        public static int main_menu_bottom_sheet_app_lock_switchCompat = 2131231066;
        public static int main_menu_bottom_sheet_clear_archive_textView = 2131231067;
        public static int main_menu_bottom_sheet_clear_data_textView = 2131231068;
        public static int main_menu_bottom_sheet_edit_data_textView = 2131231069;
        public static int main_menu_bottom_sheet_export_textView = 2131231070;
        public static int main_menu_bottom_sheet_feedback_textView = 2131231071;
        public static int main_menu_bottom_sheet_import_textView = 2131231072;
        public static int main_menu_bottom_sheet_more2_textView = 2131231073;
        public static int main_menu_bottom_sheet_more_textView = 2131231074;
        public static int main_menu_bottom_sheet_nestedScrollView = 2131231075;
        public static int main_menu_bottom_sheet_privacy_policy_textView = 2131231076;
        public static int main_menu_bottom_sheet_update_textView = 2131231077;
        public static int main_menu_clear_imageButton = 2131231078;
        public static int main_menu_imageButton = 2131231079;
        public static int main_menu_search_imageButton = 2131231080;
        public static int main_menu_theme_imageButton = 2131231081;
        public static int main_share_add_link_title_editText = 2131231082;
        public static int main_title_textView = 2131231083;
        public static int no_categories_textView = 2131231155;
        public static int ratingBarMain = 2131231200;
        public static int recyclerView = 2131231203;
        public static int search_cardView = 2131231225;
        public static int search_editText = 2131231227;
        public static int settings_switch_theme = 2131231237;
        public static int text_only_scrollView = 2131231300;
        public static int titleTextView = 2131231310;
        public static int titleTextViewParentRelativeLayout = 2131231311;
        public static int toolbar = 2131231314;
        public static int top_toast_textView = 2131231317;
        public static int view_layout_parent = 2131231333;
        public static int wallpaper_classic_black = 2131231342;
        public static int wallpaper_classic_dorcha_gorm = 2131231343;
        public static int wallpaper_classic_ivory = 2131231344;
        public static int wallpaper_classic_mint = 2131231345;
        public static int wallpaper_classic_orange = 2131231346;
        public static int wallpaper_classic_rose = 2131231347;
        public static int wallpaper_classic_white = 2131231348;
        public static int wallpaper_custom = 2131231349;
        public static int wallpaper_dusk = 2131231350;
        public static int wallpaper_gradient_dark_blue = 2131231351;
        public static int wallpaper_gradient_dark_green = 2131231352;
        public static int wallpaper_gradient_dark_orange = 2131231353;
        public static int wallpaper_gradient_dark_pink = 2131231354;
        public static int wallpaper_gradient_dark_red = 2131231355;
        public static int wallpaper_gradient_dark_yellow = 2131231356;
        public static int wallpaper_gradient_discord = 2131231357;
        public static int wallpaper_gradient_ocean = 2131231358;
        public static int wallpaper_sky1 = 2131231359;
        public static int wallpaper_sky2 = 2131231360;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_app_lock = 2131427356;
        public static int activity_custom_dialog_editable = 2131427357;
        public static int activity_custom_dialog_theme = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_main_category = 2131427360;
        public static int activity_rate_dialog = 2131427361;
        public static int activity_wallpaper_bottomsheet = 2131427362;
        public static int add_category_bottom_sheet = 2131427363;
        public static int add_category_item_bottom_sheet = 2131427364;
        public static int bookmark_list_options_bottom_sheet = 2131427365;
        public static int category_list_options_bottom_sheet = 2131427368;
        public static int extensions_menu_bottom_sheet = 2131427385;
        public static int import_menu_bottom_sheet = 2131427386;
        public static int main_menu_bottom_sheet = 2131427392;
        public static int recyclerview_view_layout = 2131427445;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int AddNewButton = 2131755008;
        public static int AlertDialog = 2131755009;
        public static int AlertDialogRound = 2131755012;
        public static int AppBottomSheetDialogTheme = 2131755022;
        public static int AppModalStyle = 2131755023;
        public static int AppSwitchPreference = 2131755024;
        public static int BackArrowButton = 2131755025;
        public static int BackButton = 2131755026;
        public static int Background = 2131755027;
        public static int BackgroundCV2 = 2131755028;
        public static int BottomSheetContentStyle = 2131755305;
        public static int BulletedButton = 2131755306;
        public static int CalendarImageView = 2131755307;
        public static int CardViewStyle = 2131755311;
        public static int CardViewStyleDullBlue = 2131755312;
        public static int CloseButton = 2131755313;
        public static int ColourPalette = 2131755314;
        public static int CopyButton = 2131755315;
        public static int DeleteButton = 2131755316;
        public static int DoneButton = 2131755317;
        public static int Download = 2131755318;
        public static int ExtensionsButton = 2131755319;
        public static int FireClear = 2131755320;
        public static int HistoryBooksImage = 2131755321;
        public static int InfoButton = 2131755322;
        public static int MenuButton = 2131755343;
        public static int MenuButton2 = 2131755344;
        public static int NavigationDrawerStyle = 2131755345;
        public static int NotificationButton = 2131755346;
        public static int ReaderModeButton = 2131755361;
        public static int RepeatButton = 2131755362;
        public static int SearchImageView = 2131755380;
        public static int ShareButton = 2131755443;
        public static int SwapButton = 2131755444;
        public static int TextViewStyle = 2131755565;
        public static int Theme_Valhalla = 2131755668;
        public static int TuneImageView = 2131755783;
        public static int Upload = 2131755784;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
