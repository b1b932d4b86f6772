package cn.calbefen.brivetor;

/**
 * Wrapper class for application's resources.
 * 
 */
public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f020028;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int payment_result_tip_01 = 0x7f040001;
        public static final int payment_result_tip_02 = 0x7f040002;
        public static final int payment_result_tip_03 = 0x7f040003;
        public static final int payment_result_tip_04 = 0x7f040004;
        public static final int payment_result_tip_05 = 0x7f040005;
        public static final int payment_result_tip_06 = 0x7f040006;
        public static final int payment_tip_01 = 0x7f040007;
        public static final int payment_tip_02 = 0x7f040008;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;
        public static final int AppTheme = 0x7f050001;
    }

}
