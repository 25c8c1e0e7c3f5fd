package com.pridarix.upplatformsdk;

public final class R {
    public static final class layout {
        public static final int oauth_webview = 2130968679;
    }
    public static final class string {
        public static final int sdk_name = 2131296572;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837691;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427353;
        public static final int activity_vertical_margin = 2131427404;
    }
    public static final class id {
        public static final int webview = 2131755474;
    }
}
