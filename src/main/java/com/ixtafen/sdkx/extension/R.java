package com.ixtafen.sdkx.extension;

public final class R {
    private R() {}

    public static final class attr {
        public static final int bgColor = 2130968723;
        public static final int customEmail = 2130968932;
        public static final int customPolicyAccount = 2130968937;
        public static final int customPolicyBriefAccount = 2130968938;
        public static final int ewContentType = 2130969016;
        public static final int foreColor = 2130969090;
        public static final int isCNAccount = 2130969150;
        public static final int policyAccount = 2130969430;

        private attr() {}
    }

    public static final class color {
        public static final int ew_policy_button_text_color = 2131099806;
        public static final int ew_policy_disagree_button_text_color = 2131099807;
        public static final int ew_policy_edittext_color_selector = 2131099808;
        public static final int ew_policy_error_text_color = 2131099809;
        public static final int ew_policy_hint_text_color = 2131099810;
        public static final int ew_policy_primary_text_color = 2131099811;
        public static final int ew_policy_progress_bar_color = 2131099812;
        public static final int ew_policy_toast_text_color = 2131099813;

        private color() {}
    }

    public static final class dimen {
        public static final int ew_policy_dialog_land_width = 2131165392;
        public static final int ew_policy_dialog_width = 2131165393;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ew_policy_btn = 2131231005;
        public static final int ew_policy_btn_cancel = 2131231006;
        public static final int ew_policy_btn_disable = 2131231007;
        public static final int ew_policy_btn_enable = 2131231008;
        public static final int ew_policy_check_bg = 2131231009;
        public static final int ew_policy_check_img = 2131231010;
        public static final int ew_policy_checkbox = 2131231011;
        public static final int ew_policy_checkbox_checked = 2131231012;
        public static final int ew_policy_close = 2131231013;
        public static final int ew_policy_close_bg = 2131231014;
        public static final int ew_policy_dialog_bg = 2131231015;
        public static final int ew_policy_edittext_bg = 2131231016;
        public static final int ew_policy_img_banner = 2131231017;
        public static final int ew_policy_notwifi = 2131231018;
        public static final int ew_policy_reward_img = 2131231019;
        public static final int ew_policy_toast_bg = 2131231020;

        private drawable() {}
    }

    public static final class fraction {
        public static final int ewpolicy_dialog_width_percent = 2131361792;

        private fraction() {}
    }

    public static final class id {
        public static final int GPHunDongSoulBox = 2131427333;
        public static final int GpColorFit = 2131427334;
        public static final int GpColorJoy = 2131427335;
        public static final int GpCreativeApps = 2131427336;
        public static final int GpDrawAPP = 2131427337;
        public static final int GpIxtafen = 2131427338;
        public static final int GpFocusApps = 2131427339;
        public static final int GpHappyColoring = 2131427340;
        public static final int GpHappyDraw = 2131427341;
        public static final int GpHydodo = 2131427342;
        public static final int GpPuzzleGameForFree = 2131427343;
        public static final int MainlandChina = 2131427347;
        public static final int PrivatePolicy = 2131427349;
        public static final int TermsOfService = 2131427358;
        public static final int content = 2131427573;
        public static final int ew_buttons = 2131427629;
        public static final int ew_desc = 2131427630;
        public static final int ew_exit_confirm_desc = 2131427631;
        public static final int ew_exit_confirm_title = 2131427632;
        public static final int ew_health_system_title = 2131427633;
        public static final int ew_policy_accept = 2131427634;
        public static final int ew_policy_auth_exit_img = 2131427635;
        public static final int ew_policy_auth_exit_msg = 2131427636;
        public static final int ew_policy_back = 2131427637;
        public static final int ew_policy_check = 2131427638;
        public static final int ew_policy_check_bg = 2131427639;
        public static final int ew_policy_check_button = 2131427640;
        public static final int ew_policy_check_text = 2131427641;
        public static final int ew_policy_close = 2131427642;
        public static final int ew_policy_content = 2131427643;
        public static final int ew_policy_continue = 2131427644;
        public static final int ew_policy_disagree = 2131427645;
        public static final int ew_policy_exit = 2131427646;
        public static final int ew_policy_goto_setting = 2131427647;
        public static final int ew_policy_i_know = 2131427648;
        public static final int ew_policy_id_card_input = 2131427649;
        public static final int ew_policy_img = 2131427650;
        public static final int ew_policy_name_input = 2131427651;
        public static final int ew_policy_network_error_msg = 2131427652;
        public static final int ew_policy_network_error_title = 2131427653;
        public static final int ew_policy_private_policy_msg = 2131427654;
        public static final int ew_policy_progress_bar = 2131427655;
        public static final int ew_policy_school_age_msg = 2131427656;
        public static final int ew_policy_submit = 2131427657;
        public static final int ew_real_name_auth_desc = 2131427658;
        public static final int ew_real_name_auth_id_tip = 2131427659;
        public static final int ew_real_name_auth_name_tip = 2131427660;
        public static final int ew_real_name_auth_title = 2131427661;
        public static final int ew_school_age_desc = 2131427662;
        public static final int ew_school_age_title = 2131427663;
        public static final int ew_title = 2131427664;
        public static final int policy_base = 2131428165;
        public static final int value = 2131428331;

        private id() {}
    }

    public static final class layout {
        public static final int ew_policy_content = 2131624015;
        public static final int ew_policy_debugger_item_simple = 2131624016;
        public static final int ew_policy_dialog_auth_exit_confirm = 2131624017;
        public static final int ew_policy_dialog_health_system = 2131624018;
        public static final int ew_policy_dialog_health_tips = 2131624019;
        public static final int ew_policy_dialog_network_error = 2131624020;
        public static final int ew_policy_dialog_policy_exit_confirm = 2131624021;
        public static final int ew_policy_dialog_private_policy = 2131624022;
        public static final int ew_policy_dialog_private_policy_gp = 2131624023;
        public static final int ew_policy_dialog_real_name_auth = 2131624024;
        public static final int ew_policy_dialog_school_age = 2131624025;
        public static final int ew_policy_toast = 2131624026;

        private layout() {}
    }

    public static final class raw {
        public static final int ew_policy_cn_policy = 2131886086;
        public static final int ew_policy_cn_terms = 2131886087;
        public static final int ew_policy_gp_policy = 2131886088;
        public static final int ew_policy_gp_terms = 2131886089;

        private raw() {}
    }

    public static final class string {
        public static final int ew_policy_accept = 2131951796;
        public static final int ew_policy_auth_failed = 2131951797;
        public static final int ew_policy_auth_succeed = 2131951798;
        public static final int ew_policy_back = 2131951799;
        public static final int ew_policy_back_gp = 2131951800;
        public static final int ew_policy_continue = 2131951801;
        public static final int ew_policy_disagree = 2131951802;
        public static final int ew_policy_exit = 2131951803;
        public static final int ew_policy_exit_auth_confirm_msg = 2131951804;
        public static final int ew_policy_exit_auth_confirm_title = 2131951805;
        public static final int ew_policy_exit_game = 2131951806;
        public static final int ew_policy_exit_game_gp = 2131951807;
        public static final int ew_policy_exit_policy_confirm_msg = 2131951808;
        public static final int ew_policy_exit_policy_confirm_msg_gp = 2131951809;
        public static final int ew_policy_exit_policy_confirm_title = 2131951810;
        public static final int ew_policy_exit_policy_confirm_title_gp = 2131951811;
        public static final int ew_policy_exit_policy_tip = 2131951812;
        public static final int ew_policy_goto_setting = 2131951813;
        public static final int ew_policy_health_system_msg = 2131951814;
        public static final int ew_policy_health_system_title = 2131951815;
        public static final int ew_policy_health_tips_msg = 2131951816;
        public static final int ew_policy_health_tips_title = 2131951817;
        public static final int ew_policy_i_know = 2131951818;
        public static final int ew_policy_i_know_it = 2131951819;
        public static final int ew_policy_network_error_msg = 2131951820;
        public static final int ew_policy_network_error_title = 2131951821;
        public static final int ew_policy_pp_accept = 2131951822;
        public static final int ew_policy_pp_close = 2131951823;
        public static final int ew_policy_pp_footer = 2131951824;
        public static final int ew_policy_pp_title = 2131951825;
        public static final int ew_policy_pp_welcome = 2131951826;
        public static final int ew_policy_private_policy_checkbox_text = 2131951827;
        public static final int ew_policy_private_policy_checkbox_toast = 2131951828;
        public static final int ew_policy_private_policy_msg = 2131951829;
        public static final int ew_policy_private_policy_title1 = 2131951830;
        public static final int ew_policy_private_policy_title2 = 2131951831;
        public static final int ew_policy_real_name_auth_id_card = 2131951832;
        public static final int ew_policy_real_name_auth_id_card_hint = 2131951833;
        public static final int ew_policy_real_name_auth_msg = 2131951834;
        public static final int ew_policy_real_name_auth_name = 2131951835;
        public static final int ew_policy_real_name_auth_name_hint = 2131951836;
        public static final int ew_policy_real_name_auth_title = 2131951837;
        public static final int ew_policy_school_age_msg = 2131951838;
        public static final int ew_policy_school_age_msg_iap = 2131951839;
        public static final int ew_policy_school_age_title = 2131951840;
        public static final int ew_policy_submit = 2131951841;
        public static final int ew_policy_submitting = 2131951842;
        public static final int sdkX_ixtafen_app_id = 2131952109;
        public static final int sdkX_ixtafen_app_secret = 2131952110;

        private string() {}
    }

    public static final class style {
        public static final int EwPolicyFullScreenDialog = 2132017420;
        public static final int PolicyDialog = 2132017492;

        private style() {}
    }

    public static final class styleable {
        public static final int[] EwPolicyWebView = {2130968723, 2130968932, 2130968937, 2130968938, 2130969016,
                2130969090, 2130969150, 2130969430};
        public static final int EwPolicyWebView_bgColor = 0;
        public static final int EwPolicyWebView_customEmail = 1;
        public static final int EwPolicyWebView_customPolicyAccount = 2;
        public static final int EwPolicyWebView_customPolicyBriefAccount = 3;
        public static final int EwPolicyWebView_ewContentType = 4;
        public static final int EwPolicyWebView_foreColor = 5;
        public static final int EwPolicyWebView_isCNAccount = 6;
        public static final int EwPolicyWebView_policyAccount = 7;

        private styleable() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132148228;

        private xml() {}
    }
}
