package com.brinofen.rrc;

/**
 * 风险控制相关常量
 * @preserve all
 */
public class HiRRCConstants {
	
	/** 用户编号字段名 */
	public static String USR_NO = "USR_NO";
	
	/** IP字段名 */
	public static String IP = "IP";
	
	/** 规则ID字段名 */
	public static String RUL_ID = "RUL_ID";
	
	/** 风险控制级别字段名 */
	public static String RISK_LVL = "RISK_LVL";
	
	/** 交易信任级别字段名 */
	public static String PAY_TRUST_LVL = "PAY_TRUST_LVL";
	
	/** 提现规则编号 */
	public static String WITHDRAW_LMT = "1";
	
	/** 转账规则编号 */
	public static String TRANSFER_LMT = "2";
	
	/** 认证级别1 */
	public static String AMT1 = "1";
	
	/** 认证级别2 */
	public static String AMT2 = "2";
	
	/** 认证级别3 */
	public static String AMT3 = "3";
	
	/** 认证级别4 */
	public static String AMT4 = "4";
	
	/** 认证级别5 */
	public static String AMT5 = "5";
	
	/** 认证级别6 */
	public static String AMT6 = "6";
	
	/** 认证级别7 */
	public static String AMT7 = "7";
	
	/** 认证级别8 */
	public static String AMT8 = "8";
	
	/** 认证级别9 */
	public static String AMT9 = "9";
	
	/** 认证级别10 */
	public static String AMT10 = "10";
	
	/** 现金提现类型 */
	public static String WITH_DRAW_CASH = "01";
	
	/** 提现最大次数字段名 */
	public static String WITHDW_MAX_CNT = "WITHDW_MAX_CNT";
	
	/** 提现最大限额字段名*/
	public static String WDC_PAY_LMT_AMT = "WDC_PAY_LMT_AMT";
	
	/** 消费预警*/
	public static String RSV_FLG_N = "N";
	
	/** 消费冻结*/
	public static String RSV_FLG_C = "C";
	
	/** 加入黑名单*/
	public static String IN_BLACK_OPER = "9";
	 
	/** 交易账户*/
	public static String PAY_CHECK_ONLY = "0";
	
	/** 清算账户*/
	public static String STL_CHECK_ONLY = "1";
	
	/** 交易账户和清算账户*/
	public static String BOTH_CHECK = "2";
	
	/** 用户总合计*/
	public static String IS_CI = "0";
	
	/** 用户*/
	public static String IS_USER = "1";
	
	/** 规则定义-所有账户类型*/
	public static String ALL_CAP_TYP = "*";
	
	/** 规则定义-所有交易渠道*/
	public static String ALL_BUS_CNL = "*";
	
	/** 个人*/
	public static String PERSON = "100";
	
	/** 商户*/
	public static String MERCH = "800";

}
