package cn.calbefen.sdk.demo;

/*
 * 自动生成的R文件
 */
public final class R {
	public static final class drawable {
		public static final int checkbox=0x7f020005;
		public static final int checkbox_checked=0x7f020006;
		public static final int chongzhi_bg=0x7f020007;
		public static final int chongzhi_btn=0x7f020008;
		public static final int chongzhi_btn2=0x7f020009;
		public static final int close=0x7f02000a;
		public static final int close2=0x7f02000b;
		public static final int dl_btn=0x7f020026;
		public static final int dl_btn2=0x7f020027;
		public static final int ic_launcher=0x7f020028;
		public static final int info=0x7f02002b;
		public static final int infoicon=0x7f02002c;
		public static final int n_alert_tips_bg=0x7f020042;
		public static final int n_alert_tips_img=0x7f020043;
		public static final int n_back=0x7f020044;
		public static final int n_back_sel=0x7f020045;
		public static final int n_bg=0x7f020046;
		public static final int n_login_bg=0x7f020047;
		public static final int n_login_bg_txt=0x7f020048;
		public static final int n_login_btn=0x7f020049;
		public static final int n_login_btn_sel=0x7f02004a;
		public static final int n_logo=0x7f02004b;
		public static final int n_logo1=0x7f02004c;
		public static final int n_logo2=0x7f02004d;
		public static final int n_quicklogin_btn=0x7f02004e;
		public static final int n_quicklogin_btn_sel=0x7f02004f;
		public static final int n_register_bg=0x7f020050;
		public static final int n_register_bg_txt=0x7f020051;
		public static final int n_register_btn=0x7f020052;
		public static final int n_register_btn_sel=0x7f020053;
		public static final int n_text_bg=0x7f020054;
		public static final int n_tips_1=0x7f020055;
		public static final int pay_input=0x7f020056;
		public static final int qd_btn=0x7f020057;
		public static final int qd_btn2=0x7f020058;
		public static final int submit_btn=0x7f02005a;
		public static final int submit_btn2=0x7f02005b;
		public static final int ti_jiao_btn=0x7f02005c;
		public static final int tj_bg=0x7f02005d;
		public static final int tj_bg_9=0x7f02005e;
		public static final int zc_btn=0x7f020062;
		public static final int zc_btn2=0x7f020063;
	}
	public static final class layout {
		public static final int main=0x7f030007;
	}
	public static final class string {
		public static final int amount_btn=0x7f040065;
		public static final int amount_hint=0x7f040064;
		public static final int amt_btn=0x7f040066;
		public static final int app_name=0x7f040000;
		public static final int cancel_button_txt=0x7f040060;
		public static final int confirm_exit_tip=0x7f04005e;
		public static final int description=0x7f04006a;
		public static final int error_password_tip=0x7f040058;
		public static final int error_repassword_tip=0x7f040057;
		public static final int error_username_tip=0x7f040056;
		public static final int iseditshow=0x7f040067;
		public static final int ismonthcardhow=0x7f040068;
		public static final int loading_txt=0x7f040059;
		public static final int login_account_input_txt=0x7f040053;
		public static final int login_btn_txt_binding=0x7f04004e;
		public static final int login_btn_txt_login=0x7f04004c;
		public static final int login_btn_txt_quick_regis=0x7f04004f;
		public static final int login_btn_txt_regis=0x7f04004d;
		public static final int login_btn_xqtxt_login=0x7f04004a;
		public static final int login_btn_xqtxt_regis=0x7f04004b;
		public static final int login_guess_input_txt=0x7f040055;
		public static final int login_password_input_tip=0x7f040051;
		public static final int login_repassword_input_tip=0x7f040052;
		public static final int login_username_input_tip=0x7f040050;
		public static final int not_login_tip=0x7f04005c;
		public static final int pay_button_txt=0x7f040062;
		public static final int pay_view_title=0x7f040063;
		public static final int paytext_1=0x7f040069;
		public static final int progress_loading_txt=0x7f04005b;
		public static final int requesting_load_txt=0x7f04005a;
		public static final int return_button_txt=0x7f040061;
		public static final int submit_button_txt=0x7f04005f;
		public static final int switch_account_btn_txt=0x7f040054;
		public static final int warm_tip=0x7f04005d;
	}
}
