package com.tallalix.zbar.scan;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837593;
        public static final int qr_code_bg = 2130837605;
        public static final int scan_line = 2130837610;
        public static final int shadow = 2130837611;
    }

    public static final class id {
        public static final int capture_container = 2131558524;
        public static final int capture_crop_view = 2131558527;
        public static final int capture_mask_bottom = 2131558529;
        public static final int capture_mask_left = 2131558530;
        public static final int capture_mask_right = 2131558531;
        public static final int capture_mask_top = 2131558526;
        public static final int capture_preview = 2131558525;
        public static final int capture_restart_scan = 2131558532;
        public static final int capture_scan_line = 2131558528;
        public static final int capture_scan_result = 2131558533;
    }

    public static final class layout {
        public static final int activity_capture = 2130968603;
    }

    public static final class string {
        public static final int app_name = 2131099691;
    }
}
