/*
 * Plain holder for one row keyed by AC_TYP, CAP_TYP and RRC_TYP, with MAX_TX_AMT and four further
 * amount and volume fields. All are strings with simple accessors.
 */
package com.brinofen.rrc.entity;

/**
 * 付款限额表
 *
 */
public class HiRRCPyLm {

	//账户类型
	private String AC_TYP;
	//交易限制类型
	private String CAP_TYP;
	//风控监控类型
	private String RRC_TYP;
	//最大交易限额
	private String MAX_TX_AMT;
	
	/**
	 * DLY_AMT, DLY_PAY_VOL, MLY_AMT and MLY_PAY_VOL have no comment. Like the rest they are text,
	 * so any numeric check must parse them first.
	 */
	private String DLY_AMT;
	
	private String DLY_PAY_VOL;
	
	private String MLY_AMT;
	
	private String MLY_PAY_VOL;

	public String getAC_TYP() {
		return AC_TYP;
	}

	/**
	 * The parameter shares the field's name, so this. is needed. Without it the parameter would be
	 * assigned to itself and the field would not change.
	 */
	public void setAC_TYP(String AC_TYP) {
		this.AC_TYP = AC_TYP;
	}

	public String getCAP_TYP() {
		return CAP_TYP;
	}

	public void setCAP_TYP(String CAP_TYP) {
		this.CAP_TYP = CAP_TYP;
	}

	public String getRRC_TYP() {
		return RRC_TYP;
	}

	public void setRRC_TYP(String RRC_TYP) {
		this.RRC_TYP = RRC_TYP;
	}

	public String getMAX_TX_AMT() {
		return MAX_TX_AMT;
	}

	public void setMAX_TX_AMT(String MAX_TX_AMT) {
		this.MAX_TX_AMT = MAX_TX_AMT;
	}

	public String getDLY_AMT() {
		return DLY_AMT;
	}

	public void setDLY_AMT(String DLY_AMT) {
		this.DLY_AMT = DLY_AMT;
	}

	public String getDLY_PAY_VOL() {
		return DLY_PAY_VOL;
	}

	public void setDLY_PAY_VOL(String DLY_PAY_VOL) {
		this.DLY_PAY_VOL = DLY_PAY_VOL;
	}

	public String getMLY_AMT() {
		return MLY_AMT;
	}

	public void setMLY_AMT(String MLY_AMT) {
		this.MLY_AMT = MLY_AMT;
	}

	public String getMLY_PAY_VOL() {
		return MLY_PAY_VOL;
	}

	public void setMLY_PAY_VOL(String MLY_PAY_VOL) {
		this.MLY_PAY_VOL = MLY_PAY_VOL;
	}
	
	
	
	
}
