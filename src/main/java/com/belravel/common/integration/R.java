package com.belravel.common.integration;

public final class R {
    public static final class string {
        public static final  int integration_common_library_app_name = 0x7f1204a7;

        private string() {
        }
    }

    private R() {
    }

}
