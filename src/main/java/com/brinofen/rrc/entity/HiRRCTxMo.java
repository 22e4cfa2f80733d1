/*
 * Has the same shape as HiRRCTxDy: payer, receiver and TX_TYP keys, with TOT_MONTH, MLY_TOT_AMT
 * and MLY_TOT_VOL in place of its day fields. All are strings with direct accessors.
 */
package com.brinofen.rrc.entity;

/**
 * 用户当月收付款汇总表
 *
 */
public class HiRRCTxMo {
	//付款用户编号
	private String PAY_USR_NO;
	//收款用户编号
	private String STL_USR_NO;
	//交易类型
	private String TX_TYP;
	/**
	 * The totals are text, so summing or comparing them needs parsing. A null that is set is
	 * returned as null.
	 */
	private String TOT_MONTH;
	private String MLY_TOT_AMT;
	private String MLY_TOT_VOL;
	
	
	public String getPAY_USR_NO() {
		return PAY_USR_NO;
	}
	public void setPAY_USR_NO(String pay_usr_no) {
		this.PAY_USR_NO = pay_usr_no;
	}
	public String getSTL_USR_NO() {
		return STL_USR_NO;
	}
	public void setSTL_USR_NO(String stl_usr_no) {
		this.STL_USR_NO = stl_usr_no;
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
	public String getMLY_TOT_AMT() {
		return MLY_TOT_AMT;
	}
	public void setMLY_TOT_AMT(String mly_tot_amt) {
		this.MLY_TOT_AMT = mly_tot_amt;
	}
	public String getMLY_TOT_VOL() {
		return MLY_TOT_VOL;
	}
	public void setMLY_TOT_VOL(String mly_tot_vol) {
		this.MLY_TOT_VOL = mly_tot_vol;
	}
	
	
}
