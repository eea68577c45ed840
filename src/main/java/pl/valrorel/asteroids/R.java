package pl.valrorel.asteroids;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int gstudio=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int meteor2=0x7f020002;
        public static final int podklad=0x7f020003;
        public static final int ruch=0x7f020004;
        public static final int statek1=0x7f020005;
        public static final int tlo2=0x7f020006;
        public static final int wybuch=0x7f020007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
