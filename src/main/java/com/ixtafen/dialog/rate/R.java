package com.ixtafen.dialog.rate;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int ixtafen_lib_rate_dp_16 = 2131165395;

        public static final int ixtafen_lib_rate_dp_8 = 2131165396;

        public static final int ixtafen_lib_rate_sp_12 = 2131165397;

        public static final int ixtafen_lib_rate_sp_14 = 2131165398;

        public static final int ixtafen_lib_rate_sp_16 = 2131165399;

        public static final int ixtafen_lib_rate_sp_8 = 2131165400;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ixtafen_lib_rate_bt_bg = 2131231083;

        public static final int ixtafen_lib_rate_dialog_bg = 2131231084;

        public static final int ixtafen_lib_rate_ic_close = 2131231085;

        public static final int ixtafen_lib_rate_ic_rate_off = 2131231086;

        public static final int ixtafen_lib_rate_ic_rate_on = 2131231087;

        public static final int ixtafen_lib_rate_img_hand = 2131231088;

        public static final int ixtafen_lib_rate_img_rate = 2131231089;

        public static final int ixtafen_lib_rate_ratingbar_bg = 2131231090;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btRate = 2131427490;

        public static final int conLayout = 2131427529;

        public static final int ivClose = 2131427800;

        public static final int ivHand = 2131427801;

        public static final int ratingBar = 2131428181;

        public static final int tvTip = 2131428325;

        private id() {
        }
    }

    public static final class layout {
        public static final int ixtafen_lib_rate_layout = 2131624032;

        private layout() {
        }
    }

    public static final class string {
        public static final int ixtafen_lib_rate_bt = 2132017407;

        public static final int ixtafen_lib_rate_tip = 2132017408;

        public static final int ixtafen_lib_rate_title = 2132017409;

        private string() {
        }
    }

    public static final class style {
        public static final int IxtafenRateDialog = 2132083017;

        public static final int IxtafenRateRatingBar = 2132083018;

        private style() {
        }
    }
}
