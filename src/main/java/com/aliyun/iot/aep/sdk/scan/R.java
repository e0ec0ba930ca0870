package com.aliyun.iot.aep.sdk.scan;

public final class R {
    private R() {}

    public static final class color {
        public static final int color_gray = 2131099761;
        public static final int color_tranblack = 2131099763;
        public static final int color_white = 2131099764;
        public static final int color_white_gray = 2131099765;
        public static final int contents_text = 2131099799;
        public static final int encode_view = 2131099818;
        public static final int possible_result_points = 2131099864;
        public static final int result_minor_text = 2131099873;
        public static final int result_points = 2131099874;
        public static final int result_text = 2131099875;
        public static final int result_view = 2131099876;
        public static final int scancolor = 2131099881;
        public static final int status_text = 2131099886;
        public static final int transparent = 2131099897;
        public static final int viewfinder_laser = 2131099902;
        public static final int viewfinder_mask = 2131099903;

        private color() {}
    }

    public static final class drawable {
        public static final int rect_round_white_bg = 2131231178;

        private drawable() {}
    }

    public static final class id {
        public static final int imageview_resultview_view;
        public static final int textview_resultview_des;

        static {
            imageview_resultview_view = 2131296769;
            textview_resultview_des = 2131297327;
        }

        private id() {}
    }

    public static final class layout {
        public static final int view_showalbumpic;

        static {
            view_showalbumpic = 2131427620;
        }

        private layout() {}
    }

    public static final class raw {
        public static final int beep;

        static {
            beep = 2131623937;
        }

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 2131690211;
        public static final int nofoundbarcode = 2131690487;

        private string() {}
    }
}
