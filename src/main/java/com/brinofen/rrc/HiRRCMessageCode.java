package com.brinofen.rrc;

/**
 * 风险控制相关错误码
 * @preserve all
 */

public class HiRRCMessageCode {
	
	//标准处理成功
	/** @msg 成功 */
	public static String SUCC = "RRC00000";
	/** @msg 非法的IP,IP不存在. */
	public static String IP_NOT_EXIST = "RRC00001";
	/** @msg 输入的IP为NULL或者空串. */
	public static String INPUT_IP_ISNULL = "RRC00002";
	/** @msg IP检查失败 */
	public static String IP_CHK_ERR = "RRC00003";
	/** @msg 查询IP风险级别失败 */
	public static String CREDIT_RATING_ERROR = "RRC00004";
	/** @msg 查询IP所对应的规则ID为空 */
	public static String RUL_ID_ISNULL = "RRC00005";
	/** @msg 调用通用组件接口失败. */ 
	public static String INVOKE_CPN_ERR = "RRC00006";	
	/** @msg 交易信息与交易控制信息中的交易类型字段匹配失败. */
	public static String TX_TYP_ERR = "RRC00007";
	/** @msg 风险检查信息为空. */
	public static String RISK_CHK_INFO_ISNULL = "RRC00008";
	/** @msg 交易流水号不能为空  */
	public static String TX_JRN_ISNULL = "RRC00009";
	/** @msg 规则启用标志为空. */
	public static String RUL_FLG_ISNULL = "RRC00010";
	/** @msg 风险操作不能为空 */
	public static String RSK_OPER_ISNULL = "RRC00011";
	/** @msg 通用错误 */
	public static String CHK_CPN_NOFND = "RRC00012";
	/** @msg 实时交易信息为NULL */
	public static String RTM_INPUT_ISNULL = "RRC00013";	
	/** @msg 业务渠道为空 */
	public static String BUS_CNL_ISNULL = "RRC00014";
	/** @msg 风险检查规则无效 */
	public static String CHK_RUL_ISNULL = "RRC00015";
	/** @msg 实名标志字段为空 */
	public static String REAL_NM_FLG_ISNULL = "RRC00016";	
	/** @msg 工作时间为空. */
	public static String WORK_TIME_ISNULL = "RRC00021";
	/** @msg 输入的工作时间为空. */
	public static String INPUT_WRKTM_ISNULL = "RRC00022";
	/** @msg 当前时间不在工作时间内. */
	public static String WKTM_OUT_BOUND = "RRC00023";
	
	//交易风险检查检查00030-00049	
		/** @msg 交易账户用户编号为空. */
		public static String PAY_USRNO_ISNULL = "RRC00031";	
		/** @msg 清算账户用户编号为空. */
		public static String STL_USRNO_ISNULL = "RRC00032";	
		/** @msg 交易账户信任级别为空. */
		public static String PAY_CRD_LVL_ISNULL = "RRC00033";
		/** @msg 交易账户信任级别较低. */
		public static String PAY_CRD_LVL_LOW = "RRC00034";
		/** @msg 清算账户信任级别为空. */
		public static String STL_CRD_LVL_ISNULL = "RRC00035";
		/** @msg 清算账户信任级别较低. */
		public static String STL_CRD_LVL_LOW = "RRC00036";
		/** @msg 交易账户用户编号与交易账号同时输入. */
		public static String PAY_USRNO_ACNO_BOTHINPUT = "RRC00037";
		/** @msg 清算账户用户编号与交易账号同时输入. */
		public static String STL_USRNO_ACNO_BOTHINPUT = "RRC00038";	
		/** @msg 交易账户用户编号、交易账号与清算账户用户编号、交易账号同时输入或为空. 	 */
		public static String PAY_STL_BOTH_NULL = "RRC00039";
		/** @msg 支付交易类型为空.	 */
		public static String PAY_TYP_ISNULL = "RRC00040";
		/** @msg 用户类型为空.	 */
		public static String USR_TYP_ISNULL = "RRC00041";
		/** @msg 商户类型不匹配.	 */
		public static String TYP_ISNNOT_MATCH = "RRC00042";
		/** @msg 商户类别为空.	 */
		public static String MERC_TRD_ISNULL = "RRC00043";
		
			
		/** @msg 商户类型为空.	 */
		public static String MERC_TYP_ISNULL = "RRC00044";

		/** @msg 商户类别不匹配.	 */
		public static String MERC_TRD_NOT_MATCH = "RRC00045";
					
	//交易发生审核, 各种限额风险检查检查00050-00099
		/** @msg 交易金额为空. */
		public static String INPUT_AMT_ISNULL = "RRC00050";
		/** @msg 交易账户类型为空. */
		public static String INPUT_CAPTYP_iSNULL = "RRC00051";
		
		/** @msg 超出单笔金额上限. */
		public static String PAY_AMT_OUT_HIGH = "RRC00059";
		/** @msg 超出单笔金额下限. */
		public static String PAY_AMT_OUT_LOW = "RRC00060";
		
		/** @msg 超出发生限额 */
		public static String PAY_AMT_OUT_LMT = "RRC00061";
		/** @msg 交易发生金额规则无效 */
		public static String PAY_LMT_RUL_ISNULL = "RRC00062";
				
		/** @msg 交易账户/清算账户用户编号为空 */
		public static String USR_NO_ISNULL = "RRC00063";
		/** @msg 超出日累计付款金额限额 */
		public static String DLY_AMT_OUT_LMT = "RRC00064";
		/** @msg 超出日累计付款量限额 */
		public static String DLY_AMT_TOT_OUTLMT = "RRC00065";
		/** @msg 超出日累计付款金额限额 */
		public static String DLY_PAY_VOL_OUTLMT = "RRC00066";
		/** @msg 超出月累计付款金额限额 */
		public static String MLY_PAY_AMT_OUTLMT = "RRC00067";
		/** @msg 超出月累计付款量限额 */
		public static String MLY_PAMT_TOT_OUTLMT = "RRC00068";
		/** @msg 超出月累计付款量限额 */
		public static String MLY_PAMT_VOL_OUTLMT = "RRC00069";
		/** @msg 超出日累计平均付款金额限额 */
		public static String DLY_AVE_PAMT_OUTLMT = "RRC00070";
		/** @msg 超出日累计平均付款量限额 */
		public static String DLY_AVE_PVOL_OUTLMT = "RRC00071";
		/** @msg 超出月累计平均付款金额限额 */
		public static String MLY_AVE_PAMT_OUTLMT = "RRC00072";
		/** @msg 超出月累计平均付款量限额 */
		public static String MLY_AVE_PVOL_OUTLMT = "RRC00073";
		/** @msg 超出日累计平均收款金额限额 */
		public static String DLY_AVE_SAMT_OUTLMT = "RRC00074";
		/** @msg 超出日累计平均收款量限额 */
		public static String DLY_AVE_SVOL_OUTLMT = "RRC00075";
		/** @msg 超出月累计平均收款金额限额 */
		public static String MLY_AVE_SAMT_OUTLMT = "RRC00076";
		/** @msg 超出月累计平均收款量限额 */
		public static String MLY_AVE_SVOL_OUTLMT = "RRC00077";
		/** @msg 规则类型设置错误 */
		public static String RULE_PARAM_ERR = "RRC00078";

		/** @msg 超出发生限额 */
		public static String STL_AMT_OUT_LMT = "RRC00080";
		/** @msg 交易发生金额规则无效 */
		public static String STL_LMT_RUL_ISNULL = "RRC00081";
		/** @msg 超出日累计收款金额限额 */
		public static String DLY_STL_AMT_OUTLMT = "RRC00082";
		/** @msg 超出日累计收款量限额 */
		public static String DLY_STL_VOL_OUTLMT = "RRC00083";
		/** @msg 超出月累计收款金额限额 */
		public static String MLY_STL_AMT_OUTLMT = "RRC00084";
		/** @msg 超出月累计收款量限额 */
		public static String MLY_STL_VOL_OUTLMT = "RRC00085";
		/** @msg 超出单笔金额下限 */
		public static String STL_AMT_OUT_LOW = "RRC00086";
		/** @msg 超出单笔金额上限 */
		public static String STL_AMT_OUT_HIGH = "RRC00087";

		/** @msg 累计连续付款次数为空. */
		public static String CONT_PAY_VOL_ISNULL = "RRC00090";
		/** @msg 连续付款次数超出限额 */
		public static String CONT_PAY_VOL_OUTLMT = "RRC00091";
		/** @msg 累计合计日收付款量为空. */
		public static String BOTH_TOT_DVOL_ISNULL = "RRC00100";
		/** @msg 合计日收付款量超出限额 */
		public static String BOTH_TOT_DVOL_OUTLMT = "RRC00101";
		/** @msg 累计合计日收付款金额为空. */
		public static String BOTH_TOT_DAMT_ISNULL = "RRC00102";
		/** @msg 合计日收付款金额超出限额 */
		public static String BOTH_TOT_DAMT_OUTLMT = "RRC00103";
		/** @msg 累计合计月收付款量为空. */
		public static String BOTH_TOT_MVOL_ISNULL = "RRC00104";
		/** @msg 合计月收付款量超出限额 */
		public static String BOTH_TOT_MVOL_OUTLMT = "RRC00105";
		/** @msg 累计合计月收付款金额为空. */
		public static String BOTH_TOT_MAMT_ISNULL = "RRC00106";
		/** @msg 合计月收付款金额超出限额 */
		public static String BOTH_TOT_MAMT_OUTLMT = "RRC00107";	

		/** @msg 交易发生金额动态规则为NULL或者空串. */
		public static String DYN_INPUT_ISNULL = "RRC00109";	
		/** @msg 交易发生金额动态规则TOT与detail的有效标志不一致. */
		public static String DYNAMT_TOT_DETAIL_NOTMATCH = "RRC00110";	
		/** @msg 用户不在黑名单中. */
		public static String USR_NOT_INBLACK = "RRC00119";	
		/** @msg 用户已在黑名单中. */
		public static String USR_ALREADY_INBLACK = "RRC00120";	
		/** @msg 交易流水号为空. */
		public static String TX_JRNNO_ISNULL = "RRC00121";	
		/** @msg 灰名单风险操作编码为空. */
		public static String GRAY_OPER_ISNULL = "RRC00122";
		/** @msg 用户在白名单中. */
		public static String USR_IS_INWHITE = "RRC00123";
		/** @msg 用户不在白名单中. */
		public static String USR_ISNOT_INWHITE = "RRC00124";
		/** @msg 查询黑名单ID出错. */
		public static String GET_BLACKID_ERR = "RRC00125";
		/** @msg 加入黑名单出错. */
		public static String ADD_BLACKLST_ERR="RRC00126";		
		/** @msg 加入灰名单出错. */
		public static String ADD_GRAYLST_ERR="RRC00127";
		/** @msg 原因为空. */
		public static String GRAY_RSN_ISNULL = "RRC00128";
		/** @msg 流水号为空. */
		public static String TX_SEQ_ISNULL = "RRC00129";
		/** @msg 评估输入为空. */
		public static String EVALRET_INPUT_ISNULL = "RRC00130";
		/** @msg 插入评估表出错. */
		public static String INSERT_EVALRET_ERR = "RRC00131";
		/** @msg 输入的统计评估日期为NULL. */
		public static String STAT_INPUT_ISNULL = "RRC00132";
		/** @msg 获取序列号失败. */
		public static String GET_DYN_SEQ_FAIL = "RRC00133";
		/** @msg 输入的日期为NULL. */
		public static String CANCEL_DYN_LMT_ISNULL = "RRC00134";
		/** @msg 插入动态限额表失败. */
		public static String DYN_LMT_ADD_FAIL = "RRC00135";
		/** @msg 插入动态限额详细表失败. */
		public static String DYN_DTL_ADD_FAIL = "RRC00136";
		/** @msg 更新动态限额表失败. */
		public static String DYN_LMT_UPD_FAIL = "RRC00137";
		/** @msg 插入用户日交易量表失败. */
		public static String USR_DAY_ADD_FAIL = "RRC00138";
		/** @msg 更新用户日交易量表失败. */
		public static String USR_DAY_UPD_FAIL = "RRC00139";
		/** @msg 插入用户月交易量表失败. */
		public static String USR_MON_ADD_FAIL = "RRC00140";
		/** @msg 更新用户月交易量表失败. */
		public static String USR_MON_UPD_FAIL = "RRC00141";
		/** @msg 插入余额日交易量表失败. */
		public static String BOTH_DAY_ADD_FAIL = "RRC00142";
		/** @msg 更新余额日交易量表失败. */
		public static String BOTH_DAY_UPD_FAIL = "RRC00143";
		/** @msg 插入用户月交易量表失败. */
		public static String BOTH_MON_ADD_FAIL = "RRC00144";
		/** @msg 更新用户月交易量表失败. */
		public static String BOTH_MON_UPD_FAIL = "RRC00145";
		/** @msg 插入连续付款次数表失败. */
		public static String CONT_PAY_ADD_FAIL = "RRC00146";
		/** @msg 更新连续付款次数表失败. */
		public static String CONT_PAY_UPD_FAIL = "RRC00147";
		/** @msg 合计付款量与明细金额不一致. */
		public static String TOT_FLG_ERR = "RRC00148";
		/** @msg 余额低于最低限额. */
		public static String BAL_LMT_ISNULL = "RRC00149";
		/** @msg 风险控制类型为空. */
		public static String RRC_TYP_ISNULL = "RRC00150";		
		/** @msg 转账额度不足. */
		public static String APPROVE_LMT_ISNULL = "RRC00151";
		/** @msg 单笔超出转账额度. */
		public static String APPROVE_MAXAMT_OUT_LMT = "RRC00152";
		/** @msg 日累计转账金额超出转账额度. */
		public static String APPROVE_DLYAMT_OUT_LMT = "RRC00153";
		/** @msg 日累计转账笔数超出转账额度. */
		public static String APPROVE_DLYVOL_OUT_LMT = "RRC00154";
		/** @msg 月累计转账金额超出转账额度. */
		public static String APPROVE_MLYAMT_OUT_LMT = "RRC00155";
		/** @msg 月累计转账笔数超出转账额度. */
		public static String APPROVE_MLYVOL_OUT_LMT = "RRC00156";	
		/** @msg 交易代码为空. */
		public static String TX_CD_ISNULL = "RRC00157";	
		/** @msg 小类代码为空. */
		public static String RRC_SUB_CD_ISNULL = "RRC00158";
		/** @msg 操作员为空. */
		public static String OPER_IS_NULL = "RRC00159";
		/** @msg 交易日期为空. */
		public static String TX_DT_ISNULL = "RRC00160";
		/** @msg 收款账户类型为空. */
		public static String STL_AC_TYP_ISNULL = "RRC00161";
		/** @msg 付款账户类型为空. */
		public static String PAY_AC_TYP_ISNULL = "RRC00162";
		/** @msg 付款账户实名标志为空. */
		public static String PAY_REALNM_FLG_ISNULL = "RRC00163";
		/** @msg 收款账户实名标志为空. */
		public static String STL_REALNM_FLG_ISNULL = "RRC00164";
		/** @msg 金额标志为空. */
		public static String AMT_FLG_ISNULL = "RRC00165";
		/** @msg 默认转账限额为空. */
		public static String DFT_LMT_ISNULL = "RRC00166";
		/** @msg 个人证件类别为空. */
		public static String PSNCRP_FLG_ISNULL = "RRC00167";
		/** @msg 个人证件号码为空. */
		public static String PSNCRP_NO_ISNULL = "RRC00168";
		/** @msg 用户名称为空. */
		public static String USER_NAME_ISNULL = "RRC00169";
		/** @msg 平台标志为空. */
		public static String RSV_FLG_ISNULL = "RRC00170";
		/** @msg 交易最大转账限额为空. */
		public static String PAY_LMT_ISNULL = "RRC00171";
		/** @msg 超出密码检查限额. */
		public static String PSWD_AMT_OUT_LMT = "RRC00172";
		/** @msg 超出余额上限. */
		public static String BAL_OUT_MAX_LMT = "RRC00173";
		/** @msg 超出余额下限. */
		public static String BAL_OUT_MIN_LMT = "RRC00174";
		/** @msg 付款用户在黑名单中. */
		public static String PAYUSR_ALREADY_INBLACK = "RRC00175";
		/** @msg 收款用户在黑名单中. */
		public static String STLUSR_ALREADY_INBLACK = "RRC00176";
		/** @msg 用户真实姓名限额等级为空. */
		public static String LMT_LVL_ISNULL = "RRC00177";
		/** @msg 付款方客户号为空. */
		public static String PAY_CINO_ISNULL = "RRC00178";
		/** @msg 收款方客户号为空. */
		public static String STL_CINO_ISNULL = "RRC00179";
		/** @msg 获取账户余额错误. */	
		public static String GET_AC_BAL_FAIL = "RRC00180";	
		/** @msg 获取收费金额错误.. */
		public static String GET_CHARGE_AMT_FAIL = "RRC00181";
		/** @msg 账户分类为空. */
		public static String AC_TYP_ISNULL = "RRC00182";
		/** @msg 账户类型为空. */
		public static String CAP_TYP_ISNULL = "RRC00183";
		/** @msg 登记风险控制流水为空. */
		public static String INSERT_RRCTUNLM_ERROR = "RRC00184";
}
