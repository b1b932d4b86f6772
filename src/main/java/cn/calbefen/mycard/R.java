package cn.calbefen.mycard;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int planets_array=0x7f090000;
    }
    public static final class attr {
        public static final int leftText=0x7f01001b;
        public static final int middleText=0x7f01001c;
        public static final int rightText=0x7f01001d;
        public static final int values=0x7f01001e;
    }
    public static final class color {
        public static final int red=0x7f080016;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06001c;
        public static final int activity_vertical_margin=0x7f06001d;
    }
    public static final class drawable {
        public static final int button_not_pressed=0x7f020001;
        public static final int button_pressed=0x7f020002;
        public static final int button_section_shape=0x7f020003;
        public static final int button_states=0x7f020004;
        public static final int ic_launcher=0x7f020028;
    }
    public static final class id {
        public static final int mstb_button_view=0x7f07007a;
        public static final int customerId=0x7f070014;
        public static final int sandBoxMode=0x7f070013;
        public static final int facTradeSeq=0x7f070015;
        public static final int facServiceId=0x7f070016;
        public static final int paymentType=0x7f070017;
        public static final int itemCode=0x7f070018;
        public static final int productName=0x7f070019;
        public static final int amount=0x7f07001a;
        public static final int currency=0x7f07001b;
        public static final int purchasesTitle=0x7f07001c;
        public static final int sandBoxButton=0x7f07001d;
        public static final int paybtn=0x7f070025;
        public static final int facServiceId_input=0x7f07001e;
        public static final int currency_input=0x7f070020;
        public static final int key_input=0x7f07001f;
        public static final int itemCode_input=0x7f070022;
        public static final int paymentType_input=0x7f070021;
        public static final int productName_input=0x7f070023;
        public static final int amount_input=0x7f070024;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int view_center_toggle_button=0x7f030016;
        public static final int view_left_toggle_button=0x7f030017;
        public static final int view_multi_state_toggle_button=0x7f030018;
        public static final int view_right_toggle_button=0x7f030019;
        public static final int view_single_toggle_button=0x7f03001a;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int title=0x7f04001b;
        public static final int options=0x7f04001c;
        public static final int sandBoxMode=0x7f04001d;
        public static final int customerId=0x7f04001e;
        public static final int currency=0x7f04001f;
        public static final int facServiceId=0x7f040021;
        public static final int facTradeSeq=0x7f040023;
        public static final int productName=0x7f040024;
        public static final int itemCode=0x7f040026;
        public static final int paymentType=0x7f040028;
        public static final int FacServiceId_HINT=0x7f040022;
        public static final int Currency_HINT=0x7f040020;
        public static final int ProductName_HINT=0x7f040025;
        public static final int ItemCode_HINT=0x7f040027;
        public static final int PaymentType_HINT=0x7f040029;
        public static final int Key_HINT=0x7f04002a;
        public static final int Amount_HINT=0x7f04002c;
        public static final int amount=0x7f04002b;
        public static final int purc_Title=0x7f04002d;
        public static final int paybtn=0x7f04002e;
    }
    public static final class styleable {
        public static final int[] MultiStateToggleButton={
            0x7f01001e
        };
        public static final int MultiStateToggleButton_values=0;
        public static final int[] ThreeStateToggleButton={
            0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int ThreeStateToggleButton_leftText=0;
        public static final int ThreeStateToggleButton_middleText=1;
        public static final int ThreeStateToggleButton_rightText=2;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int textview_style=0x7f05001c;
        public static final int inputview_edittext_style=0x7f05001d;
        public static final int BlackNormalText=0x7f05001f;
        public static final int WhiteBoldText=0x7f05001e;
    }
}
