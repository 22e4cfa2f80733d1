/*
 * Carries one rule's settings: RUL_ID, RUL_TYP, CPN_NM, RUL_DESC, RSK_FCT and RRC_OPER, plus four
 * numbered RSK_PARM/RSK_DESC pairs. Every field is a string reached through a plain getter and
 * setter, so the class holds data only.
 */
package com.brinofen.rrc.entity;

public class HiRRCParam {

	/**
	 * The pairs are fixed at four, with index n pairing RSK_PARMn and RSK_DESCn. They are separate
	 * fields rather than an array or list, so adding a fifth means adding both fields and their
	 * accessors.
	 */
	private String RSK_PARM1;
	private String RSK_DESC1;
	private String RSK_PARM2;
	private String RSK_DESC2;
	private String RSK_PARM3;
	private String RSK_DESC3;
	private String RSK_PARM4;
	private String RSK_DESC4;
	private String RUL_ID;
	private String RUL_TYP;
	private String CPN_NM;
	private String RUL_DESC;
	private String RSK_FCT;
	private String RRC_OPER;
	
	public String getRRC_OPER() {
		return RRC_OPER;
	}
	/**
	 * The setters assign directly, with no trimming, defaulting or null check, so a null passed in
	 * comes back as null.
	 */
	public void setRRC_OPER(String rrcOper) {
		RRC_OPER = rrcOper;
	}
	public String getRSK_PARM1() {
		return RSK_PARM1;
	}
	public void setRSK_PARM1(String rskParm1) {
		RSK_PARM1 = rskParm1;
	}
	public String getRSK_DESC1() {
		return RSK_DESC1;
	}
	public void setRSK_DESC1(String rskDesc1) {
		RSK_DESC1 = rskDesc1;
	}
	public String getRSK_PARM2() {
		return RSK_PARM2;
	}
	public void setRSK_PARM2(String rskParm2) {
		RSK_PARM2 = rskParm2;
	}
	public String getRSK_DESC2() {
		return RSK_DESC2;
	}
	public void setRSK_DESC2(String rskDesc2) {
		RSK_DESC2 = rskDesc2;
	}
	public String getRSK_PARM3() {
		return RSK_PARM3;
	}
	public void setRSK_PARM3(String rskParm3) {
		RSK_PARM3 = rskParm3;
	}
	public String getRSK_DESC3() {
		return RSK_DESC3;
	}
	public void setRSK_DESC3(String rskDesc3) {
		RSK_DESC3 = rskDesc3;
	}
	public String getRSK_PARM4() {
		return RSK_PARM4;
	}
	public void setRSK_PARM4(String rskParm4) {
		RSK_PARM4 = rskParm4;
	}
	public String getRSK_DESC4() {
		return RSK_DESC4;
	}
	public void setRSK_DESC4(String rskDesc4) {
		RSK_DESC4 = rskDesc4;
	}
	public String getRUL_ID() {
		return RUL_ID;
	}
	public void setRUL_ID(String rulId) {
		RUL_ID = rulId;
	}
	public String getRUL_TYP() {
		return RUL_TYP;
	}
	public void setRUL_TYP(String rulTyp) {
		RUL_TYP = rulTyp;
	}
	public String getCPN_NM() {
		return CPN_NM;
	}
	public void setCPN_NM(String cpnNm) {
		CPN_NM = cpnNm;
	}
	public String getRUL_DESC() {
		return RUL_DESC;
	}
	public void setRUL_DESC(String rulDesc) {
		RUL_DESC = rulDesc;
	}
	public String getRSK_FCT() {
		return RSK_FCT;
	}
	public void setRSK_FCT(String rskFct) {
		RSK_FCT = rskFct;
	}
	
}
