/*
 * Holds a flat table of named int constants, one per drawable name, for other code to pass
 * wherever an integer drawable id is expected. There are no methods and no instance state; every
 * field is a static final int. All but custom_radio_button are compile-time constants, which javac
 * copies into each class that reads them, so changing one of these numbers only reaches callers
 * once they are recompiled. Values rise strictly in declaration order, so no two fields share a
 * value. custom_radio_button alone is assigned in the static initializer and is read from this
 * class at run time.
 */
package com.payu.commonui;

/**
 * Declaring the class final stops subclasses from adding or hiding fields. Since it declares no
 * constructor, the implicit one still exists, but an instance would carry nothing, as every member
 * is static.
 */
public final class DrawableIds
{
    
    /**
     * Neighbouring fields here step by exactly one, 2131230770 then 2131230771, but nothing in the
     * class depends on that spacing; callers only compare these ids for equality.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;
    
    public static final int abc_action_bar_item_background_material = 2131230771;
    
    public static final int abc_btn_borderless_material = 2131230772;
    
    public static final int abc_btn_check_material = 2131230773;
    
    public static final int abc_btn_check_material_anim = 2131230774;
    
    /**
     * The name suffixes 000 and 015 do not show up in the values, which are the consecutive
     * 2131230775 and 2131230776; numbering follows declaration order, not any figure in a name.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230775;
    
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230776;
    
    public static final int abc_btn_colored_material = 2131230777;
    
    public static final int abc_btn_default_mtrl_shape = 2131230778;
    
    public static final int abc_btn_radio_material = 2131230779;
    
    public static final int abc_btn_radio_material_anim = 2131230780;
    
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230781;
    
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230782;
    
    /**
     * Likewise suffixes 00001 and 00012 map to 2131230783 and 2131230784, one apart rather than
     * eleven.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230783;
    
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230784;
    
    public static final int abc_cab_background_internal_bg = 2131230785;
    
    public static final int abc_cab_background_top_material = 2131230786;
    
    public static final int abc_cab_background_top_mtrl_alpha = 2131230787;
    
    public static final int abc_control_background_material = 2131230788;
    
    public static final int abc_dialog_material_background = 2131230789;
    
    public static final int abc_edit_text_material = 2131230790;
    
    public static final int abc_ic_ab_back_material = 2131230791;
    
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230792;
    
    public static final int abc_ic_clear_material = 2131230793;
    
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230794;
    
    public static final int abc_ic_go_search_api_material = 2131230795;
    
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230796;
    
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230797;
    
    public static final int abc_ic_menu_overflow_material = 2131230798;
    
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230799;
    
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230800;
    
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230801;
    
    public static final int abc_ic_search_api_material = 2131230802;
    
    public static final int abc_ic_voice_search_api_material = 2131230803;
    
    public static final int abc_item_background_holo_dark = 2131230804;
    
    public static final int abc_item_background_holo_light = 2131230805;
    
    public static final int abc_list_divider_material = 2131230806;
    
    public static final int abc_list_divider_mtrl_alpha = 2131230807;
    
    public static final int abc_list_focused_holo = 2131230808;
    
    public static final int abc_list_longpressed_holo = 2131230809;
    
    public static final int abc_list_pressed_holo_dark = 2131230810;
    
    public static final int abc_list_pressed_holo_light = 2131230811;
    
    public static final int abc_list_selector_background_transition_holo_dark = 2131230812;
    
    public static final int abc_list_selector_background_transition_holo_light = 2131230813;
    
    public static final int abc_list_selector_disabled_holo_dark = 2131230814;
    
    public static final int abc_list_selector_disabled_holo_light = 2131230815;
    
    public static final int abc_list_selector_holo_dark = 2131230816;
    
    public static final int abc_list_selector_holo_light = 2131230817;
    
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230818;
    
    public static final int abc_popup_background_mtrl_mult = 2131230819;
    
    public static final int abc_ratingbar_indicator_material = 2131230820;
    
    public static final int abc_ratingbar_material = 2131230821;
    
    public static final int abc_ratingbar_small_material = 2131230822;
    
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230823;
    
    /**
     * Suffixes 000 and 005 again land on consecutive values, 2131230824 and 2131230825.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230824;
    
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230825;
    
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230826;
    
    public static final int abc_scrubber_track_mtrl_alpha = 2131230827;
    
    public static final int abc_seekbar_thumb_material = 2131230828;
    
    public static final int abc_seekbar_tick_mark_material = 2131230829;
    
    public static final int abc_seekbar_track_material = 2131230830;
    
    public static final int abc_spinner_mtrl_am_alpha = 2131230831;
    
    public static final int abc_spinner_textfield_background_material = 2131230832;
    
    public static final int abc_star_black_48dp = 2131230833;
    
    public static final int abc_star_half_black_48dp = 2131230834;
    
    public static final int abc_switch_thumb_material = 2131230835;
    
    public static final int abc_switch_track_mtrl_alpha = 2131230836;
    
    public static final int abc_tab_indicator_material = 2131230837;
    
    public static final int abc_tab_indicator_mtrl_alpha = 2131230838;
    
    public static final int abc_text_cursor_material = 2131230839;
    
    public static final int abc_text_select_handle_left_mtrl = 2131230840;
    
    public static final int abc_text_select_handle_middle_mtrl = 2131230841;
    
    public static final int abc_text_select_handle_right_mtrl = 2131230842;
    
    public static final int abc_textfield_activated_mtrl_alpha = 2131230843;
    
    public static final int abc_textfield_default_mtrl_alpha = 2131230844;
    
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230845;
    
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230846;
    
    public static final int abc_textfield_search_material = 2131230847;
    
    public static final int abc_vector_test = 2131230848;
    
    /**
     * The run breaks here: abc_vector_test holds 2131230848 and this field 2131230854, leaving the
     * five integers 2131230849 to 2131230853 unused by any field in this class.
     */
    public static final int avd_hide_password = 2131230854;
    
    public static final int avd_show_password = 2131230855;
    
    public static final int bg_bottom_sheet_handle = 2131230863;
    
    public static final int btn_checkbox_checked_mtrl = 2131230866;
    
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230867;
    
    public static final int btn_checkbox_unchecked_mtrl = 2131230868;
    
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230869;
    
    public static final int btn_radio_off_mtrl = 2131230870;
    
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230871;
    
    public static final int btn_radio_on_mtrl = 2131230872;
    
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230873;
    
    /**
     * A blank final with no initializer, so it is not a compile-time constant: other classes fetch
     * its value from this class at run time rather than inlining it, and it cannot appear as a
     * case label in a switch. The static block at the bottom assigns it exactly once, as Java
     * requires for a blank static final.
     */
    public static final int custom_radio_button;
    
    /**
     * The ascending run resumes at 2131230968. The value later given to custom_radio_button,
     * 2131230963, lies in the gap between btn_radio_on_to_off_mtrl_animation at 2131230873 and
     * this field, so it still equals no other field.
     */
    public static final int design_fab_background = 2131230968;
    
    public static final int design_ic_visibility = 2131230969;
    
    public static final int design_ic_visibility_off = 2131230970;
    
    public static final int design_password_eye = 2131230971;
    
    public static final int design_snackbar_background = 2131230972;
    
    /**
     * Another jump, from design_snackbar_background at 2131230972 to 2131231007, leaves 34
     * integers unused; the next field then skips a further 12, to 2131231020.
     */
    public static final int ic_clock_black_24dp = 2131231007;
    
    public static final int ic_keyboard_black_24dp = 2131231020;
    
    public static final int ic_m3_chip_check = 2131231033;
    
    public static final int ic_m3_chip_checked_circle = 2131231034;
    
    public static final int ic_m3_chip_close = 2131231035;
    
    public static final int ic_mtrl_checked_circle = 2131231036;
    
    public static final int ic_mtrl_chip_checked_black = 2131231037;
    
    public static final int ic_mtrl_chip_checked_circle = 2131231038;
    
    public static final int ic_mtrl_chip_close_circle = 2131231039;
    
    public static final int m3_appbar_background = 2131231066;
    
    public static final int m3_popupmenu_background_overlay = 2131231067;
    
    public static final int m3_radiobutton_ripple = 2131231068;
    
    public static final int m3_selection_control_ripple = 2131231069;
    
    public static final int m3_tabs_background = 2131231070;
    
    public static final int m3_tabs_line_indicator = 2131231071;
    
    public static final int m3_tabs_rounded_line_indicator = 2131231072;
    
    public static final int m3_tabs_transparent_background = 2131231073;
    
    public static final int material_cursor_drawable = 2131231074;
    
    public static final int material_ic_calendar_black_24dp = 2131231075;
    
    public static final int material_ic_clear_black_24dp = 2131231076;
    
    public static final int material_ic_edit_black_24dp = 2131231077;
    
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231078;
    
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231079;
    
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231080;
    
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231081;
    
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231082;
    
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231083;
    
    /**
     * After material_ic_menu_arrow_up_black_24dp at 2131231083 the values jump to 2131231103, so
     * the 19 integers between them belong to no field.
     */
    public static final int mtrl_dialog_background = 2131231103;
    
    public static final int mtrl_dropdown_arrow = 2131231104;
    
    public static final int mtrl_ic_arrow_drop_down = 2131231105;
    
    public static final int mtrl_ic_arrow_drop_up = 2131231106;
    
    public static final int mtrl_ic_cancel = 2131231107;
    
    public static final int mtrl_ic_error = 2131231108;
    
    public static final int mtrl_navigation_bar_item_background = 2131231109;
    
    public static final int mtrl_popupmenu_background = 2131231110;
    
    public static final int mtrl_popupmenu_background_overlay = 2131231111;
    
    public static final int mtrl_tabs_default_indicator = 2131231112;
    
    public static final int navigation_empty_icon = 2131231113;
    
    /**
     * The notification fields are not contiguous: 2131231117 is skipped between this field and
     * notification_bg, and 2131231125 is skipped before notification_template_icon_bg.
     */
    public static final int notification_action_background = 2131231116;
    
    public static final int notification_bg = 2131231118;
    
    public static final int notification_bg_low = 2131231119;
    
    public static final int notification_bg_low_normal = 2131231120;
    
    public static final int notification_bg_low_pressed = 2131231121;
    
    public static final int notification_bg_normal = 2131231122;
    
    public static final int notification_bg_normal_pressed = 2131231123;
    
    public static final int notification_icon_background = 2131231124;
    
    public static final int notification_template_icon_bg = 2131231126;
    
    public static final int notification_template_icon_low_bg = 2131231127;
    
    public static final int notification_tile_bg = 2131231128;
    
    public static final int notify_panel_notification_icon_bg = 2131231129;
    
    /**
     * The fields prefixed payu_ are spread out rather than consecutive, running from 2131231171 to
     * 2131231348 with uneven gaps, for example 2131231188 to 2131231278 between
     * payu_circle_unselected and payu_otp_ic_lock. Inserting a field anywhere in this table means
     * choosing a value that none of the listed fields already uses, since equal ids could not be
     * told apart.
     */
    public static final int payu_bottom_sheet_rounded_corner = 2131231171;
    
    public static final int payu_cancel = 2131231176;
    
    public static final int payu_circle_selected = 2131231187;
    
    public static final int payu_circle_unselected = 2131231188;
    
    public static final int payu_otp_ic_lock = 2131231278;
    
    public static final int payu_otp_pay_u_logo = 2131231280;
    
    public static final int payu_rounded_corner = 2131231306;
    
    public static final int payu_rounded_corner_btn = 2131231308;
    
    public static final int payu_rounded_corner_light_blue_background = 2131231328;
    
    public static final int payu_rounded_corner_white_background = 2131231332;
    
    public static final int payu_selector_proceed_to_pay = 2131231348;
    
    /**
     * These two sit on consecutive values, 2131231388 and 2131231389, and are separate from
     * btn_radio_on_mtrl and btn_radio_off_mtrl at 2131230872 and 2131230870, so code comparing
     * against one pair will not match the other.
     */
    public static final int radio_button_checked = 2131231388;
    
    public static final int radio_button_unchecked = 2131231389;
    
    /**
     * A further jump from radio_button_unchecked at 2131231389 to 2131231534 precedes this pair of
     * consecutive values.
     */
    public static final int test_custom_background = 2131231534;
    
    public static final int test_level_drawable = 2131231535;
    
    /**
     * The last two fields carry the largest values, 2131231543 and 2131231544, still well below
     * Integer.MAX_VALUE of 2147483647, so every id in the class fits in a positive int with no
     * overflow or sign change.
     */
    public static final int tooltip_frame_dark = 2131231543;
    
    public static final int tooltip_frame_light = 2131231544;
    
    static {
        // Runs once when the class is initialized, which happens on first active use such as
        // reading custom_radio_button. Reading any of the inlined constants above from another
        // class does not trigger it, because such a read never touches this class at run time; any
        // code that reads custom_radio_button before initialization completes, as in a circular
        // class initialization, could see the default 0.
        custom_radio_button = 2131230963;
    }
}
