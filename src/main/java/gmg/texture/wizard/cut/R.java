package gmg.texture.wizard.cut;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int padding_large=0x7f080002;
        public static final int padding_medium=0x7f080001;
        public static final int padding_small=0x7f080000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f0200ea;
        public static final int ic_launcher=0x7f0200eb;
        public static final int t0=0x7f0201a7;
        public static final int t1=0x7f0201a8;
        public static final int t2=0x7f0201a9;
        public static final int t3=0x7f0201aa;
        public static final int t4=0x7f0201ab;
        public static final int t5=0x7f0201ac;
    }
    public static final class id {
        public static final int btnPic1=0x7f0a00b0;
        public static final int btnPic2=0x7f0a00b1;
        public static final int btnPic3=0x7f0a00b3;
        public static final int btnPic4=0x7f0a00b4;
        public static final int btnPic5=0x7f0a00b6;
        public static final int btnPic6=0x7f0a00b7;
        public static final int llBtn1=0x7f0a00af;
        public static final int llBtn2=0x7f0a00b2;
        public static final int llBtn3=0x7f0a00b5;
        public static final int menu_settings=0x7f0a0308;
    }
    public static final class layout {
        public static final int texturemain=0x7f03006e;
    }
    public static final class menu {
        public static final int main=0x7f0e0001;
    }
    public static final class string {
        public static final int app_name=0x7f060078;
        public static final int hello_world=0x7f060079;
        public static final int menu_settings=0x7f06007a;
        public static final int title_activity_main=0x7f06007b;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
    }
}
