package com.evvilin.colorize;

public final class R {

	public static final class anim {
		public static final int cycle_7 = 0x7f040000;
		public static final int left_in = 0x7f040001;
		public static final int left_out = 0x7f040002;
		public static final int right_in = 0x7f040003;
		public static final int right_out = 0x7f040004;
		public static final int shake = 0x7f040005;
	}

	public static final class array {

		public static final int update_interval_entries = 0x7f060001;
		public static final int update_interval_entryValues = 0x7f060000;
		public static final int font_size_entries = 0x7f060003;
		public static final int font_size_entryValues = 0x7f060002;
		public static final int theme_entries = 0x7f060004;
		public static final int no_header_theme_entries = 0x7f060005;
		public static final int highlight_entries = 0x7f060006;

		public static final int month_entries = 0x7f060008;
		public static final int month_entryValues = 0x7f060007;
		public static final int limit_item_entries = 0x7f06000a;
		public static final int limit_item_entriesValues = 0x7f060009;
		public static final int max_load_entries = 0x7f06000c;
		public static final int max_load_entriesValues = 0x7f06000b;
		public static final int bookmark_mode_entries = 0x7f06000e;
		public static final int bookmark_mode_entryValues = 0x7f06000d;
		public static final int bookmark_sort_entries = 0x7f060010;
		public static final int bookmark_sort_entryValues = 0x7f06000f;
		
		public static final int fix_entries = 0x7f060012;
		public static final int fix_entryValues = 0x7f060011;
		
		public static final int crop_content = 0x7f060013;
		
		public static final int timezone_offset_entriesValues = 0x7f060014;
	}

	public static final class attr {
	}

	public static final class color {

		public static final int transparent = 0x7f070003;
		public static final int gray_text_color = 0x7f070002;
		public static final int feedback_background_color = 0x7f070000;
		public static final int post_date_color = 0x7f070001;

		public static final int white = 0x7f070005;
		public static final int semi_white = 0x7f070006;
		public static final int semi_black = 0x7f070007;
		public static final int green = 0x7f070009;
		public static final int dark_red = 0x7f07000a;
		public static final int dark_blue = 0x7f07000b;

		public static final int widget_date = 0x7f07000e;
		
		public static final int widget_item_name = 0x7f07000f;

		public static final int widget_header = 0x7f07000c;
		public static final int widget_content = 0x7f07000d;
		public static final int widget_event = 0x7f070012;
		public static final int widget_day_header = 0x7f070011;
		public static final int widget_day_item = 0x7f070013;
		public static final int widget_comment_like = 0x7f070010;
		
		public static final int widget_link = 0x7f070017;
		public static final int black = 0x7f070004;
		
		public static final int widget_month_header = 0x7f070016;
		public static final int widget_weekday_header = 0x7f070015;
		public static final int widget_weekend_header = 0x7f070014;
		public static final int solid_black = 0x7f070019;
		
		public static final int login_font_color = 0x7f07001b;
		
		public static final int solid_white = 0x7f070018;
		
		public static final int text_color = 0x7f07001c;
		public static final int section_shadow_color = 0x7f070025;
		public static final int warning_color = 0x7f070024;
		public static final int settings_header_color = 0x7f070023;

		public static final int gray_color = 0x7f07001d;
		public static final int link_color = 0x7f07001e;
		public static final int link_disabled = 0x7f07001f;
		public static final int red = 0x7f070008;
		public static final int title_text_color = 0x7f070020;
		public static final int settings_text_color = 0x7f070022;
		public static final int blue_text_color = 0x7f070021;
		public static final int clear = 0x7f07001a;

		public static final int highlight_green = 0x7f070027;
		public static final int tweet_entity = 0x7f070026;
		public static final int highlight = 0x7f07002f;
		
		public static final int highlight_pink = 0x7f070028;
		
		public static final int highlight_red = 0x7f070029;

		public static final int highlight_purple = 0x7f07002c;
		public static final int highlight_yellow = 0x7f07002a;
		public static final int highlight_cyan = 0x7f07002b;
		public static final int highlight_magenta = 0x7f07002d;
		public static final int highlight_blue = 0x7f07002e;
		public static final int odd = 0x7f070030;

		public static final int weekend_color = 0x7f070033;
		public static final int weekday_color = 0x7f070032;
		public static final int today_color = 0x7f070031;
	}

	public static final class dimen {
		public static final int color_picker_radius = 0x7f080001;
		public static final int ambilwarna_satudp = 0x7f080002;
		public static final int color_picker_center = 0x7f080000;
	}

	public static final class drawable {
		public static final int calendar_cell_bg = 0x7f02001b;
		public static final int calendar_weekend_cell_bg = 0x7f020022;
		public static final int today_highlight = 0x7f02008d;
		public static final int blue_button_background = 0x7f02000c;
		
		public static final int header_highlight = 0x7f020033;

		public static final int calendar_vertical_border = 0x7f020021;
		public static final int calendar_horizontal_border = 0x7f02001e;
		
		public static final int bookmark_logo_bg = 0x7f02000d;
		
		public static final int facebook_head_bg = 0x7f02002c;
		public static final int twitter_head_bg = 0x7f020090;
		public static final int calendar_border = 0x7f02001a;

		public static final int facebook_icon = 0x7f02002d;
		public static final int twitter_login = 0x7f020092;
		public static final int icon = 0x7f020057;
		public static final int twitter_reply = 0x7f020096;

		public static final int twitter_retweet = 0x7f020097;
		public static final int twitter_logout = 0x7f020094;
		public static final int twitter_share = 0x7f020098;
		public static final int linkedin_small = 0x7f020059;
		public static final int twitter_button = 0x7f02008e;
		public static final int login_button = 0x7f020065;
		public static final int logout = 0x7f020067;
		public static final int logout_button = 0x7f020068;
		public static final int notifications = 0x7f02006d;
		public static final int btn_like_normal = 0x7f020014;
		public static final int btn_like_pressed = 0x7f020015;
		public static final int ic_like = 0x7f02003d;
		public static final int like_button = 0x7f020058;
		public static final int ic_comment = 0x7f02003a;
		public static final int comment_button = 0x7f020025;
		public static final int view_details_left = 0x7f02009b;
		public static final int view_details_divider = 0x7f02009a;
		public static final int retweet_on = 0x7f020087;
		public static final int retweet = 0x7f020086;
		public static final int btn_comment_normal = 0x7f020012;
		public static final int btn_comment_pressed = 0x7f020013;
		public static final int unread_message_icon = 0x7f020099;
		public static final int contact_bg = 0x7f020026;
		public static final int contact_bg_footer = 0x7f020028;
		public static final int contact_bg_footer_2 = 0x7f020029;
		public static final int contact_bg_2 = 0x7f020027;
		public static final int feed = 0x7f02002e;
		public static final int message_icon = 0x7f02006a;
		public static final int profile_bg = 0x7f020073;
		public static final int btn_blue_normal = 0x7f02000f;
		public static final int btn_blue_pressed = 0x7f020010;
		public static final int btn_blue_selected = 0x7f020011;
		public static final int shape_5 = 0x7f020088;
		public static final int profile_frame = 0x7f020074;
		public static final int ic_menu_thumbnail = 0x7f020049;
		public static final int ic_menu_close = 0x7f02003f;
		public static final int ic_menu_message = 0x7f020045;
		public static final int ic_menu_list = 0x7f020042;
		public static final int ic_menu_mark_as_read = 0x7f020043;
		public static final int ic_menu_go_to_top = 0x7f020041;
		public static final int ic_menu_new_feed = 0x7f020046;
		public static final int ic_menu_post_holo_dark = 0x7f020047;
		public static final int ic_menu_facebook_group = 0x7f020040;
		public static final int ic_menu_profile_feed = 0x7f020048;
		public static final int ic_menu_mentions = 0x7f020044;
		public static final int refresh_bg = 0x7f020085;
		public static final int balloon_alert = 0x7f02000a;
		public static final int login = 0x7f020064;
		public static final int logout_down = 0x7f020069;
		public static final int login_down = 0x7f020066;
		public static final int no_avatar = 0x7f02006b;
		public static final int agenda_day_blue = 0x7f020000;
		public static final int divider_horizontal_bright = 0x7f02002a;
		public static final int agenda_day_detail = 0x7f020001;
		public static final int divider_horizontal_dark = 0x7f02002b;
		public static final int tab_bar_background = 0x7f02008b;
		public static final int list_rule = 0x7f02005a;
		public static final int view_header = 0x7f02009d;
		public static final int ic_search_category_browser = 0x7f02004b;
		public static final int ic_tab_most_visited_unselected = 0x7f020055;
		public static final int ic_tab_bookmarks_unselected = 0x7f020054;
		public static final int twitter_facebook_icon = 0x7f02008f;
		public static final int twitter_icon = 0x7f020091;
		public static final int browser_thumbnail = 0x7f02000e;
		public static final int photo_downloading = 0x7f020071;
		public static final int app_web_browser_sm = 0x7f020006;
		public static final int btn_onscreen_selected = 0x7f020019;
		public static final int owidget_header_cus = 0x7f02006f;
		public static final int btn_onscreen_default = 0x7f020016;
		public static final int onscreen_button_background = 0x7f02006e;
		public static final int btn_onscreen_disabled = 0x7f020017;
		public static final int btn_onscreen_pressed = 0x7f020018;

		public static final int photo_download_error = 0x7f020070;
		public static final int photo_frame = 0x7f020072;

		public static final int textbox_noborder = 0x7f02008c;
		// For calendar
		public static final int calendar_event = 0x7f02001c;
		public static final int calendar_repetitions = 0x7f02001f;
		public static final int calendar_today = 0x7f020020;

		// For quickcontact
		public static final int quickcontact_slider_btn_normal = 0x7f02007e;
		public static final int quickcontact_disambig_bottom_bg = 0x7f020078;

		public static final int comment_background = 0x7f020024;
		public static final int calendar_highlight = 0x7f02001d;
		public static final int quickcontact_top_frame = 0x7f020084;
		public static final int quickcontact_slider_btn_pressed = 0x7f020080;
		public static final int quickcontact_slider_btn_selected = 0x7f020081;

		public static final int quickcontact_photo_frame = 0x7f02007b;

		public static final int widget_bg = 0x7f0200a8;
		public static final int widget_bg_normal = 0x7f0200a9;
		public static final int widget_bg_pressed = 0x7f0200aa;
		public static final int widget_bg_pressed_wp = 0x7f0200ab;
		public static final int widget_bg_selected = 0x7f0200ac;
		public static final int widget_bg_selected_wp = 0x7f0200ad;
		public static final int widget_bg_wp = 0x7f0200ae;
		public static final int widget_calendar_button = 0x7f0200af;
		public static final int widget_calendar_button_focused = 0x7f0200b0;
		public static final int widget_calendar_button_normal = 0x7f0200b1;
		public static final int widget_calendar_button_pressed = 0x7f0200b2;

		public static final int twitter_logout_button = 0x7f020095;

		public static final int widget_footer_bg_tran = 0x7f0200bf;
		
		public static final int widget_header_bg = 0x7f0200c7;
		public static final int widget_add_button = 0x7f02009e;
		public static final int widget_footer_bg_gingerbread = 0x7f0200b6;
		public static final int widget_header_bg_gingerbread = 0x7f0200ca;
		public static final int widget_gridview_button = 0x7f0200c3;
		public static final int widget_footer_bg = 0x7f0200b3;
		public static final int widget_loading_shadow = 0x7f0200df;
		public static final int widget_header_bg_cyan = 0x7f0200c9;
		public static final int widget_agenda_button = 0x7f0200a4;
		public static final int widget_header_bg_black = 0x7f0200c8;
		public static final int widget_menu_button = 0x7f0200e0;
		public static final int widget_header_bg_none = 0x7f0200cf;
		public static final int widget_post_tran_button = 0x7f0200f5;
		public static final int widget_header_bg_light_purple = 0x7f0200cd;
		public static final int widget_post_button = 0x7f0200f0;
		public static final int widget_header_bg_magenta = 0x7f0200ce;
		public static final int widget_header_bg_purple = 0x7f0200d1;
		public static final int widget_footer_bg_holo = 0x7f0200b8;
		public static final int widget_footer_bg_purple = 0x7f0200bd;
		public static final int widget_footer_bg_magenta = 0x7f0200ba;
		public static final int widget_header_bg_pink = 0x7f0200d0;
		public static final int widget_footer_bg_pink = 0x7f0200bc;
		public static final int widget_header_bg_white = 0x7f0200d4;
		public static final int widget_footer_bg_cyan = 0x7f0200b5;
		public static final int widget_header_bg_yellow = 0x7f0200d5;
		public static final int widget_footer_bg_none = 0x7f0200bb;
		public static final int widget_no_header_tran_bg = 0x7f0200ed;
		public static final int widget_footer_bg_white = 0x7f0200c0;
		public static final int widget_footer_bg_yellow = 0x7f0200c1;
		public static final int widget_no_header_red_bg = 0x7f0200ec;
		public static final int widget_header_none = 0x7f0200d7;
		public static final int widget_footer_bg_black = 0x7f0200b4;
		public static final int widget_list_divider = 0x7f0200da;
		public static final int widget_menu_button_normal = 0x7f0200e2;
		public static final int widget_header_cus = 0x7f0200d6;
		public static final int widget_header_bg_tran = 0x7f0200d3;
		public static final int widget_no_header_white_bg = 0x7f0200ee;
		public static final int widget_refresh_button_normal_tran = 0x7f0200f9;
		public static final int widget_menu_button_normal_tran = 0x7f0200e3;
		public static final int widget_agenda_button_pressed = 0x7f0200a7;
		public static final int widget_refresh_button_focused = 0x7f0200f7;
		public static final int widget_footer_bg_light_purple = 0x7f0200b9;
		public static final int widget_header_bg_green = 0x7f0200cb;
		public static final int widget_header_pressed = 0x7f0200d8;
		public static final int widget_setting_button_normal_tran = 0x7f0200ff;
		public static final int widget_post_button_focused = 0x7f0200f1;
		public static final int widget_no_header_blue_bg = 0x7f0200e7;
		public static final int widget_footer_bg_red = 0x7f0200be;
		public static final int widget_setting_button_focused = 0x7f0200fd;
		public static final int widget_setting_button = 0x7f0200fc;
		public static final int widget_refresh_button = 0x7f0200f6;
		public static final int widget_header_bg_red = 0x7f0200d2;
		public static final int widget_header_shadow = 0x7f0200d9;
		public static final int widget_refresh_tran_button = 0x7f0200fb;
		public static final int widget_no_header_pink_bg = 0x7f0200eb;
		public static final int widget_no_header_yellow_bg = 0x7f0200ef;
		public static final int widget_refresh_button_normal = 0x7f0200f8;
		public static final int widget_add_button_normal_tran = 0x7f0200a1;
		public static final int widget_header_bg_holo = 0x7f0200cc;
		public static final int widget_post_button_normal = 0x7f0200f2;
		public static final int widget_no_header_none_bg = 0x7f0200ea;
		public static final int widget_refresh_button_pressed = 0x7f0200fa;
		public static final int widget_agenda_button_normal = 0x7f0200a6;
		public static final int widget_no_header_cyan_bg = 0x7f0200e8;
		public static final int widget_no_header_green_bg = 0x7f0200e9;
		public static final int widget_setting_tran_button = 0x7f020101;
		public static final int widget_setting_button_pressed = 0x7f020100;
		public static final int widget_add_button_pressed = 0x7f0200a2;
		public static final int widget_add_tran_button = 0x7f0200a3;
		public static final int widget_no_header_black_bg = 0x7f0200e6;
		public static final int widget_post_button_pressed = 0x7f0200f4;
		public static final int widget_add_button_normal = 0x7f0200a0;
		public static final int widget_menu_tran_button = 0x7f0200e5;
		public static final int widget_menu_button_pressed = 0x7f0200e4;
		public static final int widget_menu_button_focused = 0x7f0200e1;
		public static final int widget_agenda_button_focused = 0x7f0200a5;
		public static final int quickcontact_slider_btn_on = 0x7f02007f;
		public static final int quickcontact_arrow_up = 0x7f020076;
		public static final int quickcontact_disambig_divider = 0x7f020079;
		public static final int quickcontact_drop_shadow = 0x7f02007a;
		public static final int widget_footer_cus = 0x7f0200c2;
		public static final int widget_listview_button = 0x7f0200db;
		public static final int widget_gridview_button_focused = 0x7f0200c4;
		public static final int quickcontact_slider_background = 0x7f02007c;
		public static final int quickcontact_arrow_down = 0x7f020075;
		public static final int quickcontact_bottom_frame = 0x7f020077;
		public static final int quickcontact_slider_btn = 0x7f02007d;
		public static final int widget_post_button_normal_tran = 0x7f0200f3;
		public static final int ambilwarna_hue = 0x7f020002;
		public static final int ambilwarna_keker = 0x7f020003;
		public static final int ambilwarna_menjadi = 0x7f020004;
		public static final int ambilwarna_panah = 0x7f020005;
		public static final int appwidget_clock_honeycomp_red = 0x7f020007;
		public static final int appwidget_clock_hour_honeycomp_red = 0x7f020008;
		public static final int appwidget_clock_minute_honeycomp_red = 0x7f020009;
		public static final int bg_bottom_bar_signup = 0x7f02000b;
		public static final int color_picker_preference = 0x7f020023;
		public static final int h0 = 0x7f02002f;
		public static final int h1 = 0x7f020030;
		public static final int h2 = 0x7f020031;
		public static final int h3 = 0x7f020032;
		public static final int ic_call_log_header_incoming_call = 0x7f020034;
		public static final int ic_call_log_header_missed_call = 0x7f020035;
		public static final int ic_call_log_header_outgoing_call = 0x7f020036;
		public static final int ic_call_log_list_incoming_call = 0x7f020037;
		public static final int ic_call_log_list_missed_call = 0x7f020038;
		public static final int ic_call_log_list_outgoing_call = 0x7f020039;
		public static final int ic_contact_picture_holo_dark = 0x7f02003b;
		public static final int ic_contact_picture_holo_light = 0x7f02003c;
		public static final int ic_menu_bookmarks = 0x7f02003e;
		public static final int ic_no_profile_photo = 0x7f02004a;
		public static final int ic_swipe_fav_off_default = 0x7f02004c;
		public static final int ic_swipe_fav_off_focused = 0x7f02004d;
		public static final int ic_swipe_reply_default = 0x7f02004e;
		public static final int ic_swipe_reply_focused = 0x7f02004f;
		public static final int ic_swipe_rt_default = 0x7f020050;
		public static final int ic_swipe_rt_focused = 0x7f020051;
		public static final int ic_swipe_share_default = 0x7f020052;
		public static final int ic_swipe_share_focused = 0x7f020053;
		public static final int ic_widget_analog_clock = 0x7f020056;
		public static final int listview_highlight = 0x7f02005b;
		public static final int listview_highlight_blue = 0x7f02005c;
		public static final int listview_highlight_cyan = 0x7f02005d;
		public static final int listview_highlight_green = 0x7f02005e;
		public static final int listview_highlight_magenta = 0x7f02005f;
		public static final int listview_highlight_pink = 0x7f020060;
		public static final int listview_highlight_purple = 0x7f020061;
		public static final int listview_highlight_red = 0x7f020062;
		public static final int listview_highlight_yellow = 0x7f020063;
		public static final int no_image = 0x7f02006c;
		public static final int quickcontact_slider_grip_left = 0x7f020082;
		public static final int quickcontact_slider_grip_right = 0x7f020083;
		public static final int sym_action_add = 0x7f020089;
		public static final int sym_action_map = 0x7f02008a;
		public static final int twitter_login_button = 0x7f020093;
		public static final int view_details_right = 0x7f02009c;
		public static final int widget_add_button_focused = 0x7f02009f;
		public static final int widget_footer_bg_green = 0x7f0200b7;
		public static final int widget_gridview_button_normal = 0x7f0200c5;
		public static final int widget_gridview_button_pressed = 0x7f0200c6;
		public static final int widget_listview_button_focused = 0x7f0200dc;
		public static final int widget_listview_button_normal = 0x7f0200dd;
		public static final int widget_listview_button_pressed = 0x7f0200de;
		public static final int widget_setting_button_normal = 0x7f0200fe;
	}

	public static final class id {

		public static final int deviceid_text = 0x7f0c0069;
		public static final int subscriptionname_text = 0x7f0c0041;
		public static final int favicon_image = 0x7f0c003f;
		public static final int gaccount_button = 0x7f0c0048;

		public static final int header = 0x7f0c003e;
		public static final int linearLayout4 = 0x7f0c005e;
		public static final int linearLayout3 = 0x7f0c0012;
		public static final int displayname = 0x7f0c0096;
		public static final int progress = 0x7f0c0058;
		public static final int photo = 0x7f0c0095;
		public static final int comment_button = 0x7f0c002f;
		public static final int close_button = 0x7f0c000f;
		public static final int photo_flipper = 0x7f0c00d9;
		public static final int tutorial_text = 0x7f0c0056;
		public static final int share_button = 0x7f0c003d;

		public static final int image = 0x7f0c003b;
		
		public static final int message_item = 0x7f0c0022;
		public static final int webkitWebView = 0x7f0c0043;
		public static final int spinner_font = 0x7f0c0016;
		public static final int LinearLayout01 = 0x7f0c0046;

		public static final int password_textbox = 0x7f0c004c;
		public static final int LinearLayout02 = 0x7f0c0049;
		public static final int next_button = 0x7f0c0010;

		public static final int reply = 0x7f0c005b;
		public static final int post_button = 0x7f0c005a;
		public static final int content_area = 0x7f0c0021;

		public static final int status_layout = 0x7f0c006d;

		public static final int loading = 0x7f0c002a;

		public static final int verify_button = 0x7f0c0068;
		public static final int list_comment = 0x7f0c002b;
		public static final int login_button = 0x7f0c004d;
		public static final int name_item = 0x7f0c0057;

		public static final int date_item = 0x7f0c0027;
		public static final int tutorial_title = 0x7f0c0055;
		public static final int txtReply = 0x7f0c0061;
		public static final int published_text = 0x7f0c0042;
		public static final int btn_comment = 0x7f0c0031;
		public static final int btn_like = 0x7f0c0032;
		public static final int EditText01 = 0x7f0c0060;
		public static final int about = 0x7f0c0000;
		public static final int actionbar = 0x7f0c000d;
		public static final int actionpostbar = 0x7f0c002c;
		public static final int actualValue = 0x01020002;
		public static final int add_button = 0x7f0c00aa;
		public static final int agenda_button = 0x7f0c00ba;
		public static final int agenda_item = 0x7f0c008e;
		public static final int ambilwarna_includePemilih = 0x7f0c0002;
		public static final int ambilwarna_keker = 0x7f0c000a;
		public static final int ambilwarna_panah = 0x7f0c0009;
		public static final int ambilwarna_seekbar = 0x7f0c0003;
		public static final int ambilwarna_text = 0x7f0c0004;
		public static final int ambilwarna_viewHue = 0x7f0c0008;
		public static final int ambilwarna_viewKotak = 0x7f0c0007;
		public static final int ambilwarna_warnaBaru = 0x7f0c0006;
		public static final int ambilwarna_warnaLama = 0x7f0c0005;
		public static final int analog_appwidget = 0x7f0c000b;
		public static final int badge = 0x7f0c001c;
		public static final int below_item = 0x7f0c0073;
		public static final int button_font = 0x7f0c0017;
		public static final int button_highlight = 0x7f0c0019;
		public static final int button_restart = 0x7f0c001a;
		public static final int buy_button = 0x7f0c0066;
		public static final int calendar_button = 0x7f0c00bb;
		public static final int calendar_day_item = 0x7f0c0078;
		public static final int calendar_item = 0x7f0c0076;
		public static final int call_log_date_item = 0x7f0c0091;
		public static final int call_log_from_item = 0x7f0c0090;
		public static final int call_log_image_item = 0x7f0c008f;
		public static final int call_log_incoming = 0x7f0c0092;
		public static final int call_log_missed = 0x7f0c0093;
		public static final int call_log_outgoing = 0x7f0c0094;
		public static final int cancel_button = 0x7f0c0030;
		public static final int checkBox_sso = 0x7f0c0038;
		public static final int color = 0x7f0c000c;
		public static final int comment_item = 0x7f0c0028;
		public static final int comment_name_item = 0x7f0c0035;
		public static final int comment_text_item = 0x7f0c0037;
		public static final int comment_time_item = 0x7f0c0036;
		public static final int comment_user_image = 0x7f0c0034;
		public static final int contact_footer = 0x7f0c0098;
		public static final int content_item = 0x7f0c00cf;
		public static final int date = 0x7f0c00cb;
		public static final int date_top_item = 0x7f0c00cc;
		public static final int day_header = 0x7f0c006b;
		public static final int day_item_1 = 0x7f0c007a;
		public static final int day_item_2 = 0x7f0c007d;
		public static final int day_item_3 = 0x7f0c0080;
		public static final int day_item_4 = 0x7f0c0083;
		public static final int day_item_5 = 0x7f0c0086;
		public static final int day_item_6 = 0x7f0c0089;
		public static final int day_item_7 = 0x7f0c008c;
		public static final int day_item_layout = 0x7f0c00bc;
		public static final int detail_text = 0x7f0c00ad;
		public static final int dialogMessage = 0x01020000;
		public static final int displayname_below = 0x7f0c0097;
		public static final int event_item = 0x7f0c006e;
		public static final int event_item_1 = 0x7f0c007b;
		public static final int event_item_2 = 0x7f0c007e;
		public static final int event_item_3 = 0x7f0c0081;
		public static final int event_item_4 = 0x7f0c0084;
		public static final int event_item_5 = 0x7f0c0087;
		public static final int event_item_6 = 0x7f0c008a;
		public static final int event_item_7 = 0x7f0c008d;
		public static final int facebook_button = 0x7f0c0053;
		public static final int facebook_type = 0x7f0c00d4;
		public static final int favicon_below_item = 0x7f0c0074;
		public static final int favicon_item = 0x7f0c0070;
		public static final int footer = 0x7f0c00b9;
		public static final int footer_black = 0x7f0c00b7;
		public static final int footer_cus = 0x7f0c00af;
		public static final int footer_cyan = 0x7f0c00b6;
		public static final int footer_green = 0x7f0c00b5;
		public static final int footer_none = 0x7f0c00b8;
		public static final int footer_pink = 0x7f0c00b4;
		public static final int footer_red = 0x7f0c00b3;
		public static final int footer_tran = 0x7f0c00b2;
		public static final int footer_white = 0x7f0c00b0;
		public static final int footer_yellow = 0x7f0c00b1;
		public static final int from = 0x7f0c00ca;
		public static final int from_item = 0x7f0c00d2;
		public static final int header_black = 0x7f0c00a4;
		public static final int header_cus = 0x7f0c0099;
		public static final int header_cus_left = 0x7f0c009a;
		public static final int header_cus_middle = 0x7f0c009b;
		public static final int header_cus_right = 0x7f0c009c;
		public static final int header_cyan = 0x7f0c00a3;
		public static final int header_green = 0x7f0c00a2;
		public static final int header_none = 0x7f0c00a5;
		public static final int header_pink = 0x7f0c00a1;
		public static final int header_red = 0x7f0c00a0;
		public static final int header_tran = 0x7f0c009f;
		public static final int header_white = 0x7f0c009d;
		public static final int header_yellow = 0x7f0c009e;
		public static final int icon_image_item = 0x7f0c00cd;
		public static final int imageView = 0x7f0c000e;
		public static final int imageView1 = 0x7f0c004e;
		public static final int imageView2 = 0x7f0c004f;
		public static final int imageView3 = 0x7f0c0050;
		public static final int image_color_item = 0x7f0c006c;
		public static final int infront_item = 0x7f0c0072;
		public static final int item_count_text = 0x7f0c00a7;
		public static final int item_layout = 0x7f0c006a;
		public static final int item_layout_day_1 = 0x7f0c0079;
		public static final int item_layout_day_2 = 0x7f0c007c;
		public static final int item_layout_day_3 = 0x7f0c007f;
		public static final int item_layout_day_4 = 0x7f0c0082;
		public static final int item_layout_day_5 = 0x7f0c0085;
		public static final int item_layout_day_6 = 0x7f0c0088;
		public static final int item_layout_day_7 = 0x7f0c008b;
		public static final int layout_item = 0x7f0c0044;
		public static final int license = 0x7f0c0001;
		public static final int like_item = 0x7f0c0029;
		public static final int linearLayout1 = 0x7f0c0013;
		public static final int linearLayout2 = 0x7f0c0015;
		public static final int link_descripton_item = 0x7f0c0026;
		public static final int link_image_item = 0x7f0c0024;
		public static final int link_layout_item = 0x7f0c0023;
		public static final int link_text_item = 0x7f0c0025;
		public static final int login = 0x7f0c0039;
		public static final int logout = 0x7f0c005d;
		public static final int menu_button = 0x7f0c00a9;
		public static final int message_unread = 0x7f0c00d3;
		public static final int month_header = 0x7f0c0077;
		public static final int myBar = 0x01020001;
		public static final int name_below_item = 0x7f0c0075;
		public static final int pager = 0x7f0c0045;
		public static final int parent_layout = 0x7f0c001b;
		public static final int post_button_bar = 0x7f0c002e;
		public static final int post_edit = 0x7f0c002d;
		public static final int profile_image_item = 0x7f0c00c8;
		public static final int progressBar = 0x7f0c003c;
		public static final int progressbar = 0x7f0c0020;
		public static final int refresh_button = 0x7f0c00ab;
		public static final int refresh_text = 0x7f0c00ae;
		public static final int relativeLayout1 = 0x7f0c00d0;
		public static final int repetition_type = 0x7f0c006f;
		public static final int reply_button = 0x7f0c0062;
		public static final int retweet = 0x7f0c005c;
		public static final int retweet_type = 0x7f0c00d7;
		public static final int save_button = 0x7f0c003a;
		public static final int scrollView1 = 0x7f0c0011;
		public static final int setting_button = 0x7f0c00a8;
		public static final int share = 0x7f0c0033;
		public static final int sms_type = 0x7f0c00d6;
		public static final int spinner_highlight = 0x7f0c0018;
		public static final int subject = 0x7f0c00c9;
		public static final int subscription_item = 0x7f0c00d1;
		public static final int sync_button = 0x7f0c0052;
		public static final int textView1 = 0x7f0c0014;
		public static final int textView2 = 0x7f0c004b;
		public static final int textView3 = 0x7f0c005f;
		public static final int textView4 = 0x7f0c0047;
		public static final int thumbnail_item = 0x7f0c0071;
		public static final int title_item = 0x7f0c00ce;
		public static final int title_text = 0x7f0c0040;
		public static final int trial_button = 0x7f0c0064;
		public static final int trial_layout = 0x7f0c0063;
		public static final int twitter_button = 0x7f0c0054;
		public static final int twitter_retweet_type = 0x7f0c0059;
		public static final int twitter_screen_name = 0x7f0c00d8;
		public static final int twitter_type = 0x7f0c00d5;
		public static final int unlock_layout = 0x7f0c0065;
		public static final int unlockcode_textbox = 0x7f0c0067;
		public static final int url_text = 0x7f0c0051;
		public static final int user_detail = 0x7f0c001e;
		public static final int user_name_item = 0x7f0c001f;
		public static final int user_photo = 0x7f0c001d;
		public static final int username_textbox = 0x7f0c004a;
		public static final int widget_border = 0x7f0c00c6;
		public static final int widget_border_black = 0x7f0c00c4;
		public static final int widget_border_cyan = 0x7f0c00c3;
		public static final int widget_border_green = 0x7f0c00c2;
		public static final int widget_border_none = 0x7f0c00c5;
		public static final int widget_border_pink = 0x7f0c00c1;
		public static final int widget_border_red = 0x7f0c00c0;
		public static final int widget_border_tran = 0x7f0c00bf;
		public static final int widget_border_white = 0x7f0c00bd;
		public static final int widget_border_yellow = 0x7f0c00be;
		public static final int widget_list_msgs_layout = 0x7f0c00ac;
		public static final int widget_listview = 0x7f0c00c7;
		public static final int widget_title = 0x7f0c00a6;
	}

	public static final class layout {

		public static final int analog_clock_honeycomp_red = 0x7f030004;

		public static final int colorize = 0x7f030007;
		public static final int configurations = 0x7f030009;

		public static final int greader = 0x7f03000f;
		public static final int greader_login = 0x7f030011;

		public static final int twitter_replay = 0x7f03001d;

		public static final int about = 0x7f030000;

		public static final int menu_hoz_list = 0x7f030012;
		public static final int facebook = 0x7f03000a;
		public static final int subscription_item = 0x7f030015;
		public static final int tweet = 0x7f030019;
		public static final int common_list = 0x7f030008;
		
		public static final int web_image_viewer = 0x7f03001f;
		public static final int subscriptions_list = 0x7f030016;

		public static final int twitter_post = 0x7f03001c;
		public static final int facebook_post = 0x7f03000e;
		public static final int twitter_login = 0x7f03001b;
		public static final int timeline_post = 0x7f030017;
		public static final int facebook_photo_viewer = 0x7f03000d;

		public static final int menu_list = 0x7f030013;
		public static final int facebook_login = 0x7f03000c;
		public static final int tweet_message = 0x7f03001a;
		public static final int verify = 0x7f03001e;
		public static final int greader_fragment_pager = 0x7f030010;

		public static final int tutorial = 0x7f030018;

		public static final int widget_bookmark_list_item = 0x7f030021;

		public static final int widget_message_list_item = 0x7f030030;

		public static final int widget_contact_list_with_bg_item = 0x7f030026;
		public static final int widget_dummy_gridview = 0x7f03002b;
		public static final int widget_dummy_listview = 0x7f03002c;
		public static final int widget_bookmark_thumbnail_item = 0x7f030022;
		public static final int widget_calllog_list_item = 0x7f030024;
		public static final int widget_contact_list_item = 0x7f030025;

		public static final int widget_core_no_header = 0x7f03002a;
		public static final int widget_core_calendar_no_header = 0x7f030029;
		public static final int action_selector_item = 0x7f030001;
		public static final int ambilwarna_dialog = 0x7f030002;
		public static final int ambilwarna_pemilih = 0x7f030003;
		public static final int app_installed_item = 0x7f030005;
		public static final int color_picker_preference = 0x7f030006;
		public static final int facebook_comment_row_view = 0x7f03000b;
		public static final int my_seekbar_preference = 0x7f030014;
		public static final int widget_agenda_list_item = 0x7f030020;
		public static final int widget_calendar_list_item = 0x7f030023;
		public static final int widget_core = 0x7f030027;
		public static final int widget_core_calendar = 0x7f030028;
		public static final int widget_email_list_item = 0x7f03002d;
		public static final int widget_facebook_status_list_item = 0x7f03002e;
		public static final int widget_greader_list_item = 0x7f03002f;
		public static final int widget_timeline_list_item = 0x7f030031;
		public static final int widget_twitter_message_list_item = 0x7f030032;
		public static final int widget_twitter_status_list_item = 0x7f030033;
		public static final int facebook_photoviewer = 0x7f030034;
		public static final int linkedin_login = 0x7f030035;
		public static final int widget_linkedin_status_list_item = 0x7f030036;
	}

	public static final class menu {
		public static final int context_menu = 0x7f0b0000;
	}

	public static final class string {
		public static final int about = 0x7f090001;
		public static final int acquiring_log_progressbar_dialog_message = 0x7f090046;
		public static final int adding_comment = 0x7f090032;
		public static final int agenda_next_event_enable = 0x7f090006;
		public static final int agenda_widget_name = 0x7f090026;
		public static final int ago = 0x7f09001f;
		public static final int all_day = 0x7f090020;
		public static final int analog_gadget = 0x7f090097;
		public static final int apostrophe_s = 0x7f09001e;
		public static final int app_name = 0x7f090000;
		public static final int bookmarks_widget_name = 0x7f090027;
		public static final int calendar_widget_name = 0x7f090025;
		public static final int cancel = 0x7f09003c;
		public static final int chooser_title = 0x7f090047;
		public static final int clear_cache_alert = 0x7f09000a;
		public static final int comment = 0x7f09002d;
		public static final int comments = 0x7f09002e;
		public static final int contacts_widget_name = 0x7f090024;
		public static final int crop_content = 0x7f090010;
		public static final int day = 0x7f09001a;
		public static final int doesnotsupport21 = 0x7f09000f;
		public static final int facebook_require_login = 0x7f090029;
		public static final int facebook_widget_name = 0x7f090028;
		public static final int failed_to_get_log_message = 0x7f090048;
		public static final int font_color = 0x7f090036;
		public static final int gototop = 0x7f090019;
		public static final int greader = 0x7f09003f;
		public static final int hour = 0x7f09001b;
		public static final int launcher_not_support = 0x7f090043;
		public static final int linkedin_require_login = 0x7f09002c;
		public static final int linkedin_widget_name = 0x7f090022;
		public static final int loading = 0x7f090035;
		public static final int loading_detail = 0x7f090011;
		public static final int login = 0x7f090034;
		public static final int main_dialog_text = 0x7f090049;
		public static final int message_subject = 0x7f090045;
		public static final int minute = 0x7f09001c;
		public static final int new_event = 0x7f090021;
		public static final int no_internet_connection = 0x7f090044;
		public static final int people_like_this = 0x7f09002f;
		public static final int person = 0x7f090030;
		public static final int post_via_source = 0x7f090012;
		public static final int pref_24_hr_format = 0x7f090068;
		public static final int pref_about = 0x7f090059;
		public static final int pref_advanced_global_settings = 0x7f090062;
		public static final int pref_advanced_settings = 0x7f090060;
		public static final int pref_advanced_theme_settings = 0x7f090061;
		public static final int pref_all_contacts = 0x7f090078;
		public static final int pref_application_summary = 0x7f090066;
		public static final int pref_applicatoin = 0x7f090065;
		public static final int pref_apply = 0x7f090058;
		public static final int pref_background_transparent = 0x7f090052;
		public static final int pref_backup_theme = 0x7f090092;
		public static final int pref_bookmark_mode = 0x7f090077;
		public static final int pref_bookmark_sort = 0x7f09007b;
		public static final int pref_buy = 0x7f09007f;
		public static final int pref_cache = 0x7f09005e;
		public static final int pref_clear_all_cache = 0x7f09005c;
		public static final int pref_clear_cache = 0x7f09005b;
		public static final int pref_clear_cache_summary = 0x7f09005d;
		public static final int pref_contact_group = 0x7f09006a;
		public static final int pref_custom_color = 0x7f09004d;
		public static final int pref_date_on_top = 0x7f090050;
		public static final int pref_date_on_top_summary = 0x7f090051;
		public static final int pref_dialog_color_picker_alpha = 0x7f09007e;
		public static final int pref_dialog_message_color_picker = 0x7f09007d;
		public static final int pref_dialog_title_color_picker = 0x7f09007c;
		public static final int pref_fix = 0x7f090085;
		public static final int pref_fix_summary = 0x7f090086;
		public static final int pref_font_color = 0x7f090056;
		public static final int pref_font_size_title = 0x7f090055;
		public static final int pref_general_settings = 0x7f090067;
		public static final int pref_global_effect = 0x7f090053;
		public static final int pref_global_settings = 0x7f09008e;
		public static final int pref_global_settings_summary = 0x7f09008f;
		public static final int pref_has_phone_number = 0x7f090088;
		public static final int pref_header_color = 0x7f09004e;
		public static final int pref_hidden_name = 0x7f090087;
		public static final int pref_hide_profile_pic = 0x7f090082;
		public static final int pref_highlight_color = 0x7f090054;
		public static final int pref_include_message = 0x7f09008d;
		public static final int pref_item_bg_theme = 0x7f090089;
		public static final int pref_item_bg_theme_summary = 0x7f09008a;
		public static final int pref_item_limit = 0x7f09006b;
		public static final int pref_item_limit_summary = 0x7f09006c;
		public static final int pref_max_load_facebook = 0x7f090075;
		public static final int pref_max_load_facebook_summary = 0x7f090076;
		public static final int pref_max_load_linkedin = 0x7f090073;
		public static final int pref_max_load_linkedin_summary = 0x7f090074;
		public static final int pref_max_load_tweet = 0x7f090071;
		public static final int pref_max_load_tweet_summary = 0x7f090072;
		public static final int pref_message_new_api = 0x7f09006d;
		public static final int pref_message_new_api_summary = 0x7f09006e;
		public static final int pref_month_limit = 0x7f09006f;
		public static final int pref_month_limit_summary = 0x7f090070;
		public static final int pref_more_app = 0x7f090095;
		public static final int pref_more_app_summary = 0x7f090096;
		public static final int pref_no_header_theme = 0x7f09004b;
		public static final int pref_notification_enable = 0x7f090094;
		public static final int pref_open_as_popup = 0x7f09007a;
		public static final int pref_plus = 0x7f09005f;
		public static final int pref_report_bug = 0x7f09005a;
		public static final int pref_restore_theme = 0x7f090093;
		public static final int pref_round_corner = 0x7f090083;
		public static final int pref_round_corner_summary = 0x7f090084;
		public static final int pref_save = 0x7f090057;
		public static final int pref_save_settings = 0x7f090063;
		public static final int pref_share_theme = 0x7f090091;
		public static final int pref_show_header_footer = 0x7f09004a;
		public static final int pref_show_last_refresh_time = 0x7f090008;
		public static final int pref_show_last_refresh_time_summary = 0x7f090009;
		public static final int pref_show_location = 0x7f090090;
		public static final int pref_show_site_logo = 0x7f090069;
		public static final int pref_sms_settings = 0x7f09008c;
		public static final int pref_sms_thread = 0x7f090081;
		public static final int pref_starred = 0x7f090079;
		public static final int pref_start_week_monday = 0x7f09008b;
		public static final int pref_themes_preferences = 0x7f090064;
		public static final int pref_timezone_offset = 0x7f09004f;
		public static final int pref_today_tomorrow = 0x7f09000d;
		public static final int pref_unread = 0x7f090080;
		public static final int pref_use_custom_color = 0x7f09004c;
		public static final int publishing_post = 0x7f090033;
		public static final int quote = 0x7f09003d;
		public static final int release_unlock_code = 0x7f09000e;
		public static final int replying = 0x7f090014;
		public static final int request_trial = 0x7f090039;
		public static final int require_pro_version = 0x7f090005;
		public static final int require_pro_version_details = 0x7f090004;
		public static final int require_re_add = 0x7f090042;
		public static final int retweet = 0x7f09003b;
		public static final int retweet_alert = 0x7f09003e;
		public static final int retweeting = 0x7f090016;
		public static final int second = 0x7f09001d;
		public static final int send = 0x7f090015;
		public static final int settings = 0x7f090018;
		public static final int sync = 0x7f090013;
		public static final int theme_summary = 0x7f090041;
		public static final int theme_title = 0x7f090040;
		public static final int thumbnail_text_position = 0x7f090007;
		public static final int timeline_widget_name = 0x7f090023;
		public static final int today = 0x7f09000b;
		public static final int tomorrow = 0x7f09000c;
		public static final int tweeting = 0x7f090017;
		public static final int twitter_require_login = 0x7f09002b;
		public static final int twitter_widget_name = 0x7f09002a;
		public static final int unlock_pro = 0x7f09003a;
		public static final int update_interval_summary = 0x7f090003;
		public static final int update_interval_title = 0x7f090002;
		public static final int widget_header = 0x7f090037;
		public static final int widget_header_dialog = 0x7f090038;
		public static final int you_like_this = 0x7f090031;
	}

	public static final class style {
		public static final int Button = 0x7f0a0007;
		public static final int Button_Action = 0x7f0a0008;
		public static final int DialogNoTitle = 0x7f0a0000;
		public static final int DialogNoTitleWhite = 0x7f0a0001;
		public static final int FacebookContent = 0x7f0a0003;
		public static final int Line = 0x7f0a000a;
		public static final int QuickActionDialogNoTitle = 0x7f0a0002;
		public static final int TweetContent = 0x7f0a0005;
		public static final int TweetDate = 0x7f0a0006;
		public static final int TweetTitleText = 0x7f0a0004;
		public static final int onscreenButton = 0x7f0a0009;
	}

	public static final class xml {
		public static final int analog_appwidget = 0x7f050000;
		public static final int preferences_advanced_global_theme = 0x7f050001;
		public static final int preferences_advanced_theme = 0x7f050002;
		public static final int preferences_agenda = 0x7f050003;
		public static final int preferences_bookmark = 0x7f050004;
		public static final int preferences_calendar = 0x7f050005;
		public static final int preferences_contact = 0x7f050006;
		public static final int preferences_facebook = 0x7f050007;
		public static final int preferences_greader = 0x7f050008;
		public static final int preferences_linkedin = 0x7f050009;
		public static final int preferences_message = 0x7f05000a;
		public static final int preferences_timeline = 0x7f05000b;
		public static final int preferences_twitter = 0x7f05000c;
		public static final int widget_bookmark = 0x7f05000d;
		public static final int widget_core = 0x7f05000e;
	}

}
