/*
 * Maps each drawable name to a fixed int id, one public static final field per drawable, with no
 * methods and no state beyond these constants. Callers read a field to get the id they pass to
 * resource-loading calls; the class does no lookup itself. Every value shares the high half
 * 0x7f08, and the low half rises by exactly one per declaration, from 0x0006 on the first field to
 * 0x022c on the last, so declaration order and numeric order match. Each field is a constant
 * variable set from a literal, so javac copies its value into every class that reads it, and a
 * changed value reaches only classes compiled afterwards.
 */
package com.jalteren.android.app;

/**
 * Being final, the class cannot be subclassed, so no other type can add to or shadow this set of
 * ids. All members are static and read through the class name, so no instance is needed.
 */
public final class R$drawable {
    /**
     * The abc_ prefixed group starts here and ends at abc_vector_test. It holds 84 consecutive
     * ids, 0x7f080006 through 0x7f080059, because 0x59 minus 0x06 is 0x53, which is 83 steps.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material = 0x7f080008;
    public static final int abc_btn_check_material = 0x7f080009;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
    public static final int abc_btn_colored_material = 0x7f08000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
    public static final int abc_btn_radio_material = 0x7f08000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
    public static final int abc_cab_background_internal_bg = 0x7f080013;
    public static final int abc_cab_background_top_material = 0x7f080014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
    public static final int abc_control_background_material = 0x7f080016;
    public static final int abc_dialog_material_background = 0x7f080017;
    public static final int abc_edit_text_material = 0x7f080018;
    public static final int abc_ic_ab_back_material = 0x7f080019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
    public static final int abc_ic_clear_material = 0x7f08001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
    public static final int abc_ic_go_search_api_material = 0x7f08001d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_menu_overflow_material = 0x7f080020;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_search_api_material = 0x7f080024;
    public static final int abc_ic_star_black_16dp = 0x7f080025;
    public static final int abc_ic_star_black_36dp = 0x7f080026;
    public static final int abc_ic_star_black_48dp = 0x7f080027;
    public static final int abc_ic_star_half_black_16dp = 0x7f080028;
    public static final int abc_ic_star_half_black_36dp = 0x7f080029;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
    public static final int abc_ic_voice_search_api_material = 0x7f08002b;
    /**
     * In the holo_dark and holo_light pairs here and below, the _dark id always comes first and is
     * one less than its _light partner. For example, 0x7f08002c is one less than 0x7f08002d.
     */
    public static final int abc_item_background_holo_dark = 0x7f08002c;
    public static final int abc_item_background_holo_light = 0x7f08002d;
    public static final int abc_list_divider_material = 0x7f08002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
    public static final int abc_list_focused_holo = 0x7f080030;
    public static final int abc_list_longpressed_holo = 0x7f080031;
    public static final int abc_list_pressed_holo_dark = 0x7f080032;
    public static final int abc_list_pressed_holo_light = 0x7f080033;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
    public static final int abc_list_selector_holo_dark = 0x7f080038;
    public static final int abc_list_selector_holo_light = 0x7f080039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
    public static final int abc_ratingbar_indicator_material = 0x7f08003c;
    public static final int abc_ratingbar_material = 0x7f08003d;
    public static final int abc_ratingbar_small_material = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
    public static final int abc_seekbar_thumb_material = 0x7f080044;
    public static final int abc_seekbar_tick_mark_material = 0x7f080045;
    public static final int abc_seekbar_track_material = 0x7f080046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
    public static final int abc_spinner_textfield_background_material = 0x7f080048;
    public static final int abc_switch_thumb_material = 0x7f080049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
    public static final int abc_tab_indicator_material = 0x7f08004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
    public static final int abc_text_cursor_material = 0x7f08004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_material = 0x7f080058;
    public static final int abc_vector_test = 0x7f080059;
    public static final int above_shadow = 0x7f08005a;
    public static final int accent_button_background = 0x7f08005b;
    public static final int amu_bubble_mask = 0x7f08005c;
    public static final int amu_bubble_shadow = 0x7f08005d;
    public static final int articles_list_retry_button_background = 0x7f08005e;
    public static final int avatar_background = 0x7f08005f;
    public static final int avd_hide_password = 0x7f080060;
    public static final int avd_show_password = 0x7f080061;
    public static final int below_shadow = 0x7f080062;
    public static final int categories_list_retry_button_background = 0x7f080063;
    /**
     * center_01 through center_18 take the contiguous range 0x7f080064 to 0x7f080075, which is 17
     * steps and 18 ids. So center_N equals center_01 plus N minus 1: center_05 is 0x7f080064 + 4 =
     * 0x7f080068. This holds only while no field is declared inside the run.
     */
    public static final int center_01 = 0x7f080064;
    public static final int center_02 = 0x7f080065;
    public static final int center_03 = 0x7f080066;
    public static final int center_04 = 0x7f080067;
    public static final int center_05 = 0x7f080068;
    public static final int center_06 = 0x7f080069;
    public static final int center_07 = 0x7f08006a;
    public static final int center_08 = 0x7f08006b;
    public static final int center_09 = 0x7f08006c;
    public static final int center_10 = 0x7f08006d;
    public static final int center_11 = 0x7f08006e;
    public static final int center_12 = 0x7f08006f;
    public static final int center_13 = 0x7f080070;
    public static final int center_14 = 0x7f080071;
    public static final int center_15 = 0x7f080072;
    public static final int center_16 = 0x7f080073;
    public static final int center_17 = 0x7f080074;
    public static final int center_18 = 0x7f080075;
    /**
     * center_max_route01 through 19 are 19 contiguous ids, 0x7f080076 to 0x7f080088. The two-digit
     * suffixes keep the zero padding, and route10 is route01 plus 9, which gives 0x7f08007f.
     */
    public static final int center_max_route01 = 0x7f080076;
    public static final int center_max_route02 = 0x7f080077;
    public static final int center_max_route03 = 0x7f080078;
    public static final int center_max_route04 = 0x7f080079;
    public static final int center_max_route05 = 0x7f08007a;
    public static final int center_max_route06 = 0x7f08007b;
    public static final int center_max_route07 = 0x7f08007c;
    public static final int center_max_route08 = 0x7f08007d;
    public static final int center_max_route09 = 0x7f08007e;
    public static final int center_max_route10 = 0x7f08007f;
    public static final int center_max_route11 = 0x7f080080;
    public static final int center_max_route12 = 0x7f080081;
    public static final int center_max_route13 = 0x7f080082;
    public static final int center_max_route14 = 0x7f080083;
    public static final int center_max_route15 = 0x7f080084;
    public static final int center_max_route16 = 0x7f080085;
    public static final int center_max_route17 = 0x7f080086;
    public static final int center_max_route18 = 0x7f080087;
    public static final int center_max_route19 = 0x7f080088;
    /**
     * The com_ prefixed run here holds 23 contiguous ids, 0x7f080089 to 0x7f08009f. The tooltip
     * fields form a black set and a blue set of four each, in the same suffix order: background,
     * bottomnub, topnub, xout. The matching blue id is therefore always the black one plus 4, for
     * example 0x98 for black_background and 0x9c for blue_background.
     */
    public static final int com_facebook_auth_dialog_background = 0x7f080089;
    public static final int com_facebook_auth_dialog_cancel_background = 0x7f08008a;
    public static final int com_facebook_auth_dialog_header_background = 0x7f08008b;
    public static final int com_facebook_button_background = 0x7f08008c;
    public static final int com_facebook_button_icon = 0x7f08008d;
    public static final int com_facebook_button_like_background = 0x7f08008e;
    public static final int com_facebook_button_like_icon_selected = 0x7f08008f;
    public static final int com_facebook_button_send_background = 0x7f080090;
    public static final int com_facebook_button_send_icon_blue = 0x7f080091;
    public static final int com_facebook_button_send_icon_white = 0x7f080092;
    public static final int com_facebook_close = 0x7f080093;
    public static final int com_facebook_favicon_blue = 0x7f080094;
    public static final int com_facebook_profile_picture_blank_portrait = 0x7f080095;
    public static final int com_facebook_profile_picture_blank_square = 0x7f080096;
    public static final int com_facebook_send_button_icon = 0x7f080097;
    public static final int com_facebook_tooltip_black_background = 0x7f080098;
    public static final int com_facebook_tooltip_black_bottomnub = 0x7f080099;
    public static final int com_facebook_tooltip_black_topnub = 0x7f08009a;
    public static final int com_facebook_tooltip_black_xout = 0x7f08009b;
    public static final int com_facebook_tooltip_blue_background = 0x7f08009c;
    public static final int com_facebook_tooltip_blue_bottomnub = 0x7f08009d;
    public static final int com_facebook_tooltip_blue_topnub = 0x7f08009e;
    public static final int com_facebook_tooltip_blue_xout = 0x7f08009f;
    public static final int com_mixpanel_android_close_new = 0x7f0800a0;
    public static final int com_mixpanel_android_logo = 0x7f0800a1;
    public static final int com_mixpanel_android_mini_inapp_rounded = 0x7f0800a2;
    public static final int common_full_open_on_phone = 0x7f0800a3;
    /**
     * The signin_btn fields form an icon block of nine, 0x7f0800a4 to 0x7f0800ac, and a text block
     * of nine, 0x7f0800ad to 0x7f0800b5. Both blocks use the same suffix order, so each text id is
     * its icon counterpart plus 9. For example, icon_dark_focused is 0xa5 and text_dark_focused is
     * 0xae.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f0800a4;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800a5;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800a6;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800a7;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800a8;
    public static final int common_google_signin_btn_icon_light = 0x7f0800a9;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800aa;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800ab;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800ac;
    public static final int common_google_signin_btn_text_dark = 0x7f0800ad;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800ae;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800af;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800b0;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800b1;
    public static final int common_google_signin_btn_text_light = 0x7f0800b2;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800b3;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800b4;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800b5;
    /**
     * This contact pair and the later _dark/_light pairs (help_conversations, ic_add,
     * ic_attach_file, ic_list, ic_send, request_list_add, tooltip_frame, view_request) all declare
     * _dark directly before _light. Their ids differ by one, for example 0x7f0800b6 and
     * 0x7f0800b7.
     */
    public static final int contact_attachment_icon_dark = 0x7f0800b6;
    public static final int contact_attachment_icon_light = 0x7f0800b7;
    public static final int contact_send_icon_selector_dark = 0x7f0800b8;
    public static final int contact_send_icon_selector_light = 0x7f0800b9;
    public static final int delete_background = 0x7f0800ba;
    public static final int design_bottom_navigation_item_background = 0x7f0800bb;
    public static final int design_fab_background = 0x7f0800bc;
    public static final int design_ic_visibility = 0x7f0800bd;
    public static final int design_ic_visibility_off = 0x7f0800be;
    public static final int design_password_eye = 0x7f0800bf;
    public static final int design_snackbar_background = 0x7f0800c0;
    public static final int drawable_remove_attachment = 0x7f0800c1;
    public static final int drawer_shadow = 0x7f0800c2;
    public static final int floating_action_button_background_mini = 0x7f0800c3;
    public static final int floating_action_button_background_normal = 0x7f0800c4;
    public static final int floating_action_button_background_shadow = 0x7f0800c5;
    /**
     * follow_max_route01 through 19 are 19 contiguous ids, 0x7f0800c6 to 0x7f0800d8, and they
     * mirror center_max_routeNN at a fixed distance of 0x50, which is 80. For example,
     * follow_max_route07 is 0x7f0800cc and center_max_route07 is 0x7f08007c. That distance stays
     * fixed only while the fields declared between the two runs keep their count.
     */
    public static final int follow_max_route01 = 0x7f0800c6;
    public static final int follow_max_route02 = 0x7f0800c7;
    public static final int follow_max_route03 = 0x7f0800c8;
    public static final int follow_max_route04 = 0x7f0800c9;
    public static final int follow_max_route05 = 0x7f0800ca;
    public static final int follow_max_route06 = 0x7f0800cb;
    public static final int follow_max_route07 = 0x7f0800cc;
    public static final int follow_max_route08 = 0x7f0800cd;
    public static final int follow_max_route09 = 0x7f0800ce;
    public static final int follow_max_route10 = 0x7f0800cf;
    public static final int follow_max_route11 = 0x7f0800d0;
    public static final int follow_max_route12 = 0x7f0800d1;
    public static final int follow_max_route13 = 0x7f0800d2;
    public static final int follow_max_route14 = 0x7f0800d3;
    public static final int follow_max_route15 = 0x7f0800d4;
    public static final int follow_max_route16 = 0x7f0800d5;
    public static final int follow_max_route17 = 0x7f0800d6;
    public static final int follow_max_route18 = 0x7f0800d7;
    public static final int follow_max_route19 = 0x7f0800d8;
    public static final int follow_me_selector = 0x7f0800d9;
    public static final int forecast_target = 0x7f0800da;
    public static final int generic_button_background = 0x7f0800db;
    public static final int googleg_disabled_color_18 = 0x7f0800dc;
    public static final int googleg_standard_color_18 = 0x7f0800dd;
    public static final int help_conversations_icon_dark = 0x7f0800de;
    public static final int help_conversations_icon_light = 0x7f0800df;
    public static final int help_separator = 0x7f0800e0;
    public static final int ic_about_link = 0x7f0800e1;
    public static final int ic_about_logo = 0x7f0800e2;
    public static final int ic_action_camera = 0x7f0800e3;
    public static final int ic_action_picture = 0x7f0800e4;
    public static final int ic_action_remove = 0x7f0800e5;
    public static final int ic_add_dark = 0x7f0800e6;
    public static final int ic_add_light = 0x7f0800e7;
    public static final int ic_add_white = 0x7f0800e8;
    public static final int ic_attach_file_dark = 0x7f0800e9;
    public static final int ic_attach_file_light = 0x7f0800ea;
    public static final int ic_avatar_default = 0x7f0800eb;
    public static final int ic_back_arrow_white = 0x7f0800ec;
    public static final int ic_big_parking_poi = 0x7f0800ed;
    public static final int ic_bug_report_large = 0x7f0800ee;
    public static final int ic_bug_report_small = 0x7f0800ef;
    public static final int ic_burger_menu = 0x7f0800f0;
    public static final int ic_camera = 0x7f0800f1;
    public static final int ic_camera_detail = 0x7f0800f2;
    public static final int ic_close_gray = 0x7f0800f3;
    public static final int ic_close_white = 0x7f0800f4;
    public static final int ic_collapse_blue = 0x7f0800f5;
    public static final int ic_contact_add = 0x7f0800f6;
    public static final int ic_contact_delete = 0x7f0800f7;
    public static final int ic_contact_person = 0x7f0800f8;
    public static final int ic_current_location_dot = 0x7f0800f9;
    public static final int ic_done_white = 0x7f0800fa;
    public static final int ic_expand_more = 0x7f0800fb;
    public static final int ic_expand_more_black_24dp = 0x7f0800fc;
    /**
     * The three numbered first_run images are 0x7f0800fd, 0xfe and 0xff. The splash entry after
     * them is 0x7f080100, so the numbered ones stay contiguous and splash ends the run.
     */
    public static final int ic_first_run_1 = 0x7f0800fd;
    public static final int ic_first_run_2 = 0x7f0800fe;
    public static final int ic_first_run_3 = 0x7f0800ff;
    public static final int ic_first_run_splash = 0x7f080100;
    public static final int ic_forecast_indicator = 0x7f080101;
    public static final int ic_gas_detail = 0x7f080102;
    public static final int ic_image = 0x7f080103;
    /**
     * The ten ic_incident_detail_ ids run from 0x7f080104 to 0x7f08010d, in the same name order as
     * the matching ic_pin_ and ic_settings_alert_ fields further down. The three sets do not share
     * the same members, so code cannot convert one to another with a fixed offset.
     */
    public static final int ic_incident_detail_accident = 0x7f080104;
    public static final int ic_incident_detail_congestion = 0x7f080105;
    public static final int ic_incident_detail_construction = 0x7f080106;
    public static final int ic_incident_detail_dangerous_slowdown = 0x7f080107;
    public static final int ic_incident_detail_event = 0x7f080108;
    public static final int ic_incident_detail_hazard = 0x7f080109;
    public static final int ic_incident_detail_lane_closure = 0x7f08010a;
    public static final int ic_incident_detail_police = 0x7f08010b;
    public static final int ic_incident_detail_road_closure = 0x7f08010c;
    public static final int ic_incident_detail_weather = 0x7f08010d;
    public static final int ic_layers = 0x7f08010e;
    public static final int ic_learned_places = 0x7f08010f;
    public static final int ic_list_chevron_gray = 0x7f080110;
    public static final int ic_list_dark = 0x7f080111;
    public static final int ic_list_light = 0x7f080112;
    public static final int ic_map_center = 0x7f080113;
    /**
     * The camera and gas cluster fields each hold dual, single and triple in that order. Each gas
     * id is therefore the camera id plus 3: camera_dual 0x114 matches gas_dual 0x117. The parking
     * cluster has only single and single_selected, so it does not follow this pattern.
     */
    public static final int ic_map_cluster_camera_dual = 0x7f080114;
    public static final int ic_map_cluster_camera_single = 0x7f080115;
    public static final int ic_map_cluster_camera_triple = 0x7f080116;
    public static final int ic_map_cluster_gas_dual = 0x7f080117;
    public static final int ic_map_cluster_gas_single = 0x7f080118;
    public static final int ic_map_cluster_gas_triple = 0x7f080119;
    public static final int ic_map_cluster_parking_single = 0x7f08011a;
    public static final int ic_map_cluster_parking_single_selected = 0x7f08011b;
    /**
     * The thirteen ic_map_filter_ ids run contiguously from 0x7f08011c to 0x7f080128, ending at
     * ic_map_filter_weather.
     */
    public static final int ic_map_filter_accident = 0x7f08011c;
    public static final int ic_map_filter_camera = 0x7f08011d;
    public static final int ic_map_filter_congestion = 0x7f08011e;
    public static final int ic_map_filter_construction = 0x7f08011f;
    public static final int ic_map_filter_event = 0x7f080120;
    public static final int ic_map_filter_gas = 0x7f080121;
    public static final int ic_map_filter_hazard = 0x7f080122;
    public static final int ic_map_filter_parking = 0x7f080123;
    public static final int ic_map_filter_police = 0x7f080124;
    public static final int ic_map_filter_road_closure = 0x7f080125;
    public static final int ic_map_filter_saved_place = 0x7f080126;
    public static final int ic_map_filter_slowdown = 0x7f080127;
    public static final int ic_map_filter_weather = 0x7f080128;
    public static final int ic_map_follow = 0x7f080129;
    public static final int ic_map_incident_accident_empty = 0x7f08012a;
    public static final int ic_map_incident_cluster_accident_empty = 0x7f08012b;
    /**
     * The name ic_map_incident_cluster_camara_empty is spelled as shown. Any reference to it must
     * use this exact spelling or it will not compile.
     */
    public static final int ic_map_incident_cluster_camara_empty = 0x7f08012c;
    public static final int ic_map_incident_cluster_construction_empty = 0x7f08012d;
    public static final int ic_map_incident_cluster_empty = 0x7f08012e;
    public static final int ic_map_incident_cluster_hazard_empty = 0x7f08012f;
    public static final int ic_map_incident_cluster_number = 0x7f080130;
    public static final int ic_map_incident_cluster_police_empty = 0x7f080131;
    public static final int ic_map_poi_finish_large = 0x7f080132;
    public static final int ic_map_poi_home = 0x7f080133;
    public static final int ic_map_poi_home_large = 0x7f080134;
    public static final int ic_map_poi_home_small = 0x7f080135;
    public static final int ic_map_poi_on_street_parking = 0x7f080136;
    public static final int ic_map_poi_on_street_parking_mini = 0x7f080137;
    public static final int ic_map_poi_on_street_parking_selected = 0x7f080138;
    public static final int ic_map_poi_on_street_parking_unavailable = 0x7f080139;
    public static final int ic_map_poi_parking_lot_mini = 0x7f08013a;
    public static final int ic_map_poi_place = 0x7f08013b;
    public static final int ic_map_poi_place_large = 0x7f08013c;
    public static final int ic_map_poi_place_small = 0x7f08013d;
    public static final int ic_map_poi_stop_large = 0x7f08013e;
    public static final int ic_map_poi_work = 0x7f08013f;
    public static final int ic_map_poi_work_large = 0x7f080140;
    public static final int ic_map_poi_work_small = 0x7f080141;
    public static final int ic_map_refresh = 0x7f080142;
    public static final int ic_map_report_incident = 0x7f080143;
    public static final int ic_map_route = 0x7f080144;
    public static final int ic_map_zoom_in = 0x7f080145;
    public static final int ic_map_zoom_out = 0x7f080146;
    public static final int ic_mtrl_chip_checked_black = 0x7f080147;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080148;
    public static final int ic_mtrl_chip_close_circle = 0x7f080149;
    public static final int ic_options_horizontal_gray = 0x7f08014a;
    public static final int ic_parking_detail = 0x7f08014b;
    public static final int ic_payment_card = 0x7f08014c;
    public static final int ic_payment_cash = 0x7f08014d;
    public static final int ic_phone_white = 0x7f08014e;
    /**
     * Most ic_pin_ fields are followed directly by a _no_shadow partner one id higher, for example
     * accident 0x14f and accident_no_shadow 0x150. dangerous_slowdown, gas, and slowdown_sev_1,
     * _2, _4 and _5 have no such partner.
     */
    public static final int ic_pin_accident = 0x7f08014f;
    public static final int ic_pin_accident_no_shadow = 0x7f080150;
    public static final int ic_pin_congestion = 0x7f080151;
    public static final int ic_pin_congestion_no_shadow = 0x7f080152;
    public static final int ic_pin_construction = 0x7f080153;
    public static final int ic_pin_construction_no_shadow = 0x7f080154;
    public static final int ic_pin_dangerous_slowdown = 0x7f080155;
    public static final int ic_pin_event = 0x7f080156;
    public static final int ic_pin_event_no_shadow = 0x7f080157;
    public static final int ic_pin_gas = 0x7f080158;
    public static final int ic_pin_hazard = 0x7f080159;
    public static final int ic_pin_hazard_no_shadow = 0x7f08015a;
    public static final int ic_pin_lane_closure = 0x7f08015b;
    public static final int ic_pin_lane_closure_no_shadow = 0x7f08015c;
    public static final int ic_pin_police = 0x7f08015d;
    public static final int ic_pin_police_no_shadow = 0x7f08015e;
    public static final int ic_pin_road_closure = 0x7f08015f;
    public static final int ic_pin_road_closure_no_shadow = 0x7f080160;
    /**
     * The slowdown severity ids are not evenly spaced, because sev_3_no_shadow sits inside the
     * run. sev_1, sev_2 and sev_3 are 0x161, 0x162 and 0x163, but sev_4 is 0x165 and sev_5 is
     * 0x166. Computing sev_N as sev_1 plus N minus 1 therefore gives the right id only for N up to
     * 3.
     */
    public static final int ic_pin_slowdown_sev_1 = 0x7f080161;
    public static final int ic_pin_slowdown_sev_2 = 0x7f080162;
    public static final int ic_pin_slowdown_sev_3 = 0x7f080163;
    public static final int ic_pin_slowdown_sev_3_no_shadow = 0x7f080164;
    public static final int ic_pin_slowdown_sev_4 = 0x7f080165;
    public static final int ic_pin_slowdown_sev_5 = 0x7f080166;
    public static final int ic_pin_weather = 0x7f080167;
    public static final int ic_pin_weather_no_shadow = 0x7f080168;
    public static final int ic_place_calendar = 0x7f080169;
    public static final int ic_place_error = 0x7f08016a;
    public static final int ic_place_filter_calendar = 0x7f08016b;
    public static final int ic_place_filter_current_location = 0x7f08016c;
    public static final int ic_place_filter_distant = 0x7f08016d;
    public static final int ic_place_filter_learned = 0x7f08016e;
    public static final int ic_place_you_are_here = 0x7f08016f;
    public static final int ic_places_delete_default = 0x7f080170;
    public static final int ic_places_delete_pressed = 0x7f080171;
    public static final int ic_places_home = 0x7f080172;
    public static final int ic_places_other = 0x7f080173;
    public static final int ic_places_reorder_handle = 0x7f080174;
    public static final int ic_places_work = 0x7f080175;
    public static final int ic_report_incident_accident = 0x7f080176;
    public static final int ic_report_incident_arrow_my_side = 0x7f080177;
    public static final int ic_report_incident_arrow_oncoming = 0x7f080178;
    public static final int ic_report_incident_construction = 0x7f080179;
    public static final int ic_report_incident_dangerous_slowdown = 0x7f08017a;
    public static final int ic_report_incident_hazard = 0x7f08017b;
    public static final int ic_report_incident_police = 0x7f08017c;
    public static final int ic_report_incident_settings = 0x7f08017d;
    public static final int ic_report_incident_weather = 0x7f08017e;
    public static final int ic_report_incident_wrong_traffic_color = 0x7f08017f;
    public static final int ic_report_map_issue = 0x7f080180;
    public static final int ic_report_missing_road = 0x7f080181;
    public static final int ic_report_other_map_issue = 0x7f080182;
    public static final int ic_report_wrong_directions = 0x7f080183;
    public static final int ic_report_wrong_turn = 0x7f080184;
    public static final int ic_route = 0x7f080185;
    public static final int ic_route_alert = 0x7f080186;
    public static final int ic_route_gray_small = 0x7f080187;
    public static final int ic_search = 0x7f080188;
    public static final int ic_search_contact = 0x7f080189;
    public static final int ic_search_drop_pin = 0x7f08018a;
    public static final int ic_search_poi_blank = 0x7f08018b;
    public static final int ic_search_poi_selected = 0x7f08018c;
    public static final int ic_search_recent = 0x7f08018d;
    public static final int ic_search_result = 0x7f08018e;
    public static final int ic_see_password = 0x7f08018f;
    public static final int ic_send_dark = 0x7f080190;
    public static final int ic_send_light = 0x7f080191;
    /**
     * The ten ic_settings_alert_ ids are contiguous, 0x7f080192 to 0x7f08019b. faster_route and
     * road_closed appear here, but they have no entry among the incident_detail or map_filter ids.
     */
    public static final int ic_settings_alert_accident = 0x7f080192;
    public static final int ic_settings_alert_congestion = 0x7f080193;
    public static final int ic_settings_alert_construction = 0x7f080194;
    public static final int ic_settings_alert_dangerous_slowdown = 0x7f080195;
    public static final int ic_settings_alert_event = 0x7f080196;
    public static final int ic_settings_alert_faster_route = 0x7f080197;
    public static final int ic_settings_alert_hazard = 0x7f080198;
    public static final int ic_settings_alert_police = 0x7f080199;
    public static final int ic_settings_alert_road_closed = 0x7f08019a;
    public static final int ic_settings_alert_weather = 0x7f08019b;
    public static final int ic_settings_edit_white = 0x7f08019c;
    public static final int ic_settings_faster_route = 0x7f08019d;
    public static final int ic_settings_logo = 0x7f08019e;
    public static final int ic_settings_map_auto_white = 0x7f08019f;
    public static final int ic_settings_map_day_white = 0x7f0801a0;
    public static final int ic_settings_map_night_white = 0x7f0801a1;
    public static final int ic_settings_units = 0x7f0801a2;
    public static final int ic_share = 0x7f0801a3;
    public static final int ic_share_on = 0x7f0801a4;
    public static final int ic_star = 0x7f0801a5;
    public static final int ic_start_tbt_places = 0x7f0801a6;
    public static final int ic_tbt_navigation = 0x7f0801a7;
    public static final int ic_tbt_parking_selected = 0x7f0801a8;
    public static final int ic_tbt_parking_unselected = 0x7f0801a9;
    public static final int ic_terms_logo = 0x7f0801aa;
    public static final int ic_trip_viewer_actions = 0x7f0801ab;
    public static final int ic_trip_viewer_clear = 0x7f0801ac;
    public static final int ic_trip_viewer_date = 0x7f0801ad;
    public static final int ic_trip_viewer_export = 0x7f0801ae;
    public static final int ic_trip_viewer_export_csv = 0x7f0801af;
    public static final int ic_trip_viewer_export_polyline = 0x7f0801b0;
    public static final int ic_trip_viewer_export_summary_report = 0x7f0801b1;
    public static final int ic_trip_viewer_filter = 0x7f0801b2;
    public static final int ic_trip_viewer_legend = 0x7f0801b3;
    /**
     * The ic_trip_viewer_pin_ run holds 19 contiguous ids, 0x7f0801b4 to 0x7f0801c6, from
     * activity_change to trip_veto.
     */
    public static final int ic_trip_viewer_pin_activity_change = 0x7f0801b4;
    public static final int ic_trip_viewer_pin_bt_connected = 0x7f0801b5;
    public static final int ic_trip_viewer_pin_bt_disconnected = 0x7f0801b6;
    public static final int ic_trip_viewer_pin_buffer_write = 0x7f0801b7;
    public static final int ic_trip_viewer_pin_default = 0x7f0801b8;
    public static final int ic_trip_viewer_pin_geofence_delete = 0x7f0801b9;
    public static final int ic_trip_viewer_pin_geofence_enter = 0x7f0801ba;
    public static final int ic_trip_viewer_pin_geofence_exit = 0x7f0801bb;
    public static final int ic_trip_viewer_pin_geofence_set = 0x7f0801bc;
    public static final int ic_trip_viewer_pin_location_change = 0x7f0801bd;
    public static final int ic_trip_viewer_pin_record_write = 0x7f0801be;
    public static final int ic_trip_viewer_pin_terminal = 0x7f0801bf;
    public static final int ic_trip_viewer_pin_trip_abandon = 0x7f0801c0;
    public static final int ic_trip_viewer_pin_trip_delete = 0x7f0801c1;
    public static final int ic_trip_viewer_pin_trip_end = 0x7f0801c2;
    public static final int ic_trip_viewer_pin_trip_resume = 0x7f0801c3;
    public static final int ic_trip_viewer_pin_trip_start = 0x7f0801c4;
    public static final int ic_trip_viewer_pin_trip_upload = 0x7f0801c5;
    public static final int ic_trip_viewer_pin_trip_veto = 0x7f0801c6;
    public static final int ic_trip_viewer_reload = 0x7f0801c7;
    public static final int ic_trip_viewer_zoom_to_fit = 0x7f0801c8;
    public static final int ic_turn_by_turn_navigate = 0x7f0801c9;
    public static final int ic_volume_off = 0x7f0801ca;
    public static final int ic_volume_on = 0x7f0801cb;
    public static final int ic_zen_expand = 0x7f0801cc;
    public static final int map_background = 0x7f0801cd;
    public static final int map_fab_blue_background = 0x7f0801ce;
    public static final int map_items_details_pager_icon = 0x7f0801cf;
    /**
     * In the md_ pairs, the unsuffixed field comes first and its _dark form follows one id later,
     * for example md_btn_selected 0x1d0 and md_btn_selected_dark 0x1d1. This is the reverse of the
     * _dark/_light pairs, where no unsuffixed form exists.
     */
    public static final int md_btn_selected = 0x7f0801d0;
    public static final int md_btn_selected_dark = 0x7f0801d1;
    public static final int md_btn_selector = 0x7f0801d2;
    public static final int md_btn_selector_dark = 0x7f0801d3;
    public static final int md_btn_selector_ripple = 0x7f0801d4;
    public static final int md_btn_selector_ripple_dark = 0x7f0801d5;
    public static final int md_btn_shape = 0x7f0801d6;
    public static final int md_item_selected = 0x7f0801d7;
    public static final int md_item_selected_dark = 0x7f0801d8;
    public static final int md_nav_back = 0x7f0801d9;
    public static final int md_selector = 0x7f0801da;
    public static final int md_selector_dark = 0x7f0801db;
    public static final int md_transparent = 0x7f0801dc;
    public static final int menu_dropdown_panel = 0x7f0801dd;
    /**
     * The four messenger_bubble_ ids go large_blue, large_white, small_blue, small_white. Each
     * small id is the large id of the same colour plus 2, for example 0x1de and 0x1e0.
     */
    public static final int messenger_bubble_large_blue = 0x7f0801de;
    public static final int messenger_bubble_large_white = 0x7f0801df;
    public static final int messenger_bubble_small_blue = 0x7f0801e0;
    public static final int messenger_bubble_small_white = 0x7f0801e1;
    public static final int messenger_button_blue_bg_round = 0x7f0801e2;
    public static final int messenger_button_blue_bg_selector = 0x7f0801e3;
    public static final int messenger_button_send_round_shadow = 0x7f0801e4;
    public static final int messenger_button_white_bg_round = 0x7f0801e5;
    public static final int messenger_button_white_bg_selector = 0x7f0801e6;
    public static final int met_ic_clear = 0x7f0801e7;
    public static final int mtrl_snackbar_background = 0x7f0801e8;
    public static final int mtrl_tabs_default_indicator = 0x7f0801e9;
    public static final int navigation_empty_icon = 0x7f0801ea;
    public static final int notification_action_background = 0x7f0801eb;
    /**
     * The notification_bg run holds six contiguous ids. Each base name is followed by its
     * variants, and notification_bg_low and notification_bg_normal each come before their _normal
     * or _pressed forms.
     */
    public static final int notification_bg = 0x7f0801ec;
    public static final int notification_bg_low = 0x7f0801ed;
    public static final int notification_bg_low_normal = 0x7f0801ee;
    public static final int notification_bg_low_pressed = 0x7f0801ef;
    public static final int notification_bg_normal = 0x7f0801f0;
    public static final int notification_bg_normal_pressed = 0x7f0801f1;
    public static final int notification_icon_background = 0x7f0801f2;
    public static final int notification_template_icon_bg = 0x7f0801f3;
    public static final int notification_template_icon_low_bg = 0x7f0801f4;
    public static final int notification_tile_bg = 0x7f0801f5;
    public static final int notify_panel_notification_icon_bg = 0x7f0801f6;
    public static final int outline_button = 0x7f0801f7;
    public static final int pager_sliding_tab_strip_tab_background = 0x7f0801f8;
    public static final int places_autocomplete_toolbar_shadow = 0x7f0801f9;
    public static final int places_delete_background = 0x7f0801fa;
    public static final int places_delete_icon = 0x7f0801fb;
    public static final int places_powered_by_google_dark = 0x7f0801fc;
    public static final int places_powered_by_google_light = 0x7f0801fd;
    public static final int progress_horizontal = 0x7f0801fe;
    public static final int quantum_ic_arrow_back_grey600_24 = 0x7f0801ff;
    public static final int quantum_ic_clear_grey600_24 = 0x7f080200;
    public static final int quantum_ic_cloud_off_vd_theme_24 = 0x7f080201;
    public static final int quantum_ic_search_grey600_24 = 0x7f080202;
    public static final int registration_wall_button_background = 0x7f080203;
    public static final int request_list_add_icon_dark = 0x7f080204;
    public static final int request_list_add_icon_light = 0x7f080205;
    public static final int request_list_retry_button_background = 0x7f080206;
    public static final int rounded_white_border_button_background = 0x7f080207;
    public static final int route_selector_pager_icon = 0x7f080208;
    public static final int sb__bg = 0x7f080209;
    public static final int sb__btn_bg = 0x7f08020a;
    public static final int sb__divider_bg = 0x7f08020b;
    public static final int search_result_list_divider = 0x7f08020c;
    public static final int sections_list_retry_button_background = 0x7f08020d;
    public static final int share_background = 0x7f08020e;
    /**
     * This entry breaks the alphabetical order of its neighbours, falling between share_background
     * and small_dot_page_indicator. Its id, 0x7f08020f, is still one more than the field before
     * it, which shows that ids follow declaration order, not name order.
     */
    public static final int zentatec_volume_selector = 0x7f08020f;
    public static final int small_dot_page_indicator = 0x7f080210;
    public static final int tbt_parking_selector = 0x7f080211;
    public static final int texture_map_unavailable = 0x7f080212;
    public static final int time_to_leave_arrow = 0x7f080213;
    public static final int toolbar_shadow = 0x7f080214;
    public static final int tooltip_frame_dark = 0x7f080215;
    public static final int tooltip_frame_light = 0x7f080216;
    public static final int top_drop_shadow = 0x7f080217;
    public static final int travel_time_departure_time_background = 0x7f080218;
    /**
     * The trip_arrive_leave and trip_recurrence groups each hold four ids ending in _selector. The
     * trip_notification group between them holds six, because it adds _empty and _pressed_empty.
     * All three groups are contiguous in that order, from 0x7f080219 to 0x7f080226.
     */
    public static final int trip_arrive_leave_background_checked = 0x7f080219;
    public static final int trip_arrive_leave_background_default = 0x7f08021a;
    public static final int trip_arrive_leave_background_pressed = 0x7f08021b;
    public static final int trip_arrive_leave_background_selector = 0x7f08021c;
    public static final int trip_notification_background_checked = 0x7f08021d;
    public static final int trip_notification_background_default = 0x7f08021e;
    public static final int trip_notification_background_empty = 0x7f08021f;
    public static final int trip_notification_background_pressed = 0x7f080220;
    public static final int trip_notification_background_pressed_empty = 0x7f080221;
    public static final int trip_notification_background_selector = 0x7f080222;
    public static final int trip_recurrence_background_checked = 0x7f080223;
    public static final int trip_recurrence_background_default = 0x7f080224;
    public static final int trip_recurrence_background_pressed = 0x7f080225;
    public static final int trip_recurrence_background_selector = 0x7f080226;
    public static final int unread_indicator = 0x7f080227;
    public static final int view_request_attachment_icon_dark = 0x7f080228;
    public static final int view_request_attachment_icon_light = 0x7f080229;
    public static final int view_request_send_icon_selector_dark = 0x7f08022a;
    public static final int view_request_send_icon_selector_light = 0x7f08022b;
    /**
     * This is the last and highest id, 0x7f08022c. With the first at 0x7f080006, the span is
     * 0x226, which is 550 steps, so the class declares 551 fields.
     */
    public static final int zd_user_default_avatar = 0x7f08022c;
}
