/*
 * Holds one user's record for a TOT_DAY: the keys CI_NO, USR_NO, AC_TYP, CAP_TYP, TX_TYP and
 * BUS_CNL, four DLY_ amount and count fields, and TM_SMP. Every field is a String with a plain
 * getter and setter, so there is no arithmetic, defaulting or validation here.
 */
package com.brinofen.rrc.entity;

/**
 * 用户当日收付款汇总表
 *
 */
public class HiRRCUrDy {
	
	/**
	 * CI_NO is the only field without a comment. Unlike the other setters, its setter parameter
	 * uses the field's own name.
	 */
	private String CI_NO;
	//用户编号   
	private String USR_NO;   
	//账户类型       
	private String AC_TYP;
	//交易限制类型     
	private String CAP_TYP;
	//交易类型        
	private String TX_TYP;
	//设备/渠道       
	private String BUS_CNL;
	//当天         
	private String TOT_DAY;
	//日付款金额     
	private String DLY_PAY_AMT;
	//日付款笔数     
	private String DLY_PAY_VOL;
	//日收款金额     
	private String DLY_STL_AMT;
	//日收款笔数     
	private String DLY_STL_VOL;
	//时间戳         
	private String TM_SMP;
	
	
	public String getCI_NO() {
		return CI_NO;
	}
	/**
	 * The parameter shadows the field, so the this. qualifier is what makes the assignment reach
	 * the field.
	 */
	public void setCI_NO(String CI_NO) {
		this.CI_NO = CI_NO;
	}
	public String getUSR_NO() {
		return USR_NO;
	}
	public void setUSR_NO(String usr_no) {
		this.USR_NO = usr_no;
	}
	public String getAC_TYP() {
		return AC_TYP;
	}
	public void setAC_TYP(String ac_typ) {
		this.AC_TYP = ac_typ;
	}
	public String getCAP_TYP() {
		return CAP_TYP;
	}
	public void setCAP_TYP(String cap_typ) {
		this.CAP_TYP = cap_typ;
	}
	public String getTX_TYP() {
		return TX_TYP;
	}
	public void setTX_TYP(String tx_typ) {
		this.TX_TYP = tx_typ;
	}
	public String getBUS_CNL() {
		return BUS_CNL;
	}
	public void setBUS_CNL(String bus_cnl) {
		this.BUS_CNL = bus_cnl;
	}
	public String getTOT_DAY() {
		return TOT_DAY;
	}
	public void setTOT_DAY(String tot_day) {
		this.TOT_DAY = tot_day;
	}
	public String getDLY_PAY_AMT() {
		return DLY_PAY_AMT;
	}
	/**
	 * Amounts and counts are stored exactly as given, so a caller adding to them must parse and
	 * format the text itself.
	 */
	public void setDLY_PAY_AMT(String dly_pay_amt) {
		this.DLY_PAY_AMT = dly_pay_amt;
	}
	public String getDLY_PAY_VOL() {
		return DLY_PAY_VOL;
	}
	public void setDLY_PAY_VOL(String dly_pay_vol) {
		this.DLY_PAY_VOL = dly_pay_vol;
	}
	public String getDLY_STL_AMT() {
		return DLY_STL_AMT;
	}
	public void setDLY_STL_AMT(String dly_stl_amt) {
		this.DLY_STL_AMT = dly_stl_amt;
	}
	public String getDLY_STL_VOL() {
		return DLY_STL_VOL;
	}
	public void setDLY_STL_VOL(String dly_stl_vol) {
		this.DLY_STL_VOL = dly_stl_vol;
	}
	public String getTM_SMP() {
		return TM_SMP;
	}
	public void setTM_SMP(String tm_smp) {
		this.TM_SMP = tm_smp;
	}      
	
	
	
}
