/*
 * Holds, for a paying user, a receiving user and a TX_TYP, the values TOT_DAY, DLY_TOT_AMT and
 * DLY_TOT_VOL. All are plain strings with getters and setters and no logic.
 */
package com.brinofen.rrc.entity;

public class HiRRCTxDy {

	//付款用户编号
	private String PAY_USR_NO;
	//收款用户编号
	private String STL_USR_NO;
	//交易类型
	private String TX_TYP;
	/**
	 * No format is imposed on these values, so whatever string is stored, including null, is
	 * returned unchanged.
	 */
	private String TOT_DAY;
	private String DLY_TOT_AMT;
	private String DLY_TOT_VOL;
	
	
	public String getPAY_USR_NO() {
		return PAY_USR_NO;
	}
	public void setPAY_USR_NO(String pay_usr_no) {
		this.PAY_USR_NO = pay_usr_no;
	}
	public String getTOT_DAY() {
		return TOT_DAY;
	}
	public void setTOT_DAY(String tot_day) {
		this.TOT_DAY = tot_day;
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
	public String getDLY_TOT_AMT() {
		return DLY_TOT_AMT;
	}
	public void setDLY_TOT_AMT(String dly_tot_amt) {
		this.DLY_TOT_AMT = dly_tot_amt;
	}
	public String getDLY_TOT_VOL() {
		return DLY_TOT_VOL;
	}
	public void setDLY_TOT_VOL(String dly_tot_vol) {
		this.DLY_TOT_VOL = dly_tot_vol;
	}
	
	
	
}
