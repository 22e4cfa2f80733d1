/*
 * Holds one record of CI_NO, USR_NO, AC_TYP and TX_TYP with TOT_PAY, TOT_STL and TM_SMP. All are
 * plain strings behind getters and setters, with no logic or validation.
 */
package com.brinofen.rrc.entity;

public class HiRRCCont {
	private String CI_NO;
	private String USR_NO;
	private String AC_TYP;
	private String TX_TYP;
    /**
     * The totals are kept as text, so any sum or comparison needs parsing by the caller.
     */
    private String TOT_PAY;
    private String TOT_STL;
    private String TM_SMP;
	public String getCI_NO() {
		return CI_NO;
	}
	public void setCI_NO(String ci_no) {
		this.CI_NO = ci_no;
	}
	public String getTX_TYP() {
		return TX_TYP;
	}
	public void setTX_TYP(String tx_typ) {
		this.TX_TYP = tx_typ;
	}
	public String getUSR_NO() {
		return USR_NO;
	}
	public void setUSR_NO(String usr_no) {
		this.USR_NO = usr_no;
	}
	public String getTOT_PAY() {
		return TOT_PAY;
	}
	public void setTOT_PAY(String tot_pay) {
		this.TOT_PAY = tot_pay;
	}
	public String getTOT_STL() {
		return TOT_STL;
	}
	public void setTOT_STL(String tot_stl) {
		this.TOT_STL = tot_stl;
	}
	public String getTM_SMP() {
		return TM_SMP;
	}
	public void setTM_SMP(String tm_smp) {
		this.TM_SMP = tm_smp;
	}
	public void setAC_TYP(String ac_typ) {
		AC_TYP = ac_typ;
	}
	public String getAC_TYP() {
		return AC_TYP;
	}
    
}
