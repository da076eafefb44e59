package com.ixtafen.analytics.config;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content = 2131427536;
        public static final int value = 2131428334;

        private id() {
        }
    }

    public static final class layout {
        public static final int debugger_conifg_edit_dialog = 2131623988;
        public static final int debugger_item_config = 2131623989;

        private layout() {
        }
    }

    public static final class raw {
        public static final int ew_default_config = 2131951619;
        private raw() {
        }
    }
}
