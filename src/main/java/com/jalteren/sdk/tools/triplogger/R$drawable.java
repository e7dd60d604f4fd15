/*
 * Holds integer identifiers for drawable resources, one public static final int per drawable name,
 * in a final class that has no methods and no state beyond these fields. Code elsewhere reads a
 * field such as R$drawable.ic_pin_gas and passes its value to an Android API that takes a drawable
 * resource id, which resolves it to the image. The names are sorted alphabetically and the values
 * rise with them, but not always by one. Because each field is a compile-time constant, its value
 * is copied into any class that uses it when that class is compiled, so a changed value here only
 * reaches callers after they are rebuilt.
 */
package com.jalteren.sdk.tools.triplogger;

/**
 * Declared final so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, but an instance would carry nothing, since every member is static. The '$' is
 * an ordinary identifier character here, so callers must spell the type exactly as R$drawable.
 */
public final class R$drawable {
    /**
     * The first run steps by one from 2131230726 up to abc_vector_test at 2131230809. That is
     * 2131230726 plus 83, which matches the 84 fields from here through abc_vector_test, so within
     * this run each value is exactly one more than the line above.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    /**
     * The numeric tails in names like _000 and _015 are part of the identifier and play no part in
     * the value. The value only follows sort position: abc_btn_check_to_on_mtrl_000 is 2131230730
     * and the _015 entry is 2131230731.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    /**
     * The sequence jumps here. abc_vector_test is 2131230809 but amu_bubble_mask is 2131230812, a
     * gap of 3. Code must not derive one id by adding an offset to another; it should read the
     * named field instead.
     */
    public static final int amu_bubble_mask = 2131230812;
    public static final int amu_bubble_shadow = 2131230813;
    /**
     * Another jump: amu_bubble_shadow is 2131230813 and this field is 2131230883, 70 higher. This
     * shows that neighbouring names can be far apart in value.
     */
    public static final int common_full_open_on_phone = 2131230883;
    /**
     * The sign-in button variants are contiguous, running 2131230884 through 2131230901 across 18
     * fields. The icon set comes first (dark, its focused, normal and normal_background forms,
     * disabled, then light and its forms), and the text set repeats that order.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230884;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230885;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230886;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230887;
    public static final int common_google_signin_btn_icon_disabled = 2131230888;
    public static final int common_google_signin_btn_icon_light = 2131230889;
    public static final int common_google_signin_btn_icon_light_focused = 2131230890;
    public static final int common_google_signin_btn_icon_light_normal = 2131230891;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230892;
    public static final int common_google_signin_btn_text_dark = 2131230893;
    public static final int common_google_signin_btn_text_dark_focused = 2131230894;
    public static final int common_google_signin_btn_text_dark_normal = 2131230895;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230896;
    public static final int common_google_signin_btn_text_disabled = 2131230897;
    public static final int common_google_signin_btn_text_light = 2131230898;
    public static final int common_google_signin_btn_text_light_focused = 2131230899;
    public static final int common_google_signin_btn_text_light_normal = 2131230900;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230901;
    /**
     * These three values, 2131230915 to 2131230917, are consecutive. They start 14 above the last
     * sign-in entry at 2131230901.
     */
    public static final int floating_action_button_background_mini = 2131230915;
    public static final int floating_action_button_background_normal = 2131230916;
    public static final int floating_action_button_background_shadow = 2131230917;
    public static final int googleg_disabled_color_18 = 2131230940;
    public static final int googleg_standard_color_18 = 2131230941;
    /**
     * Both variants are consecutive (2131230958, 2131230959). Choosing between them is done by
     * naming the field, not by adding 1.
     */
    public static final int ic_bug_report_large = 2131230958;
    public static final int ic_bug_report_small = 2131230959;
    /**
     * Since every field is a constant expression of type int, it can appear as a case label in a
     * switch over a drawable id. It can also be used in an annotation argument.
     */
    public static final int ic_current_location_dot = 2131230969;
    /**
     * The map cluster icons occupy 2131230996 through 2131231003, eight fields in a row. The
     * _dual, _single and _triple suffixes do not map to fixed offsets from one another, because
     * alphabetical order puts dual before single.
     */
    public static final int ic_map_cluster_camera_dual = 2131230996;
    public static final int ic_map_cluster_camera_single = 2131230997;
    public static final int ic_map_cluster_camera_triple = 2131230998;
    public static final int ic_map_cluster_gas_dual = 2131230999;
    public static final int ic_map_cluster_gas_single = 2131231000;
    public static final int ic_map_cluster_gas_triple = 2131231001;
    public static final int ic_map_cluster_parking_single = 2131231002;
    public static final int ic_map_cluster_parking_single_selected = 2131231003;
    /**
     * The incident icons run from 2131231018 to 2131231025 without a gap across these eight
     * fields. The names must be used exactly as spelled here, because a reference with any other
     * spelling will not compile.
     */
    public static final int ic_map_incident_accident_empty = 2131231018;
    public static final int ic_map_incident_cluster_accident_empty = 2131231019;
    public static final int ic_map_incident_cluster_camara_empty = 2131231020;
    public static final int ic_map_incident_cluster_construction_empty = 2131231021;
    public static final int ic_map_incident_cluster_empty = 2131231022;
    public static final int ic_map_incident_cluster_hazard_empty = 2131231023;
    public static final int ic_map_incident_cluster_number = 2131231024;
    public static final int ic_map_incident_cluster_police_empty = 2131231025;
    /**
     * The POI icons step by one from 2131231027 up to ic_map_poi_place_small at 2131231037.
     */
    public static final int ic_map_poi_home = 2131231027;
    public static final int ic_map_poi_home_large = 2131231028;
    public static final int ic_map_poi_home_small = 2131231029;
    public static final int ic_map_poi_on_street_parking = 2131231030;
    public static final int ic_map_poi_on_street_parking_mini = 2131231031;
    public static final int ic_map_poi_on_street_parking_selected = 2131231032;
    public static final int ic_map_poi_on_street_parking_unavailable = 2131231033;
    public static final int ic_map_poi_parking_lot_mini = 2131231034;
    public static final int ic_map_poi_place = 2131231035;
    public static final int ic_map_poi_place_large = 2131231036;
    public static final int ic_map_poi_place_small = 2131231037;
    /**
     * The run breaks before the work icons. ic_map_poi_place_small is 2131231037 and
     * ic_map_poi_work is 2131231039, so the work set (2131231039 to 2131231041) is offset by 2
     * from where a one-step count would put it.
     */
    public static final int ic_map_poi_work = 2131231039;
    public static final int ic_map_poi_work_large = 2131231040;
    public static final int ic_map_poi_work_small = 2131231041;
    /**
     * Pin ids rise in uneven steps, for example 2131231055, 2131231057, 2131231059, then
     * 2131231061 to 2131231062 by one. Their spacing carries no meaning a caller could rely on.
     */
    public static final int ic_pin_accident = 2131231055;
    public static final int ic_pin_congestion = 2131231057;
    public static final int ic_pin_construction = 2131231059;
    public static final int ic_pin_dangerous_slowdown = 2131231061;
    public static final int ic_pin_event = 2131231062;
    public static final int ic_pin_gas = 2131231064;
    public static final int ic_pin_hazard = 2131231065;
    public static final int ic_pin_lane_closure = 2131231067;
    public static final int ic_pin_police = 2131231069;
    public static final int ic_pin_road_closure = 2131231071;
    /**
     * The severity suffix does not translate into an offset. sev_1 is 2131231073, and sev_1 plus 3
     * gives 2131231076, but sev_4 is 2131231077. Code that picks an icon from a severity number
     * has to select one of the five named fields explicitly.
     */
    public static final int ic_pin_slowdown_sev_1 = 2131231073;
    public static final int ic_pin_slowdown_sev_2 = 2131231074;
    public static final int ic_pin_slowdown_sev_3 = 2131231075;
    public static final int ic_pin_slowdown_sev_4 = 2131231077;
    public static final int ic_pin_slowdown_sev_5 = 2131231078;
    public static final int ic_pin_weather = 2131231079;
    /**
     * The trip viewer icons are contiguous from 2131231147 to 2131231176, covering 30 fields. They
     * sort as actions, clear, date, the export group, filter, legend, the pin group, reload and
     * zoom_to_fit.
     */
    public static final int ic_trip_viewer_actions = 2131231147;
    public static final int ic_trip_viewer_clear = 2131231148;
    public static final int ic_trip_viewer_date = 2131231149;
    public static final int ic_trip_viewer_export = 2131231150;
    public static final int ic_trip_viewer_export_csv = 2131231151;
    public static final int ic_trip_viewer_export_polyline = 2131231152;
    public static final int ic_trip_viewer_export_summary_report = 2131231153;
    public static final int ic_trip_viewer_filter = 2131231154;
    public static final int ic_trip_viewer_legend = 2131231155;
    /**
     * The pin_* entries run without gaps from 2131231156 (activity_change) to 2131231174
     * (trip_veto), 19 values in all. ic_trip_viewer_pin_default (2131231160) sits inside that run
     * rather than at either end, so code that maps an event kind to a pin should name each field
     * and fall back to the default by name.
     */
    public static final int ic_trip_viewer_pin_activity_change = 2131231156;
    public static final int ic_trip_viewer_pin_bt_connected = 2131231157;
    public static final int ic_trip_viewer_pin_bt_disconnected = 2131231158;
    public static final int ic_trip_viewer_pin_buffer_write = 2131231159;
    public static final int ic_trip_viewer_pin_default = 2131231160;
    public static final int ic_trip_viewer_pin_geofence_delete = 2131231161;
    public static final int ic_trip_viewer_pin_geofence_enter = 2131231162;
    public static final int ic_trip_viewer_pin_geofence_exit = 2131231163;
    public static final int ic_trip_viewer_pin_geofence_set = 2131231164;
    public static final int ic_trip_viewer_pin_location_change = 2131231165;
    public static final int ic_trip_viewer_pin_record_write = 2131231166;
    public static final int ic_trip_viewer_pin_terminal = 2131231167;
    public static final int ic_trip_viewer_pin_trip_abandon = 2131231168;
    public static final int ic_trip_viewer_pin_trip_delete = 2131231169;
    public static final int ic_trip_viewer_pin_trip_end = 2131231170;
    public static final int ic_trip_viewer_pin_trip_resume = 2131231171;
    public static final int ic_trip_viewer_pin_trip_start = 2131231172;
    public static final int ic_trip_viewer_pin_trip_upload = 2131231173;
    public static final int ic_trip_viewer_pin_trip_veto = 2131231174;
    public static final int ic_trip_viewer_reload = 2131231175;
    public static final int ic_trip_viewer_zoom_to_fit = 2131231176;
    /**
     * These 13 fields take consecutive values from 2131231184 to 2131231196. Each _dark entry
     * immediately follows its light counterpart, for example md_btn_selected at 2131231184 and
     * md_btn_selected_dark at 2131231185.
     */
    public static final int md_btn_selected = 2131231184;
    public static final int md_btn_selected_dark = 2131231185;
    public static final int md_btn_selector = 2131231186;
    public static final int md_btn_selector_dark = 2131231187;
    public static final int md_btn_selector_ripple = 2131231188;
    public static final int md_btn_selector_ripple_dark = 2131231189;
    public static final int md_btn_shape = 2131231190;
    public static final int md_item_selected = 2131231191;
    public static final int md_item_selected_dark = 2131231192;
    public static final int md_nav_back = 2131231193;
    public static final int md_selector = 2131231194;
    public static final int md_selector_dark = 2131231195;
    public static final int md_transparent = 2131231196;
    /**
     * The notification backgrounds and icon backgrounds run from 2131231211 to 2131231222 in one
     * unbroken sequence of 12 fields.
     */
    public static final int notification_action_background = 2131231211;
    public static final int notification_bg = 2131231212;
    public static final int notification_bg_low = 2131231213;
    public static final int notification_bg_low_normal = 2131231214;
    public static final int notification_bg_low_pressed = 2131231215;
    public static final int notification_bg_normal = 2131231216;
    public static final int notification_bg_normal_pressed = 2131231217;
    public static final int notification_icon_background = 2131231218;
    public static final int notification_template_icon_bg = 2131231219;
    public static final int notification_template_icon_low_bg = 2131231220;
    public static final int notification_tile_bg = 2131231221;
    public static final int notify_panel_notification_icon_bg = 2131231222;
    /**
     * tooltip_frame_light at 2131231254 is the largest value in the class. It is still below
     * Integer.MAX_VALUE (2147483647), so every field here is a positive int and none overflowed
     * when written as a literal.
     */
    public static final int tooltip_frame_dark = 2131231253;
    public static final int tooltip_frame_light = 2131231254;
}
