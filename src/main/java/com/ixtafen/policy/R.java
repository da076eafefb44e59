package com.ixtafen.policy;

public final class R {

    private R(){}

    public static final class fraction{
        private fraction(){}

        public static final int ewpolicy_dialog_width_percent = 0x7f0a0000;
    }

    public static final class layout{
        private layout(){}

        public static final int ew_policy_content = 0x7f0e0045;
        public static final int ew_policy_debugger_item_simple = 0x7f0e0046;
        public static final int ew_policy_dialog_auth_exit_confirm = 0x7f0e0047;
        public static final int ew_policy_dialog_health_system = 0x7f0e0048;
        public static final int ew_policy_dialog_health_tips = 0x7f0e0049;
        public static final int ew_policy_dialog_network_error = 0x7f0e004a;
        public static final int ew_policy_dialog_policy_exit_confirm = 0x7f0e004b;
        public static final int ew_policy_dialog_private_policy = 0x7f0e004c;
        public static final int ew_policy_dialog_private_policy_gp = 0x7f0e004d;
        public static final int ew_policy_dialog_real_name_auth = 0x7f0e004e;
        public static final int ew_policy_dialog_school_age = 0x7f0e004f;
        public static final int ew_policy_toast = 0x7f0e0050;
    }

    public static final class attr{
        private attr(){}

        public static final int bgColor = 0x7f040082;
        public static final int customEmail = 0x7f04018c;
        public static final int customPolicyAccount = 0x7f040191;
        public static final int customPolicyBriefAccount = 0x7f040192;
        public static final int ewContentType = 0x7f0401f0;
        public static final int foreColor = 0x7f040252;
        public static final int isCNAccount = 0x7f040294;
        public static final int policyAccount = 0x7f0403ec;
    }

    public static final class drawable {
        private drawable(){}
        public static final int ew_policy_btn = 0x7f0800f9;
        public static final int ew_policy_btn_cancel = 0x7f0800fa;
        public static final int ew_policy_btn_disable = 0x7f0800fb;
        public static final int ew_policy_btn_enable = 0x7f0800fc;
        public static final int ew_policy_check_bg = 0x7f0800fd;
        public static final int ew_policy_check_img = 0x7f0800fe;
        public static final int ew_policy_checkbox = 0x7f0800ff;
        public static final int ew_policy_checkbox_checked = 0x7f080100;
        public static final int ew_policy_close = 0x7f080101;
        public static final int ew_policy_close_bg = 0x7f080102;
        public static final int ew_policy_dialog_bg = 0x7f080103;
        public static final int ew_policy_edittext_bg = 0x7f080104;
        public static final int ew_policy_img_banner = 0x7f080105;
        public static final int ew_policy_notwifi = 0x7f080106;
        public static final int ew_policy_reward_img = 0x7f080107;
        public static final int ew_policy_toast_bg = 0x7f080108;
    }

    public static final class id {
        private id(){}

        public static final int GPHunDongSoulBox = 0x7f0b0005;
        public static final int GpColorFit = 0x7f0b0006;
        public static final int GpColorJoy = 0x7f0b0007;
        public static final int GpCreativeApps = 0x7f0b0008;
        public static final int GpDrawAPP = 0x7f0b0009;
        public static final int GpIxtafen = 0x7f0b000a;
        public static final int GpFocusApps = 0x7f0b000b;
        public static final int GpHappyColoring = 0x7f0b000c;
        public static final int GpHappyDraw = 0x7f0b000d;
        public static final int GpHydodo = 0x7f0b000e;
        public static final int GpPuzzleGameForFree = 0x7f0b000f;
        public static final int MainlandChina = 0x7f0b0013;
        public static final int PrivatePolicy = 0x7f0b0015;
        public static final int TermsOfService = 0x7f0b001e;
        public static final int content = 0x7f0b00d0;
        public static final int ew_buttons = 0x7f0b010d;
        public static final int ew_desc = 0x7f0b010e;
        public static final int ew_exit_confirm_desc = 0x7f0b010f;
        public static final int ew_exit_confirm_title = 0x7f0b0110;
        public static final int ew_health_system_title = 0x7f0b0111;
        public static final int ew_policy_accept = 0x7f0b0112;
        public static final int ew_policy_auth_exit_img = 0x7f0b0113;
        public static final int ew_policy_auth_exit_msg = 0x7f0b0114;
        public static final int ew_policy_back = 0x7f0b0115;
        public static final int ew_policy_check = 0x7f0b0116;
        public static final int ew_policy_check_bg = 0x7f0b0117;
        public static final int ew_policy_check_button = 0x7f0b0118;
        public static final int ew_policy_check_text = 0x7f0b0119;
        public static final int ew_policy_close = 0x7f0b011a;
        public static final int ew_policy_content = 0x7f0b011b;
        public static final int ew_policy_continue = 0x7f0b011c;
        public static final int ew_policy_disagree = 0x7f0b011d;
        public static final int ew_policy_exit = 0x7f0b011e;
        public static final int ew_policy_goto_setting = 0x7f0b011f;
        public static final int ew_policy_i_know = 0x7f0b0120;
        public static final int ew_policy_id_card_input = 0x7f0b0121;
        public static final int ew_policy_img = 0x7f0b0122;
        public static final int ew_policy_name_input = 0x7f0b0123;
        public static final int ew_policy_network_error_msg = 0x7f0b0124;
        public static final int ew_policy_network_error_title = 0x7f0b0125;
        public static final int ew_policy_private_policy_msg = 0x7f0b0126;
        public static final int ew_policy_progress_bar = 0x7f0b0127;
        public static final int ew_policy_school_age_msg = 0x7f0b0128;
        public static final int ew_policy_submit = 0x7f0b0129;
        public static final int ew_real_name_auth_desc = 0x7f0b012a;
        public static final int ew_real_name_auth_id_tip = 0x7f0b012b;
        public static final int ew_real_name_auth_name_tip = 0x7f0b012c;
        public static final int ew_real_name_auth_title = 0x7f0b012d;
        public static final int ew_school_age_desc = 0x7f0b012e;
        public static final int ew_school_age_title = 0x7f0b012f;
        public static final int ew_title = 0x7f0b0130;
        public static final int policy_base = 0x7f0b034a;
        public static final int value = 0x7f0b03ee;
    }

    public static final class raw{
        private raw(){}

        public static final int ew_policy_cn_policy = 0x7f130004;
        public static final int ew_policy_cn_terms = 0x7f130005;
        public static final int ew_policy_gp_policy = 0x7f130006;
        public static final int ew_policy_gp_terms = 0x7f130007;
    }

    public static final class string{
        private string(){}

        public static final int ew_policy_accept = 0x7f140093;
        public static final int ew_policy_auth_failed = 0x7f140094;
        public static final int ew_policy_auth_succeed = 0x7f140095;
        public static final int ew_policy_back = 0x7f140096;
        public static final int ew_policy_back_gp = 0x7f140097;
        public static final int ew_policy_continue = 0x7f140098;
        public static final int ew_policy_disagree = 0x7f140099;
        public static final int ew_policy_exit = 0x7f14009a;
        public static final int ew_policy_exit_auth_confirm_msg = 0x7f14009b;
        public static final int ew_policy_exit_auth_confirm_title = 0x7f14009c;
        public static final int ew_policy_exit_game = 0x7f14009d;
        public static final int ew_policy_exit_game_gp = 0x7f14009e;
        public static final int ew_policy_exit_policy_confirm_msg = 0x7f14009f;
        public static final int ew_policy_exit_policy_confirm_msg_gp = 0x7f1400a0;
        public static final int ew_policy_exit_policy_confirm_title = 0x7f1400a1;
        public static final int ew_policy_exit_policy_confirm_title_gp = 0x7f1400a2;
        public static final int ew_policy_exit_policy_tip = 0x7f1400a3;
        public static final int ew_policy_goto_setting = 0x7f1400a4;
        public static final int ew_policy_health_system_msg = 0x7f1400a5;
        public static final int ew_policy_health_system_title = 0x7f1400a6;
        public static final int ew_policy_health_tips_msg = 0x7f1400a7;
        public static final int ew_policy_health_tips_title = 0x7f1400a8;
        public static final int ew_policy_i_know = 0x7f1400a9;
        public static final int ew_policy_i_know_it = 0x7f1400aa;
        public static final int ew_policy_network_error_msg = 0x7f1400ab;
        public static final int ew_policy_network_error_title = 0x7f1400ac;
        public static final int ew_policy_pp_accept = 0x7f1400ad;
        public static final int ew_policy_pp_close = 0x7f1400ae;
        public static final int ew_policy_pp_footer = 0x7f1400af;
        public static final int ew_policy_pp_title = 0x7f1400b0;
        public static final int ew_policy_pp_welcome = 0x7f1400b1;
        public static final int ew_policy_private_policy_checkbox_text = 0x7f1400b2;
        public static final int ew_policy_private_policy_checkbox_toast = 0x7f1400b3;
        public static final int ew_policy_private_policy_msg = 0x7f1400b4;
        public static final int ew_policy_private_policy_title1 = 0x7f1400b5;
        public static final int ew_policy_private_policy_title2 = 0x7f1400b6;
        public static final int ew_policy_real_name_auth_id_card = 0x7f1400b7;
        public static final int ew_policy_real_name_auth_id_card_hint = 0x7f1400b8;
        public static final int ew_policy_real_name_auth_msg = 0x7f1400b9;
        public static final int ew_policy_real_name_auth_name = 0x7f1400ba;
        public static final int ew_policy_real_name_auth_name_hint = 0x7f1400bb;
        public static final int ew_policy_real_name_auth_title = 0x7f1400bc;
        public static final int ew_policy_school_age_msg = 0x7f1400bd;
        public static final int ew_policy_school_age_msg_iap = 0x7f1400be;
        public static final int ew_policy_school_age_title = 0x7f1400bf;
        public static final int ew_policy_submit = 0x7f1400c0;
        public static final int ew_policy_submitting = 0x7f1400c1;
        public static final int sdkX_ixtafen_app_id = 0x7f140212;
        public static final int sdkX_ixtafen_app_secret = 0x7f140213;
    }

    public static final class color {
        private color(){}
        public static final int ew_policy_button_text_color = 0x7f0600a0;
        public static final int ew_policy_disagree_button_text_color = 0x7f0600a1;
        public static final int ew_policy_edittext_color_selector = 0x7f0600a2;
        public static final int ew_policy_error_text_color = 0x7f0600a3;
        public static final int ew_policy_hint_text_color = 0x7f0600a4;
        public static final int ew_policy_primary_text_color = 0x7f0600a5;
        public static final int ew_policy_progress_bar_color = 0x7f0600a6;
        public static final int ew_policy_toast_text_color = 0x7f0600a7;
    }

    public static final class dimen {
        private dimen(){}
        public static final int ew_policy_dialog_land_width = 0x7f0700ae;
        public static final int ew_policy_dialog_width = 0x7f0700af;
    }

    public static final class style {
        private style(){}
        public static final int EwPolicyFullScreenDialog = 0x7f150128;
        public static final int PolicyDialog = 0x7f15017c;
    }

    public static final class xml{
        private xml(){}

        public static final int network_security_config = 0x7f170004;
    }

    public static final class styleable {
        private styleable(){}
        public static final int[] EwPolicyWebView = {0x7f040082, 0x7f04018c, 0x7f040191, 0x7f040192, 0x7f0401f0, 0x7f040252, 0x7f040294, 0x7f0403ec};
        public static final int EwPolicyWebView_bgColor = 0;
        public static final int EwPolicyWebView_customEmail = 1;
        public static final int EwPolicyWebView_customPolicyAccount = 2;
        public static final int EwPolicyWebView_customPolicyBriefAccount = 3;
        public static final int EwPolicyWebView_ewContentType = 4;
        public static final int EwPolicyWebView_foreColor = 5;
        public static final int EwPolicyWebView_isCNAccount = 6;
        public static final int EwPolicyWebView_policyAccount = 7;
    }

}
