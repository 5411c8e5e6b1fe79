package de.welranex.ladecheck;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int dw_cyan           = 0x7f050059;
        public static int dw_danger         = 0x7f05005a;
        public static int dw_gold           = 0x7f05005b;
        public static int dw_muted          = 0x7f05005c;
        public static int dw_navy_600       = 0x7f05005d;
        public static int dw_navy_700       = 0x7f05005e;
        public static int dw_navy_800       = 0x7f05005f;
        public static int dw_navy_900       = 0x7f050060;
        public static int dw_success        = 0x7f050061;
        public static int dw_text           = 0x7f050062;
        public static int dw_warning        = 0x7f050063;
        public static int icon_background   = 0x7f05006a;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f070092;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001c;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f12000b;
    }

    public static final class raw {
        private raw() {}

        public static int installation = 0x7f100000;
        public static int nutzung = 0x7f100001;
    }

    public static final class font {
        private font() {}

        public static int syne = 0x7f080001;
        public static int dm_mono = 0x7f080000;
    }
}
