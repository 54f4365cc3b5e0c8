package com.vivo.nat.core;

public final class R {

    public static final class xml {
        public static final int upgrade_file_paths = 0x7f100003;
    }
    public static final class style {
        public static final int vivo_upgrade_dialog = 0x7f0e0175;
    }

    public static final class string {
        public static final int app_name = 0x7f0d0037;

        public static final int vivo_upgrade_apk_deleted_before_install = 0x7f0d0324;
        public static final int vivo_upgrade_app_down_complete = 0x7f0d0325;
        public static final int vivo_upgrade_app_local_new_version = 0x7f0d0326;
        public static final int vivo_upgrade_app_new_version = 0x7f0d0327;
        public static final int vivo_upgrade_cancel = 0x7f0d0328;
        public static final int vivo_upgrade_cancel_download = 0x7f0d0329;
        public static final int vivo_upgrade_click_install = 0x7f0d032a;
        public static final int vivo_upgrade_download_background = 0x7f0d032b;
        public static final int vivo_upgrade_download_file_check_error = 0x7f0d032c;
        public static final int vivo_upgrade_download_file_error_disk_not_enough = 0x7f0d032d;
        public static final int vivo_upgrade_download_file_error_impossible = 0x7f0d032e;
        public static final int vivo_upgrade_download_notification_check_failed_text = 0x7f0d032f;
        public static final int vivo_upgrade_download_notification_download_failed_text = 0x7f0d0330;
        public static final int vivo_upgrade_download_notification_imageview_description = 0x7f0d0331;
        public static final int vivo_upgrade_download_notification_sdcard_failed_text = 0x7f0d0332;
        public static final int vivo_upgrade_exit_app = 0x7f0d0333;
        public static final int vivo_upgrade_install_app = 0x7f0d0334;
        public static final int vivo_upgrade_is_updating = 0x7f0d0335;
        public static final int vivo_upgrade_msg_latest_version = 0x7f0d0336;
        public static final int vivo_upgrade_network_unconnected = 0x7f0d0337;
        public static final int vivo_upgrade_next_time = 0x7f0d0338;
        public static final int vivo_upgrade_no_notice_in_seven = 0x7f0d0339;
        public static final int vivo_upgrade_notification_channel_category = 0x7f0d033a;
        public static final int vivo_upgrade_notification_channel_name = 0x7f0d033b;
        public static final int vivo_upgrade_notification_time = 0x7f0d033c;
        public static final int vivo_upgrade_notification_time_now = 0x7f0d033d;
        public static final int vivo_upgrade_notification_time_passed = 0x7f0d033e;
        public static final int vivo_upgrade_notification_title = 0x7f0d033f;
        public static final int vivo_upgrade_ok = 0x7f0d0340;
        public static final int vivo_upgrade_package_force_update = 0x7f0d0341;
        public static final int vivo_upgrade_package_update = 0x7f0d0342;
        public static final int vivo_upgrade_query_failed = 0x7f0d0343;
        public static final int vivo_upgrade_query_protected = 0x7f0d0344;
        public static final int vivo_upgrade_redownload = 0x7f0d0345;
        public static final int vivo_upgrade_retry_download = 0x7f0d0346;
        public static final int vivo_upgrade_system_cancel = 0x7f0d0347;
        public static final int vivo_upgrade_system_install = 0x7f0d0348;
        public static final int vivo_upgrade_system_new_version = 0x7f0d0349;
        public static final int vivo_upgrade_update_dialog_version_size = 0x7f0d034a;
        public static final int vivo_upgrade_update_dialog_version_text = 0x7f0d034b;
        public static final int vivo_upgrade_update_ignore = 0x7f0d034c;
        public static final int vivo_upgrade_update_now = 0x7f0d034d;
        public static final int vivo_upgrade_v_fun_card_url = 0x7f0d034e;
        public static final int vivo_upgrade_v_fun_download = 0x7f0d034f;

    }

    public static final class raw {
        public static final int security_data = 0x7f0c0000;
    }

    public static final class layout {
        public static final int activity_main = 0x7f0a001c;

        public static final int vivo_upgrade_browser_night_dialog_message = 0x7f0a009f;
        public static final int vivo_upgrade_browser_night_dialog_message_rom_4_0 = 0x7f0a00a0;
        public static final int vivo_upgrade_dialog_message = 0x7f0a00a1;
        public static final int vivo_upgrade_dialog_message_rom_4_0 = 0x7f0a00a2;
        public static final int vivo_upgrade_download_notification = 0x7f0a00a3;
        public static final int vivo_upgrade_download_notification_rom3 = 0x7f0a00a4;

    }

    public static final class id {
        public static final int text = 0x7f0801fd;
        public static final int vivo_upgrade_cancel  = 0x7f080227;
        public static final int vivo_upgrade_cancelBtnLayout = 0x7f080228;
        public static final int vivo_upgrade_download_notification_current_time = 0x7f080229;
        public static final int vivo_upgrade_download_notification_download_failed_text = 0x7f08022a;
        public static final int vivo_upgrade_download_notification_download_progress_text = 0x7f08022b;
        public static final int vivo_upgrade_download_notification_download_progressbar = 0x7f08022c;
        public static final int vivo_upgrade_download_notification_icon_imageview = 0x7f08022d;
        public static final int vivo_upgrade_download_notification_package_name = 0x7f08022e;
        public static final int vivo_upgrade_download_notification_package_time = 0x7f08022f;
        public static final int vivo_upgrade_download_notification_progress_layout = 0x7f080230;
        public static final int vivo_upgrade_download_progress_text = 0x7f080231;
        public static final int vivo_upgrade_install_message  = 0x7f080232;
        public static final int vivo_upgrade_message = 0x7f080233;
        public static final int vivo_upgrade_no_more_warning = 0x7f080234;
        public static final int vivo_upgrade_ok = 0x7f080235;
        public static final int vivo_upgrade_okBtnLayout = 0x7f080236;
        public static final int vivo_upgrade_singleBtnLayout = 0x7f080237;
        public static final int vivo_upgrade_singlebtn  = 0x7f080238;
        public static final int vivo_upgrade_title  = 0x7f080239;
        public static final int vivo_upgrade_update_dialog_download_progress = 0x7f08023a;
        public static final int vivo_upgrade_update_dialog_download_progress_bar = 0x7f08023b;
        public static final int vivo_upgrade_update_dialog_download_tip_text = 0x7f08023c;
        public static final int vivo_upgrade_v_fun_guide = 0x7f08023d;
        public static final int vivo_upgrade_version = 0x7f08023e;
        public static final int vivo_upgrade_version_size = 0x7f08023f;

    }

    public static final class drawable {
        public static final int jar_stat2_sys_download_rom3 = 0x7f0700da;
        public static final int jar_stat3_sys_download_anim_b_rom3 = 0x7f0700db;
        public static final int jar_stat3_sys_download_anim_w_rom3 = 0x7f0700dc;

        public static final int vivo_noti_download_anim_color_0_rom3 = 0x7f07015b;
        public static final int vivo_noti_download_anim_color_1_rom3 = 0x7f07015c;
        public static final int vivo_noti_download_anim_color_2_rom3 = 0x7f07015d;
        public static final int vivo_noti_download_anim_color_3_rom3 = 0x7f07015e;
        public static final int vivo_noti_download_anim_color_4_rom3 = 0x7f07015f;
        public static final int vivo_noti_download_anim_white_0_rom3 = 0x7f070160;
        public static final int vivo_noti_download_anim_white_1_rom3 = 0x7f070161;
        public static final int vivo_noti_download_anim_white_2_rom3 = 0x7f070162;
        public static final int vivo_noti_download_anim_white_3_rom3 = 0x7f070163;
        public static final int vivo_noti_download_anim_white_4_rom3 = 0x7f070164;
        public static final int vivo_upgrade_checkbox_bg = 0x7f070165;
        public static final int vivo_upgrade_checkbox_normal = 0x7f070166;
        public static final int vivo_upgrade_checkbox_press = 0x7f070167;
        public static final int vivo_upgrade_dialog_bg = 0x7f070168;
        public static final int vivo_upgrade_dialog_cancel_bg = 0x7f070169;
        public static final int vivo_upgrade_dialog_cancel_normal = 0x7f07016a;
        public static final int vivo_upgrade_dialog_cancel_press = 0x7f07016b;
        public static final int vivo_upgrade_dialog_ok_bg = 0x7f07016c;
        public static final int vivo_upgrade_dialog_ok_normal = 0x7f07016d;
        public static final int vivo_upgrade_dialog_ok_press = 0x7f07016e;

        public static final int vivo_upgrade_download_notification_icon = 0x7f07016f;
        public static final int vivo_upgrade_download_notification_icon_1 = 0x7f070170;
        public static final int vivo_upgrade_download_notification_icon_android8 = 0x7f070171;
        public static final int vivo_upgrade_download_notification_icon_black = 0x7f070172;
        public static final int vivo_upgrade_download_notification_icon_image = 0x7f070173;
        public static final int vivo_upgrade_download_notification_icon_rom3 = 0x7f070174;
        public static final int vivo_upgrade_download_notification_icon_white = 0x7f070175;
        public static final int vivo_upgrade_download_notification_statusbar_icon = 0x7f070176;
        public static final int vivo_upgrade_noti_download_anim_color_0_rom4 = 0x7f070177;
        public static final int vivo_upgrade_noti_download_anim_color_1_rom4 = 0x7f070178;
        public static final int vivo_upgrade_noti_download_anim_color_2_rom4 = 0x7f070179;
        public static final int vivo_upgrade_noti_download_anim_color_3_rom4 = 0x7f07017a;
        public static final int vivo_upgrade_noti_download_anim_color_4_rom4 = 0x7f07017b;
        public static final int vivo_upgrade_progress_horizontal = 0x7f07017c;
        public static final int vivo_upgrade_progress_indeterminate_horizontal = 0x7f07017d;
        public static final int vivo_upgrade_progressbar_indeterminate1 = 0x7f07017e;
        public static final int vivo_upgrade_progressbar_indeterminate2 = 0x7f07017f;
        public static final int vivo_upgrade_progressbar_indeterminate3 = 0x7f070180;
        public static final int vivo_upgrade_stat_sys_download_android8 = 0x7f070181;
    }

    public static final class dimen {
        public static final int vivo_upgrade_common_dialog_message_marginHorizontal = 0x7f060157;
        public static final int vivo_upgrade_dialog_message_paddingBottom = 0x7f060158;
        public static final int vivo_upgrade_dialog_message_paddingLeft = 0x7f060159;
        public static final int vivo_upgrade_dialog_message_paddingRight = 0x7f06015a;
        public static final int vivo_upgrade_dialog_message_paddingTop = 0x7f06015b;
        public static final int vivo_upgrade_download_notification_current_time_textsize = 0x7f06015c ;
        public static final int vivo_upgrade_download_notification_current_time_textsize_rom3 = 0x7f06015d;
        public static final int vivo_upgrade_download_notification_download_failed_textsize = 0x7f06015e;
        public static final int vivo_upgrade_download_notification_download_time_padding_top = 0x7f06015f ;
        public static final int vivo_upgrade_download_notification_download_time_padding_top_rom3 = 0x7f060160;
        public static final int vivo_upgrade_download_notification_icon_imageview_margin = 0x7f060161;

        public static final int vivo_upgrade_download_notification_icon_layout_padding = 0x7f060162;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_left = 0x7f060163;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_left_rom3 = 0x7f060164;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_right = 0x7f060165;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_right_rom3 = 0x7f060166;
        public static final int vivo_upgrade_download_notification_icon_layout_padding_top_rom3 = 0x7f060167;
        public static final int vivo_upgrade_download_notification_icon_padding_rom3 = 0x7f060168;

        public static final int vivo_upgrade_download_notification_icon_size_rom3 = 0x7f060169;
        public static final int vivo_upgrade_download_notification_left_icon_layout_width_rom3 = 0x7f06016a;
        public static final int vivo_upgrade_download_notification_package_name = 0x7f06016b;
        public static final int vivo_upgrade_download_notification_package_name_textsize = 0x7f06016c;
        public static final int vivo_upgrade_download_notification_package_name_textsize_rom3 = 0x7f06016d;
        public static final int vivo_upgrade_download_notification_package_time_padding_bottom = 0x7f06016e;
        public static final int vivo_upgrade_download_notification_package_time_padding_bottom_rom3 = 0x7f06016f;
        public static final int vivo_upgrade_download_notification_progress_bar_padding_bottom = 0x7f060170;
        public static final int vivo_upgrade_download_notification_progress_bar_padding_top = 0x7f060171;
        public static final int vivo_upgrade_download_notification_progress_height = 0x7f060172;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_left = 0x7f060173;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_left_rom3 = 0x7f060174;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_right = 0x7f060175;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_right_rom3 = 0x7f060176;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_top = 0x7f060177;
        public static final int vivo_upgrade_download_notification_progress_layout_padding_top_rom3 = 0x7f060178;
        public static final int vivo_upgrade_download_notification_progressbar_layout_height = 0x7f060179;


        public static final int vivo_upgrade_manage_item_title_textSize = 0x7f06017a;
        public static final int vivo_upgrade_manage_item_title_textsize = 0x7f06017b;


        public static final int vivo_upgrade_mobliedown_dialog_nevernotice_marginLeft = 0x7f06017c;
        public static final int vivo_upgrade_mobliedown_dialog_nevernotice_textsize = 0x7f06017d;

        public static final int vivo_upgrade_selfupdate_dialog_singleBtn_layoutWidth = 0x7f06017e;

        public static final int vivo_upgrade_selfupdate_dialog_text_marginBottom = 0x7f06017f;
        public static final int vivo_upgrade_selfupdate_dialog_text_marginTop = 0x7f060180;
        public static final int vivo_upgrade_selfupdate_dialog_title_marginTop = 0x7f060181;
        public static final int vivo_upgrade_selfupdate_dialog_version_marginTop = 0x7f060182;

        public static final int vivo_upgrade_update_dialog_buton_height = 0x7f060183;
        public static final int vivo_upgrade_update_dialog_buton_textsize = 0x7f060184;
        public static final int vivo_upgrade_update_dialog_buton_width = 0x7f060185;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_height = 0x7f060186;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_margin_right = 0x7f060187;
        public static final int vivo_upgrade_update_dialog_download_progress_bar_margin_top = 0x7f060188;
        public static final int vivo_upgrade_update_dialog_download_progress_text_size = 0x7f060189;
        public static final int vivo_upgrade_update_dialog_marginHorizontal = 0x7f06018a;
        public static final int vivo_upgrade_update_dialog_message_marginHorizontal = 0x7f06018b;

        public static final int vivo_upgrade_update_dialog_message_marginVertical = 0x7f06018c;
        public static final int vivo_upgrade_update_dialog_message_text_lineExtra = 0x7f06018d;
        public static final int vivo_upgrade_update_dialog_message_textsize = 0x7f06018e;
        public static final int vivo_upgrade_update_dialog_msg_height = 0x7f06018f;
        public static final int vivo_upgrade_update_dialog_title_textsize = 0x7f060190;

    }

    public static final class color {
        public static final int vivo_upgrade_activity_titlebar_color = 0x7f050089;
        public static final int vivo_upgrade_blue = 0x7f05008a;
        public static final int vivo_upgrade_download_notification_packagename_textcolor = 0x7f05008b;
        public static final int vivo_upgrade_download_notification_packagename_textcolor_rom3 = 0x7f05008c;
        public static final int vivo_upgrade_download_notification_progress_background_rom3 = 0x7f05008d;
        public static final int vivo_upgrade_hot_app_title_color = 0x7f05008e;
        public static final int vivo_upgrade_hot_apps_size_text_color = 0x7f05008f;
        public static final int vivo_upgrade_manage_update_line_color = 0x7f050090;
        public static final int vivo_upgrade_update_dialog_progress_text_color = 0x7f050091;
        public static final int vivo_upgrade_white = 0x7f050092;

    }
}
