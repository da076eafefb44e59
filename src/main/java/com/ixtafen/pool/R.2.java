package com.ixtafen.pool;

public final class R {
    private R() {}

    public static final class raw {
        public static final int pool_value_mapping = 2131886095;

        private raw() {}
    }

    public static final class string {
        public static final int sp_tag = 2131952135;

        private string() {}
    }
}
