package gmg.wizardcut.picture.frames;

public final class R {
    public static final class dimen {
        public static final int padding_large = 2131230722;
        public static final int padding_medium = 2131230721;
        public static final int padding_small = 2131230720;
    }
    public static final class drawable {
        public static final int f0 = 2130837725;
        public static final int f1 = 2130837726;
        public static final int f2 = 2130837727;
        public static final int f3 = 2130837728;
        public static final int f4 = 2130837729;
        public static final int f5 = 2130837730;
        public static final int fb0 = 2130837731;
        public static final int fb1 = 2130837732;
        public static final int fb2 = 2130837733;
        public static final int fb3 = 2130837734;
        public static final int fb4 = 2130837735;
        public static final int fb5 = 2130837736;
        public static final int ic_action_search = 2130837738;
        public static final int ic_launcher = 2130837739;
    }
    public static final class id {
        public static final int btnPic1 = 2131361968;
        public static final int btnPic2 = 2131361969;
        public static final int btnPic3 = 2131361971;
        public static final int btnPic4 = 2131361972;
        public static final int btnPic5 = 2131361974;
        public static final int btnPic6 = 2131361975;
        public static final int llBtn1 = 2131361967;
        public static final int llBtn2 = 2131361970;
        public static final int llBtn3 = 2131361973;

        public static final int menu_settings = 2131362568;
    }
    public static final class layout {
        public static final int framesmain = 2130903122;
    }
    public static final class menu {
        public static final int main = 2131623937;
    }
    public static final class string {
        public static final int app_name = 2131099768;
        public static final int hello_world = 2131099769;
        public static final int menu_settings = 2131099770;
        public static final int title_activity_main = 2131099771;
    }
    public static final class style {
        public static final int AppTheme = 2131296256;
    }
}
