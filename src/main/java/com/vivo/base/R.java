package com.vivo.base;

public final class R {
    public static final class color {
        public static final int vivo_upgrade_activity_titlebar_color = 2131034249;
        public static final int vivo_upgrade_blue = 2131034250;
        public static final int vivo_upgrade_download_notification_packagename_textcolor = 2131034251;
        public static final int vivo_upgrade_download_notification_packagename_textcolor_rom3 = 2131034252;
        public static final int vivo_upgrade_download_notification_progress_background_rom3 = 2131034253;
        public static final int vivo_upgrade_hot_app_title_color = 2131034254;
        public static final int vivo_upgrade_hot_apps_size_text_color = 2131034255;
        public static final int vivo_upgrade_manage_update_line_color = 2131034256;
        public static final int vivo_upgrade_update_dialog_progress_text_color = 2131034257;
        public static final int vivo_upgrade_white = 2131034258;
    }

    public static final class dimen {
        public static final int vivo_upgrade_common_dialog_message_marginHorizontal = 2131099991;
        public static final int vivo_upgrade_dialog_message_paddingBottom = 2131099992;
        public static final int vivo_upgrade_dialog_message_paddingLeft = 2131099993;
        public static final int vivo_upgrade_dialog_message_paddingRight = 2131099994;
        public static final int vivo_upgrade_dialog_message_paddingTop = 2131099995;
        public static final int vivo_upgrade_download_notification_current_time_textsize = 2131099996;
        public static final int vivo_upgrade_download_notification_current_time_textsize_rom3 = 2131099997;
        public static final int vivo_upgrade_download_notification_download_failed_textsize = 2131099998;
        public static final int vivo_upgrade_download_notification_download_time_padding_top = 2131099999;
        public static final int vivo_upgrade_download_notification_download_time_padding_top_rom3 = 2131100000;
        public static final int vivo_upgrade_download_notification_icon_imageview_margin = 2131100001;
        public static final int vivo_upgrade_download_notification_icon_layout_padding = 2131100002;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_left = 2131100003;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_left_rom3 = 2131100004;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_right = 2131100005;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_right_rom3 = 2131100006;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_top_rom3 = 2131100007;
        public static final int vivo_upgrade_download_notification_icon_padding_rom3 = 2131100008;
        public static final int vivo_upgrade_download_notification_icon_size_rom3 = 2131100009;
        public static final int vivo_upgrade_download_notification_left_icon_layout_width_rom3 = 2131100010;
        public static final int vivo_upgrade_download_notification_package_name = 2131100011;
        public static final int vivo_upgrade_download_notification_package_name_textsize = 2131100012;
        public static final int vivo_upgrade_download_notification_package_name_textsize_rom3 = 2131100013;
        public static final int vivo_upgrade_download_notification_package_time_padding_bottom = 2131100014;
        public static final int vivo_upgrade_download_notification_package_time_padding_bottom_rom3 = 2131100015;
        public static final int vivo_upgrade_download_notification_progress_bar_padding_bottom = 2131100016;
        public static final int vivo_upgrade_download_notification_progress_bar_padding_top = 2131100017;
        public static final int vivo_upgrade_download_notification_progress_height = 2131100018;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_left = 2131100019;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_left_rom3 = 2131100020;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_right = 2131100021;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_right_rom3 = 2131100022;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_top = 2131100023;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_top_rom3 = 2131100024;
        public static final int vivo_upgrade_download_notification_progressbar_layout_height = 2131100025;
        public static final int vivo_upgrade_manage_item_title_textSize = 2131100026;
        public static final int vivo_upgrade_manage_item_title_textsize = 2131100027;
        public static final int vivo_upgrade_mobliedown_dialog_nevernotice_marginLeft = 2131100028;
        public static final int vivo_upgrade_mobliedown_dialog_nevernotice_textsize = 2131100029;
        public static final int vivo_upgrade_selfupdate_dialog_singleBtn_layoutWidth = 2131100030;
        public static final int vivo_upgrade_selfupdate_dialog_text_marginBottom = 2131100031;
        public static final int vivo_upgrade_selfupdate_dialog_text_marginTop = 2131100032;
        public static final int vivo_upgrade_selfupdate_dialog_title_marginTop = 2131100033;
        public static final int vivo_upgrade_selfupdate_dialog_version_marginTop = 2131100034;
        public static final int vivo_upgrade_update_dialog_buton_height = 2131100035;
        public static final int vivo_upgrade_update_dialog_buton_textsize = 2131100036;
        public static final int vivo_upgrade_update_dialog_buton_width = 2131100037;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_height = 2131100038;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_margin_right = 2131100039;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_margin_top = 2131100040;
        public static final int vivo_upgrade_update_dialog_download_progress_text_size = 2131100041;
        public static final int vivo_upgrade_update_dialog_marginHorizontal = 2131100042;
        public static final int vivo_upgrade_update_dialog_message_marginHorizontal = 2131100043;
        public static final int vivo_upgrade_update_dialog_message_marginVertical = 2131100044;
        public static final int vivo_upgrade_update_dialog_message_text_lineExtra = 2131100045;
        public static final int vivo_upgrade_update_dialog_message_textsize = 2131100046;
        public static final int vivo_upgrade_update_dialog_msg_height = 2131100047;
        public static final int vivo_upgrade_update_dialog_title_textsize = 2131100048;
    }

    public static final class drawable {
        public static final int jar_stat2_sys_download_rom3 = 2131165402;
        public static final int jar_stat3_sys_download_anim_b_rom3 = 2131165403;
        public static final int jar_stat3_sys_download_anim_w_rom3 = 2131165404;
        public static final int vivo_noti_download_anim_color_0_rom3 = 2131165531;
        public static final int vivo_noti_download_anim_color_1_rom3 = 2131165532;
        public static final int vivo_noti_download_anim_color_2_rom3 = 2131165533;
        public static final int vivo_noti_download_anim_color_3_rom3 = 2131165534;
        public static final int vivo_noti_download_anim_color_4_rom3 = 2131165535;
        public static final int vivo_noti_download_anim_white_0_rom3 = 2131165536;
        public static final int vivo_noti_download_anim_white_1_rom3 = 2131165537;
        public static final int vivo_noti_download_anim_white_2_rom3 = 2131165538;
        public static final int vivo_noti_download_anim_white_3_rom3 = 2131165539;
        public static final int vivo_noti_download_anim_white_4_rom3 = 2131165540;
        public static final int vivo_upgrade_checkbox_bg = 2131165541;
        public static final int vivo_upgrade_checkbox_normal = 2131165542;
        public static final int vivo_upgrade_checkbox_press = 2131165543;
        public static final int vivo_upgrade_dialog_bg = 2131165544;
        public static final int vivo_upgrade_dialog_cancel_bg = 2131165545;
        public static final int vivo_upgrade_dialog_cancel_normal = 2131165546;
        public static final int vivo_upgrade_dialog_cancel_press = 2131165547;
        public static final int vivo_upgrade_dialog_ok_bg = 2131165548;
        public static final int vivo_upgrade_dialog_ok_normal = 2131165549;
        public static final int vivo_upgrade_dialog_ok_press = 2131165550;
        public static final int vivo_upgrade_download_notification_icon = 2131165551;
        public static final int vivo_upgrade_download_notification_icon_1 = 2131165552;
        public static final int vivo_upgrade_download_notification_icon_android8 = 2131165553;
        public static final int vivo_upgrade_download_notification_icon_black = 2131165554;
        public static final int vivo_upgrade_download_notification_icon_image = 2131165555;
        public static final int vivo_upgrade_download_notification_icon_rom3 = 2131165556;
        public static final int vivo_upgrade_download_notification_icon_white = 2131165557;
        public static final int vivo_upgrade_download_notification_statusbar_icon = 2131165558;
        public static final int vivo_upgrade_noti_download_anim_color_0_rom4 = 2131165559;
        public static final int vivo_upgrade_noti_download_anim_color_1_rom4 = 2131165560;
        public static final int vivo_upgrade_noti_download_anim_color_2_rom4 = 2131165561;
        public static final int vivo_upgrade_noti_download_anim_color_3_rom4 = 2131165562;
        public static final int vivo_upgrade_noti_download_anim_color_4_rom4 = 2131165563;
        public static final int vivo_upgrade_progress_horizontal = 2131165564;
        public static final int vivo_upgrade_progress_indeterminate_horizontal = 2131165565;
        public static final int vivo_upgrade_progressbar_indeterminate1 = 2131165566;
        public static final int vivo_upgrade_progressbar_indeterminate2 = 2131165567;
        public static final int vivo_upgrade_progressbar_indeterminate3 = 2131165568;
        public static final int vivo_upgrade_stat_sys_download_android8 = 2131165569;
    }

    public static final class id {
        public static final int text = 2131231229;
        public static final int vivo_upgrade_cancel = 2131231271;
        public static final int vivo_upgrade_cancelBtnLayout = 2131231272;
        public static final int vivo_upgrade_download_notification_current_time = 2131231273;
        public static final int vivo_upgrade_download_notification_download_failed_text = 2131231274;
        public static final int vivo_upgrade_download_notification_download_progress_text = 2131231275;
        public static final int vivo_upgrade_download_notification_download_progressbar = 2131231276;
        public static final int vivo_upgrade_download_notification_icon_imageview = 2131231277;
        public static final int vivo_upgrade_download_notification_package_name = 2131231278;
        public static final int vivo_upgrade_download_notification_package_time = 2131231279;
        public static final int vivo_upgrade_download_notification_progress_layout = 2131231280;
        public static final int vivo_upgrade_download_progress_text = 2131231281;
        public static final int vivo_upgrade_install_message = 2131231282;
        public static final int vivo_upgrade_message = 2131231283;
        public static final int vivo_upgrade_no_more_warning = 2131231284;
        public static final int vivo_upgrade_ok = 2131231285;
        public static final int vivo_upgrade_okBtnLayout = 2131231286;
        public static final int vivo_upgrade_singleBtnLayout = 2131231287;
        public static final int vivo_upgrade_singlebtn = 2131231288;
        public static final int vivo_upgrade_title = 2131231289;
        public static final int vivo_upgrade_update_dialog_download_progress = 2131231290;
        public static final int vivo_upgrade_update_dialog_download_progress_bar = 2131231291;
        public static final int vivo_upgrade_update_dialog_download_tip_text = 2131231292;
        public static final int vivo_upgrade_v_fun_guide = 2131231293;
        public static final int vivo_upgrade_version = 2131231294;
        public static final int vivo_upgrade_version_size = 2131231295;
    }

    public static final class layout {
        public static final int activity_main = 2131361820;
        public static final int vivo_upgrade_browser_night_dialog_message = 2131361951;
        public static final int vivo_upgrade_browser_night_dialog_message_rom_4_0 = 2131361952;
        public static final int vivo_upgrade_dialog_message = 2131361953;
        public static final int vivo_upgrade_dialog_message_rom_4_0 = 2131361954;
        public static final int vivo_upgrade_download_notification = 2131361955;
        public static final int vivo_upgrade_download_notification_rom3 = 2131361956;
    }

    public static final class raw {
        public static final int security_data = 2131492864;
    }

    public static final class string {
        public static final int app_name = 2131558455;
        public static final int vivo_upgrade_apk_deleted_before_install = 2131559204;
        public static final int vivo_upgrade_app_down_complete = 2131559205;
        public static final int vivo_upgrade_app_local_new_version = 2131559206;
        public static final int vivo_upgrade_app_new_version = 2131559207;
        public static final int vivo_upgrade_cancel = 2131559208;
        public static final int vivo_upgrade_cancel_download = 2131559209;
        public static final int vivo_upgrade_click_install = 2131559210;
        public static final int vivo_upgrade_download_background = 2131559211;
        public static final int vivo_upgrade_download_file_check_error = 2131559212;
        public static final int vivo_upgrade_download_file_error_disk_not_enough = 2131559213;
        public static final int vivo_upgrade_download_file_error_impossible = 2131559214;
        public static final int vivo_upgrade_download_notification_check_failed_text = 2131559215;
        public static final int vivo_upgrade_download_notification_download_failed_text = 2131559216;
        public static final int vivo_upgrade_download_notification_imageview_description = 2131559217;
        public static final int vivo_upgrade_download_notification_sdcard_failed_text = 2131559218;
        public static final int vivo_upgrade_exit_app = 2131559219;
        public static final int vivo_upgrade_install_app = 2131559220;
        public static final int vivo_upgrade_is_updating = 2131559221;
        public static final int vivo_upgrade_msg_latest_version = 2131559222;
        public static final int vivo_upgrade_network_unconnected = 2131559223;
        public static final int vivo_upgrade_next_time = 2131559224;
        public static final int vivo_upgrade_no_notice_in_seven = 2131559225;
        public static final int vivo_upgrade_notification_channel_category = 2131559226;
        public static final int vivo_upgrade_notification_channel_name = 2131559227;
        public static final int vivo_upgrade_notification_time = 2131559228;
        public static final int vivo_upgrade_notification_time_now = 2131559229;
        public static final int vivo_upgrade_notification_time_passed = 2131559230;
        public static final int vivo_upgrade_notification_title = 2131559231;
        public static final int vivo_upgrade_ok = 2131559232;
        public static final int vivo_upgrade_package_force_update = 2131559233;
        public static final int vivo_upgrade_package_update = 2131559234;
        public static final int vivo_upgrade_query_failed = 2131559235;
        public static final int vivo_upgrade_query_protected = 2131559236;
        public static final int vivo_upgrade_redownload = 2131559237;
        public static final int vivo_upgrade_retry_download = 2131559238;
        public static final int vivo_upgrade_system_cancel = 2131559239;
        public static final int vivo_upgrade_system_install = 2131559240;
        public static final int vivo_upgrade_system_new_version = 2131559241;
        public static final int vivo_upgrade_update_dialog_version_size = 2131559242;
        public static final int vivo_upgrade_update_dialog_version_text = 2131559243;
        public static final int vivo_upgrade_update_ignore = 2131559244;
        public static final int vivo_upgrade_update_now = 2131559245;
        public static final int vivo_upgrade_v_fun_card_url = 2131559246;
        public static final int vivo_upgrade_v_fun_download = 2131559247;
    }

    public static final class style {
        public static final int vivo_upgrade_dialog = 2131624309;
    }

    public static final class xml {
        public static final int upgrade_file_paths = 2131755011;
    }
}
