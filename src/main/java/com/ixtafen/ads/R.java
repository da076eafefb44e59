package com.ixtafen.ads;

public final class R {
    private R(){}

    public static final class drawable {
        public static final int sdk_bg_ad = 2131231414;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_notification_view = 2131427419;
        public static final int container = 2131427535;
        public static final int content = 2131427536;
        public static final int cta = 2131427544;

        public static final int headline = 2131427767;

        public static final int icon = 2131427775;

        public static final int middle = 2131428035;

        public static final int media_view = 2131428033;

        public static final int options = 2131428119;

        public static final int primary = 2131428175;

        public static final int rating_bar = 2131428182;

        public static final int row_two = 2131428197;

        public static final int secondary = 2131428218;

        private id() {
        }
    }

    public static final class layout {
        public static final int sdkx_native_ad_banner = 2131624212;
        public static final int sdkx_native_ad_mrec = 2131624213;

        private layout() {
        }
    }

    public static final class raw {
        public static final int keep = 2131951625;

        private raw() {
        }
    }
}
