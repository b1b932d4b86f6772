/*
 * Enum of currency codes, each carrying a numeric id and a display name; the fifteen marked as
 * common have Chinese names and the rest have English ones. getById turns an id back into a
 * constant by scanning all values. The ids increase along the declaration order but have gaps, so
 * they must not be used as array indexes or taken from ordinal(). Because id and name have public
 * setters on shared enum singletons, a change is seen by every caller and alters what getById
 * finds.
 */
package cn.calbefen.common.type;

/**
 * 货币代码表
 */
public enum MoneyType {
	//常用
	CNY(1, "人民币"),
	USD(2,"美元"),
	EUR(3, "欧元"),
	JPY(4, "日元"),
	CAD(5, "加拿大元"),
	AUD(6, "澳大利亚元"),
	HKD(7, "港币"),
	GBP(8, "英镑"),
	TWD(9, "台币"),
	MYR(10, "马来西亚令吉"),
	IDR(11, "卢比"),
	SGD(12, "新加坡元"),
	PHP(13, "菲律宾比索"),
	THB(14, "泰铢"),
	VND(15, "越南盾"),
	//其他
	AED(16, "United Arab Emirates Dirham"),
	AFN(17, "Afghan Afghani"),
	ALL(18, "Albanian Lek"),
	AMD(19, "Armenian Dram"),
	ANG(20, "Netherlands Antillean Guilder"),
	AOA(21, "Angolan Kwanza"),
	ARS(22, "Argentine Peso"),
	AWG(23, "Aruban Florin"),
	AZN(24, "Azerbaijani Manat"),
	BAM(25, "Bosnia-Herzegovina Convertible Mark"),
	BBD(26, "Barbadian Dollar"),
	BDT(27, "Bangladeshi Taka"),
	BGN(28, "Bulgarian Lev"),
	BHD(29, "Bahraini Dinar"),
	BIF(30, "Burundian Franc"),
	BMD(31, "Bermudan Dollar"),
	BND(32, "Brunei Dollar"),
	BOB(33, "Bolivian Boliviano"),
	BRL(34, "Brazilian Real"),
	BSD(35, "Bahamian Dollar"),
	BTC(36, "Bitcoin"),
	BTN(37, "Bhutanese Ngultrum"),
	BWP(38, "Botswanan Pula"),
	BYR(39, "Belarusian Ruble"),
	BZD(40, "Belize Dollar"),
	/**
	 * No constant has id 41, so getById(41) returns null.
	 */
	CDF(42, "Congolese Franc"),
	CHF(43, "Swiss Franc"),
	CLF(44, "Chilean Unit of Account (UF)"),
	CLP(45, "Chilean Peso"),
	COP(47, "Colombian Peso"),
	CRC(48, "Costa Rican Colón"),
	CUC(49, "Cuban Convertible Peso"),
	CUP(50, "Cuban Peso"),
	CVE(51, "Cape Verdean Escudo"),
	CZK(52, "Czech Republic Koruna"),
	DJF(53, "Djiboutian Franc"),
	DKK(54, "Danish Krone"),
	DOP(55, "Dominican Peso"),
	DZD(56, "Algerian Dinar"),
	EEK(57, "Estonian Kroon"),
	EGP(58, "Egyptian Pound"),
	ERN(59, "Eritrean Nakfa"),
	ETB(60, "Ethiopian Birr"),
	FJD(62, "Fijian Dollar"),
	FKP(63, "Falkland Islands Pound"),
	GEL(65, "Georgian Lari"),
	GGP(66, "Guernsey Pound"),
	GHS(67, "Ghanaian Cedi"),
	GIP(68, "Gibraltar Pound"),
	GMD(69, "Gambian Dalasi"),
	GNF(70, "Guinean Franc"),
	GTQ(71, "Guatemalan Quetzal"),
	GYD(72, "Guyanaese Dollar"),
	HNL(74, "Honduran Lempira"),
	HRK(75, "Croatian Kuna"),
	HTG(76, "Haitian Gourde"),
	HUF(77, "Hungarian Forint"),
	ILS(79, "Israeli New Sheqel"),
	IMP(80, "Manx pound"),
	INR(81, "Indian Rupee"),
	IQD(82, "Iraqi Dinar"),
	IRR(83, "Iranian Rial"),
	ISK(84, "Icelandic Króna"),
	JEP(85, "Jersey Pound"),
	JMD(86, "Jamaican Dollar"),
	JOD(87, "Jordanian Dinar"),
	KES(89, "Kenyan Shilling"),
	KGS(90, "Kyrgystani Som"),
	KHR(91, "Cambodian Riel"),
	KMF(92, "Comorian Franc"),
	KPW(93, "North Korean Won"),
	KRW(94, "South Korean Won"),
	KWD(95, "Kuwaiti Dinar"),
	KYD(96, "Cayman Islands Dollar"),
	KZT(97, "Kazakhstani Tenge"),
	LAK(98, "Laotian Kip"),
	LBP(99, "Lebanese Pound"),
	LKR(100, "Sri Lankan Rupee"),
	LRD(101, "Liberian Dollar"),
	LSL(102, "Lesotho Loti"),
	LTL(103, "Lithuanian Litas"),
	LVL(104, "Latvian Lats"),
	LYD(105, "Libyan Dinar"),
	MAD(106, "Moroccan Dirham"),
	MDL(107, "Moldovan Leu"),
	MGA(108, "Malagasy Ariary"),
	MKD(109, "Macedonian Denar"),
	MMK(110, "Myanma Kyat"),
	MNT(111, "Mongolian Tugrik"),
	MOP(112, "Macanese Pataca"),
	MRO(113, "Mauritanian Ouguiya"),
	MTL(114, "Maltese Lira"),
	MUR(115, "Mauritian Rupee"),
	MVR(116, "Maldivian Rufiyaa"),
	MWK(117, "Malawian Kwacha"),
	MXN(118, "Mexican Peso"),
	MZN(120, "Mozambican Metical"),
	NAD(121, "Namibian Dollar"),
	NGN(122, "Nigerian Naira"),
	NIO(123, "Nicaraguan Córdoba"),
	NOK(124, "Norwegian Krone"),
	NPR(125, "Nepalese Rupee"),
	NZD(126, "New Zealand Dollar"),
	OMR(127, "Omani Rial"),
	PAB(128, "Panamanian Balboa"),
	PEN(129, "Peruvian Nuevo Sol"),
	PGK(130, "Papua New Guinean Kina"),
	PKR(132, "Pakistani Rupee"),
	PLN(133, "Polish Zloty"),
	PYG(134, "Paraguayan Guarani"),
	QAR(135, "Qatari Rial"),
	RON(136, "Romanian Leu"),
	RSD(137, "Serbian Dinar"),
	RUB(138, "Russian Ruble"),
	RWF(139, "Rwandan Franc"),
	SAR(140, "Saudi Riyal"),
	SBD(141, "Solomon Islands Dollar"),
	SCR(142, "Seychellois Rupee"),
	SDG(143, "Sudanese Pound"),
	SEK(144, "Swedish Krona"),
	SHP(146, "Saint Helena Pound"),
	SLL(147, "Sierra Leonean Leone"),
	SOS(148, "Somali Shilling"),
	SRD(149, "Surinamese Dollar"),
	STD(150, "São Tomé and Príncipe Dobra"),
	SVC(151, "Salvadoran Colón"),
	SYP(152, "Syrian Pound"),
	SZL(153, "Swazi Lilangeni"),
	TJS(155, "Tajikistani Somoni"),
	TMT(156, "Turkmenistani Manat"),
	TND(157, "Tunisian Dinar"),
	TOP(158, "Tongan Paʻanga"),
	TRY(159, "Turkish Lira"),
	TTD(160, "Trinidad and Tobago Dollar"),
	TZS(162, "Tanzanian Shilling"),
	UAH(163, "Ukrainian Hryvnia"),
	UGX(164, "Ugandan Shilling"),
	UYU(166, "Uruguayan Peso"),
	UZS(167, "Uzbekistan Som"),
	VEF(168, "Venezuelan Bolívar Fuerte"),
	VUV(170, "Vanuatu Vatu"),
	WST(171, "Samoan Tala"),
	XAF(172, "CFA Franc BEAC"),
	XAG(173, "Silver (troy ounce)"),
	XAU(174, "Gold (troy ounce)"),
	XCD(175, "East Caribbean Dollar"),
	XDR(176, "Special Drawing Rights"),
	XOF(177, "CFA Franc BCEAO"),
	XPF(178, "CFP Franc"),
	YER(179, "Yemeni Rial"),
	ZAR(180, "South African Rand"),
	ZMK(181, "Zambian Kwacha (pre-2013)"),
	ZMW(182, "Zambian Kwacha"),
	ZWL(183, "Zimbabwean Dollar ");
	
	/**
	 * The id is boxed, but getById compares it by int value, so two equal ids never fail to match
	 * because of Integer identity.
	 */
	private Integer id;
	
	private String name;
	
	/**
	 * Runs once per constant when the enum class loads; the values stay as given here until a
	 * setter changes them.
	 */
	MoneyType(Integer id, String name){
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Linear scan over values(), so its cost grows with the number of constants; if setId gives
	 * two constants the same id, the one declared first is returned.
	 */
	public static MoneyType getById(Integer theId){
		if(theId != null){
			for(MoneyType tmp:MoneyType.values()){
				// Example: getById(7) unboxes to 7 and matches HKD, the seventh constant.
				if(tmp.id == theId.intValue()){
					return tmp;
				}
			}
		}
		// Reached for a null argument or for an id with no match, such as 41 or 184.
		return null;
	}

	
	
	/**
	 * @return id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		// Changes the shared constant for the whole process, and getById then finds it only under
		// the new id.
		this.id = id;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// This change is also process-wide, so every later getName on this constant sees the new
		// text.
		this.name = name;
	}
	
}
