/*
 * Maps numeric payment channel ids to named constants with a display label; getById scans all
 * constants linearly, and getTWPayChannel collects a fixed id range into an array.
 */
package cn.calbefen.common.model;

/**
 * 支付方式
 */
public enum PayChannelType {
    
    WAP_SZF(1,"神州行一"),
    SZF_YD(2,"移动"),
    SZF_LT(3,"联通"),
    SZF_DX(4,"电信"),
    YEEPAY_SD(5,"盛大"),
    YEEPAY_SZX(6,"神州行二"),
    YEEPAY_LT(7,"联通"),
    YEEPAY_JW(10,"骏网"),
    YEEPAY_ZT(12,"征途"),
    YEEPAY_DS(16,"电信"),
    JUNWANG(22,"骏网"),
    WANGYI(23,"网易"),
    ALIPAY_MOBILE(14,"支付宝手机支付"),
    TENPAY_MOBILE(15,"财付通手机支付"),
    ALIPAY_WEB(22,"支付宝(Web)支付"),
    SZF_WEB_WY(17,"神州付Web(网银)"),
    SZF_WEB_SZX(18,"神州付Web(神州行)"),
    SZF_WEB_LT(19,"神州付Web(联通)"),
    SZF_WEB_DS(20,"神州付Web(电信)"),
    SZF_WEB_YL(21,"神州付Web(银联在线)"),
    
	TW_CHTOTP(30,"中華市話"),    
	TW_HINET(31,"電信小額付費"),
	TW_IMONEY(37,"I-Money儲值"),
	TW_MYCARD(38,"MyCard"),
	
    GOOGLE_PLAY(39,"GOOGLE PLAY"),
    MOL(61,"MOL"),
    MY_CARD(62,"MyCard"),
    BRIVETOR(63,"Brivetor"),
	APUSPLAY(64,"ApusPlay"),

        ;

    private Integer id;
    private String name;

    private PayChannelType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Compares by int value, so equal boxed ids match. It returns the first declared constant with
     * that id, so 22 yields JUNWANG and never ALIPAY_WEB; null or an unknown id yields null.
     */
    public static PayChannelType getById(Integer id) {
        if (id != null) {
            for (PayChannelType tmp : values()) {
                if (tmp.id.intValue() == id.intValue()) {
                    return tmp;
                }

            }
            return null;
        } else {
            return null;
        }
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Only ids strictly between 30 and 40 qualify: 31, 37, 38 and 39 fill slots 0 to 3, and 30 is
     * left out. Slots 4 to 9 stay null, so callers must skip nulls.
     */
    public static PayChannelType[] getTWPayChannel() {
    	PayChannelType[] arr = new PayChannelType[10];
    	int i = 0;
    	for (PayChannelType tmp : values()) {
    		if (tmp.getId() > 30 && tmp.getId() < 40) {
    			arr[i] = tmp;
    			i ++;
    		}
    	}
    	return arr;
    }
    
    public static void main(String[] args) {
		// Prints from the last underscore on and keeps the underscore: TW_CHTOTP gives _CHTOTP.
		System.out.println(TW_CHTOTP.toString().substring(TW_CHTOTP.toString().lastIndexOf("_")));
	}
}
