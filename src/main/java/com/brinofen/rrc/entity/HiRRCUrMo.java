/*
 * Has the same shape as HiRRCUrDy: the same key fields and TM_SMP, with TOT_MONTH replacing
 * TOT_DAY and MLY_ amount and count fields replacing the DLY_ ones. All are strings with plain
 * accessors and no logic.
 */
package com.brinofen.rrc.entity;

public class HiRRCUrMo {
   
	/**
	 * TOT_MONTH is declared before BUS_CNL here but after it in HiRRCUrDy. The accessors go by
	 * name, so this order has no effect on them.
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
	//当月 
	private String TOT_MONTH;
	//设备/渠道       
	private String BUS_CNL;
	//月付款金额     
	private String MLY_PAY_AMT;
	//月付款笔数     
	private String MLY_PAY_VOL;
	//月收款金额     
	private String MLY_STL_AMT;
	//月收款笔数     
	private String MLY_STL_VOL;
	//时间戳         
	private String TM_SMP;
	
	
	public String getCI_NO() {
		return CI_NO;
	}
	/**
	 * The parameter shares the field's name, so this. is required for the field to be set.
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
	public String getTOT_MONTH() {
		return TOT_MONTH;
	}
	public void setTOT_MONTH(String tot_month) {
		this.TOT_MONTH = tot_month;
	}
	public String getBUS_CNL() {
		return BUS_CNL;
	}
	public void setBUS_CNL(String bus_cnl) {
		this.BUS_CNL = bus_cnl;
	}
	public String getMLY_PAY_AMT() {
		return MLY_PAY_AMT;
	}
	/**
	 * Values pass through unchanged, including null and empty strings, and no numeric parsing
	 * happens here.
	 */
	public void setMLY_PAY_AMT(String mly_pay_amt) {
		this.MLY_PAY_AMT = mly_pay_amt;
	}
	public String getMLY_PAY_VOL() {
		return MLY_PAY_VOL;
	}
	public void setMLY_PAY_VOL(String mly_pay_vol) {
		this.MLY_PAY_VOL = mly_pay_vol;
	}
	public String getMLY_STL_AMT() {
		return MLY_STL_AMT;
	}
	public void setMLY_STL_AMT(String mly_stl_amt) {
		this.MLY_STL_AMT = mly_stl_amt;
	}
	public String getMLY_STL_VOL() {
		return MLY_STL_VOL;
	}
	public void setMLY_STL_VOL(String mly_stl_vol) {
		this.MLY_STL_VOL = mly_stl_vol;
	}
	public String getTM_SMP() {
		return TM_SMP;
	}
	public void setTM_SMP(String tm_smp) {
		this.TM_SMP = tm_smp;
	}      
	
}
