package com.ixtafen.unity.firebase.cruise;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int notification_channel_id = 0x7f1301bf;
        public static final int ext_facebook_app_id = 0x7f13011a;
        public static final int ext_facebook_login_protocol_scheme = 0x7f13011c;
        public static final int ext_facebook_client_token = 0x7f13011b;
        public static final int ext_google_id_token = 0x7f13011d;

        private string() {
        }
    }
}
