package com.ellaria.zxing;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296277;
        public static final int activity_vertical_margin = 2131296278;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837653;
        public static final int qr_code_bg = 2130837678;
        public static final int scan_line = 2130837687;
        public static final int shadow = 2130837694;
    }

    public static final class id {
        public static final int capture_mask_bottom = 2131427410;
        public static final int capture_mask_left = 2131427411;
        public static final int capture_mask_right = 2131427412;
        public static final int capture_mask_top = 2131427407;
        public static final int restart_preview = 2131427338;
        public static final int return_scan_result = 2131427339;
        public static final int quit = 2131427337;
        public static final int decode = 2131427334;
        public static final int decode_failed = 2131427335;
        public static final int decode_succeeded = 2131427336;
        public static final int capture_preview = 2131427405;
        public static final int capture_container = 2131427406;
        public static final int capture_crop_view = 2131427408;
        public static final int capture_scan_line = 2131427409;
        public static final int textView1 = 2131427438;
    }

    public static final class layout {
        public static final int activity_capture = 2130903067;
        public static final int activity_main = 2130903074;
    }

    public static final class menu {
        public static final int main = 2131623937;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int action_settings = 2131492879;
        public static final int app_name = 2131492877;
        public static final int hello_world = 2131492878;
        public static final int scan = 2131492880;
    }
}
