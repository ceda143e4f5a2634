package com.quadafen.zhenwan.an;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int qk_game_load01 = 2130837504;
        public static final int qk_game_load02 = 2130837505;
        public static final int qk_game_load03 = 2130837506;
        public static final int qk_game_load04 = 2130837507;
        public static final int qk_game_load05 = 2130837508;
        public static final int qk_game_load06 = 2130837509;
        public static final int qk_game_load07 = 2130837510;
        public static final int qk_game_load08 = 2130837511;
        public static final int qk_game_loadbg = 2130837512;
        public static final int qk_game_loading = 2130837513;
    }

    public static final class id {
        public static final int qk_img_loading = 2131165184;
    }

    public static final class layout {
        public static final int qk_game_view_loading = 2130968576;
    }

    public static final class mipmap {
        public static final int icon = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int app_sku = 2131034113;
        public static final int debug = 2131034114;
        public static final int fenbao = 2131034115;
        public static final int game_version_code = 2131034116;
        public static final int game_version_name = 2131034117;
        public static final int platform_id = 2131034118;
        public static final int platform_name = 2131034119;
        public static final int userlogin_url = 2131034120;
    }

    public static final class style {
        public static final int qk_game_style_loading = 2131099648;
    }
}
