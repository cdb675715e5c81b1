/*
 * Maps each name to a fixed int value, one public static final constant per name, with abc_,
 * bank_, branotia_, mk_, search_ and status_bar_ names. Values rise strictly down the list, the
 * names follow character-code order, and no two names share a value. Some runs are contiguous and
 * others are split by gaps of unused values, such as the gap after 2131886107. With no methods and
 * no instance state, all use goes through the constants.
 */
package com.drabedor.android.twofa;

/**
 * Java still supplies a default public constructor, but an instance carries nothing. Every field
 * is a static final int set from a literal, which makes it a compile-time constant. The compiler
 * copies the value into each class that reads it, so a changed value takes effect there only after
 * those classes are recompiled.
 */
public final class StringResources {

    /**
     * The abc_ names run contiguously from 2131886081 to 2131886107, which is 27 names. Order is
     * by character code: abc_activity_chooser_view_see_all (2131886085) comes before
     * abc_activitychooserview_choose_application (2131886086) because the underscore sorts before
     * c.
     */
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_action_bar_up_description = 2131886082;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_capital_on = 2131886088;
    public static final int abc_menu_alt_shortcut_label = 2131886089;
    public static final int abc_menu_ctrl_shortcut_label = 2131886090;
    public static final int abc_menu_delete_shortcut_label = 2131886091;
    public static final int abc_menu_enter_shortcut_label = 2131886092;
    public static final int abc_menu_function_shortcut_label = 2131886093;
    public static final int abc_menu_meta_shortcut_label = 2131886094;
    public static final int abc_menu_shift_shortcut_label = 2131886095;
    public static final int abc_menu_space_shortcut_label = 2131886096;
    public static final int abc_menu_sym_shortcut_label = 2131886097;
    public static final int abc_prepend_shortcut_label = 2131886098;
    /**
     * A name that is a prefix of the next sorts first. So abc_search_hint (2131886099) precedes
     * the five abc_searchview_ names, and abc_shareactionprovider_share_with (2131886105) sits
     * just before its _application form at 2131886106.
     */
    public static final int abc_search_hint = 2131886099;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_searchview_description_search = 2131886102;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_toolbar_collapse_description = 2131886107;
    /**
     * The bank_ pair holds 2131886203 and 2131886204. This leaves 95 values after 2131886107
     * unused in this class, and 395 more before the branotia_ run starts at 2131886600.
     */
    public static final int bank_card_img_desc = 2131886203;
    public static final int bank_img_desc = 2131886204;
    /**
     * The branotia_ names form one contiguous run from 2131886600 to 2131886769, which is 170
     * names. It carries on into mk_progress_desc at 2131886770. To insert a name in alphabetical
     * position and keep the run contiguous, every later value in the run must move up by one.
     */
    public static final int branotia_Pin_Err1 = 2131886600;
    public static final int branotia_Pin_Err2 = 2131886601;
    public static final int branotia_Pin_Err3 = 2131886602;
    /**
     * Uppercase letters sort before lowercase ones, so the three branotia_Pin_Err names take
     * 2131886600 to 2131886602, ahead of branotia_account_change at 2131886603. A case-blind order
     * would instead place them among the p names.
     */
    public static final int branotia_account_change = 2131886603;
    public static final int branotia_account_flagged = 2131886604;
    public static final int branotia_alert_title = 2131886605;
    public static final int branotia_balance = 2131886606;
    public static final int branotia_bank_account_id_not_found = 2131886607;
    public static final int branotia_blocked = 2131886608;
    public static final int branotia_ca_not_enough_balance = 2131886609;
    public static final int branotia_cancel = 2131886610;
    public static final int branotia_cancelled = 2131886611;
    public static final int branotia_change = 2131886612;
    public static final int branotia_change_pin = 2131886613;
    public static final int branotia_change_pin_title = 2131886614;
    public static final int branotia_close = 2131886615;
    public static final int branotia_close_card = 2131886616;
    public static final int branotia_close_net_bank = 2131886617;
    public static final int branotia_close_net_bank_ftu = 2131886618;
    public static final int branotia_close_net_bank_land_screen = 2131886619;
    public static final int branotia_confirm = 2131886620;
    public static final int branotia_confirm_change = 2131886621;
    public static final int branotia_confirm_disable = 2131886622;
    public static final int branotia_confirm_enable = 2131886623;
    public static final int branotia_confirm_image_reset = 2131886624;
    public static final int branotia_confirm_pay = 2131886625;
    public static final int branotia_continue = 2131886626;
    public static final int branotia_enable_operation_deferred = 2131886627;
    public static final int branotia_enroll_new_fingerprints = 2131886628;
    public static final int branotia_enter_current_pin = 2131886629;
    public static final int branotia_enter_new_pin = 2131886630;
    public static final int branotia_enter_pin = 2131886631;
    /**
     * The branotia_err_ names are ordered as text, not as numbers, and each name sorts before its
     * own longer variants. branotia_err_2500 (2131886634) comes first, then
     * branotia_err_2500_changePayPIN (2131886635) and branotia_err_2500_net_bank (2131886636), and
     * only then branotia_err_2501 (2131886637).
     */
    public static final int branotia_err_1100 = 2131886632;
    public static final int branotia_err_2003 = 2131886633;
    public static final int branotia_err_2500 = 2131886634;
    public static final int branotia_err_2500_changePayPIN = 2131886635;
    public static final int branotia_err_2500_net_bank = 2131886636;
    public static final int branotia_err_2501 = 2131886637;
    public static final int branotia_err_2502_01 = 2131886638;
    public static final int branotia_err_2506 = 2131886639;
    public static final int branotia_err_2506_cards = 2131886640;
    public static final int branotia_err_2507 = 2131886641;
    public static final int branotia_err_2510 = 2131886642;
    public static final int branotia_err_2510_01 = 2131886643;
    public static final int branotia_err_2510_02 = 2131886644;
    public static final int branotia_err_2511 = 2131886645;
    public static final int branotia_err_2511_01 = 2131886646;
    public static final int branotia_err_2511_net_bank = 2131886647;
    public static final int branotia_err_2513 = 2131886648;
    public static final int branotia_err_2514 = 2131886649;
    public static final int branotia_err_2514_card = 2131886650;
    public static final int branotia_err_2514_nb_otp_page = 2131886651;
    public static final int branotia_err_2514_net_bank = 2131886652;
    public static final int branotia_err_2515 = 2131886653;
    public static final int branotia_err_2516 = 2131886654;
    public static final int branotia_err_2518 = 2131886655;
    public static final int branotia_err_2519_change = 2131886656;
    public static final int branotia_err_2519_ftu = 2131886657;
    public static final int branotia_err_2520 = 2131886658;
    public static final int branotia_err_2520_01 = 2131886659;
    /**
     * The same text order puts branotia_err_2521_2500 and branotia_err_2521_2501, at 2131886661
     * and 2131886662, between branotia_err_2521 (2131886660) and branotia_err_2524 (2131886663).
     */
    public static final int branotia_err_2521 = 2131886660;
    public static final int branotia_err_2521_2500 = 2131886661;
    public static final int branotia_err_2521_2501 = 2131886662;
    public static final int branotia_err_2524 = 2131886663;
    /**
     * Letters sort after digits, so this name follows every numeric branotia_err_ name. It still
     * precedes branotia_error_title (2131886665) because the underscore after err sorts before the
     * o.
     */
    public static final int branotia_err_bank_1001 = 2131886664;
    public static final int branotia_error_title = 2131886665;
    public static final int branotia_failed_retry = 2131886666;
    public static final int branotia_fingerprint_description = 2131886667;
    public static final int branotia_fingerprint_not_recognized = 2131886668;
    public static final int branotia_fingerprint_success = 2131886669;
    public static final int branotia_forgot_message = 2131886670;
    public static final int branotia_forgot_message_1 = 2131886671;
    public static final int branotia_forgot_message_confirm = 2131886672;
    public static final int branotia_forgot_message_credit_debit = 2131886673;
    public static final int branotia_forgot_pin = 2131886674;
    public static final int branotia_forgot_pin_reason = 2131886675;
    public static final int branotia_forgot_pin_title = 2131886676;
    public static final int branotia_fp_api_missing = 2131886677;
    public static final int branotia_fp_hardware_un_avail = 2131886678;
    public static final int branotia_fp_permission_missing = 2131886679;
    public static final int branotia_fp_toast_message = 2131886680;
    public static final int branotia_fp_un_avail = 2131886681;
    public static final int branotia_greater_int_value = 2131886682;
    public static final int branotia_hint_enter_pin = 2131886683;
    public static final int branotia_hint_for_lock = 2131886684;
    public static final int branotia_incorrect_pay_pin_title = 2131886685;
    public static final int branotia_init_blocked = 2131886686;
    public static final int branotia_internal_error = 2131886687;
    public static final int branotia_internal_server_error = 2131886688;
    public static final int branotia_invalid_currency_exponent = 2131886689;
    public static final int branotia_invalid_payment_url = 2131886690;
    public static final int branotia_keyguard_fp_not_enrolled = 2131886691;
    /**
     * The camel-case branotia_lbl names, 2131886692 to 2131886704, come before the branotia_lbl_
     * names that start at 2131886705, because every uppercase letter sorts before the underscore.
     */
    public static final int branotia_lblCreatePin = 2131886692;
    public static final int branotia_lblCreatePinHeading = 2131886693;
    public static final int branotia_lblCreatePinHeading_no_fp = 2131886694;
    public static final int branotia_lblEnterOTP = 2131886695;
    public static final int branotia_lblEnterPin = 2131886696;
    public static final int branotia_lblForgotPin = 2131886697;
    public static final int branotia_lblIsPinAlreadySetupMsg = 2131886698;
    public static final int branotia_lblIsPinAlreadySetupMsg_fp = 2131886699;
    public static final int branotia_lblOTP = 2131886700;
    public static final int branotia_lblOr = 2131886701;
    public static final int branotia_lblReEnterPin = 2131886702;
    public static final int branotia_lblResend = 2131886703;
    public static final int branotia_lblUseFingerPrint = 2131886704;
    public static final int branotia_lbl_change_account = 2131886705;
    public static final int branotia_lbl_change_account_desc = 2131886706;
    public static final int branotia_lbl_enable_fp = 2131886707;
    public static final int branotia_lbl_enable_fp_pay = 2131886708;
    public static final int branotia_lbl_fp_disabled = 2131886709;
    public static final int branotia_lbl_pay_use_fp = 2131886710;
    public static final int branotia_lbl_pay_use_pay_pin = 2131886711;
    public static final int branotia_lbl_ptr_bank = 2131886712;
    public static final int branotia_lbl_see_why = 2131886713;
    public static final int branotia_less_bal = 2131886714;
    public static final int branotia_less_bal_change_account = 2131886715;
    public static final int branotia_merchant_disabled = 2131886716;
    public static final int branotia_merchant_id_mismatch = 2131886717;
    public static final int branotia_msg_lbl = 2131886718;
    public static final int branotia_msg_toast = 2131886719;
    /**
     * branotia_new_fp_lbl takes 2131886720 and its forms 1 to 4 take 2131886721 to 2131886724. A
     * branotia_new_fp_lbl5 would go at 2131886725, which moves branotia_not_enough_balance and
     * each later branotia_ value up by one.
     */
    public static final int branotia_new_fp_lbl = 2131886720;
    public static final int branotia_new_fp_lbl1 = 2131886721;
    public static final int branotia_new_fp_lbl2 = 2131886722;
    public static final int branotia_new_fp_lbl3 = 2131886723;
    public static final int branotia_new_fp_lbl4 = 2131886724;
    public static final int branotia_not_enough_balance = 2131886725;
    public static final int branotia_ok = 2131886726;
    public static final int branotia_op_screen_close = 2131886727;
    public static final int branotia_operation_failed = 2131886728;
    public static final int branotia_otp_empty = 2131886729;
    public static final int branotia_otp_exceeded = 2131886730;
    public static final int branotia_otp_screen_close = 2131886731;
    public static final int branotia_pay_pin_disabled = 2131886732;
    public static final int branotia_pay_pin_setup_failed = 2131886733;
    public static final int branotia_pay_pin_verification_exceeded = 2131886734;
    public static final int branotia_pay_screen_close = 2131886735;
    public static final int branotia_payment_failed = 2131886736;
    public static final int branotia_payment_timeout = 2131886737;
    public static final int branotia_phone_change = 2131886738;
    public static final int branotia_phone_hash_mismatch = 2131886739;
    public static final int branotia_pin_screen_close = 2131886740;
    public static final int branotia_proceed = 2131886741;
    public static final int branotia_progress_message_1 = 2131886742;
    public static final int branotia_progress_message_2 = 2131886743;
    public static final int branotia_public_key_expired = 2131886744;
    public static final int branotia_reenter_new_pin = 2131886745;
    public static final int branotia_resend_exceeded = 2131886746;
    public static final int branotia_resend_msg = 2131886747;
    public static final int branotia_reset_biometry_err_2604 = 2131886748;
    public static final int branotia_reset_image_preference = 2131886749;
    public static final int branotia_screen_close = 2131886750;
    public static final int branotia_sdk_name = 2131886751;
    public static final int branotia_set_up_code_timeout = 2131886752;
    public static final int branotia_success = 2131886753;
    public static final int branotia_timed_out = 2131886754;
    public static final int branotia_timeout = 2131886755;
    public static final int branotia_timestamp_old = 2131886756;
    public static final int branotia_title_disable = 2131886757;
    public static final int branotia_title_enable = 2131886758;
    public static final int branotia_to_change_pin = 2131886759;
    public static final int branotia_to_disable = 2131886760;
    public static final int branotia_to_enable = 2131886761;
    public static final int branotia_toolbar_title = 2131886762;
    public static final int branotia_toolbar_title1 = 2131886763;
    public static final int branotia_try_again = 2131886764;
    public static final int branotia_txn_amount = 2131886765;
    public static final int branotia_unverified_customer = 2131886766;
    public static final int branotia_use_sensor = 2131886767;
    public static final int branotia_verification_exceeded = 2131886768;
    /**
     * A new branotia_ name sorting after this one would need 2131886770, which mk_progress_desc
     * already holds. That value would have to move as well for all values to stay distinct.
     */
    public static final int branotia_zero_int_value = 2131886769;
    /**
     * This is the only mk_ name and the last value of the contiguous run. The next value used
     * here, 2131887301, is 531 higher.
     */
    public static final int mk_progress_desc = 2131886770;
    /**
     * Placed between mk_ and status_bar_ so that values keep rising with names. Values 2131887302
     * to 2131887316 are unused in this class.
     */
    public static final int search_menu_title = 2131887301;
    /**
     * The highest value here, 2131887317, is 15596330 below Integer.MAX_VALUE (2147483647). Names
     * added above it by single steps stay inside int range for that many values.
     */
    public static final int status_bar_notification_info_overflow = 2131887317;
}
