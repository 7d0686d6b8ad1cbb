package space.zenlelin.terminal;

public final class R {
    private R() {}
    public static final class drawable {
        public static int ic_activity = 0x7f070062;
        public static int ic_arrow_down_left = 0x7f070063;
        public static int ic_arrow_up_right = 0x7f070064;
        public static int ic_copy = 0x7f07006b;
        public static int ic_fingerprint = 0x7f07006c;
        public static int ic_headset = 0x7f07006d;
        public static int ic_kryz_logo = 0x7f07006e;
        public static int ic_qr_code = 0x7f07006f;
        public static int ic_qr_scanner = 0x7f070070;
        public static int ic_soundbox = 0x7f070071;
        public static int ic_stat_listener = 0x7f070072;
        public static int ic_visibility = 0x7f070073;
        public static int ic_visibility_off = 0x7f070074;

        private drawable() {}
    }
    public static final class style {
        public static int Theme_KryzTerminal = 0x7f0d010f;

        private style() {}
    }
    public static final class xml {
        public static int network_security_config = 0x7f0f0000;

        private xml() {}
    }
}
