/*
 * Holds one record of ten String values in private fields, each read and written only through its
 * own getter and setter, with no constructor beyond the default and no checks or conversions.
 */
package com.brinofen.rrc.entity;

/**
 * 
 * @功能: 用户支付能力限制签约信息
 * 
 */
public class HiRRCUrPy {
    
    /**
     * Each field is null until its setter runs, and each getter returns whatever was last stored,
     * null included.
     */
    private String AC_NO;          
    private String USR_NO;           
    private String CAP_TYP;           
    private String TX_TYP;            
    /**
     * MAX_TX_AMT and the other AMT and VOL fields are kept as text, so numeric comparison or
     * summing needs parsing first; "100.00" stays exactly as given.
     */
    private String MAX_TX_AMT;       
    private String DLY_AMT;          
    private String DLY_PAY_VOL;       
    private String MLY_AMT;          
    private String MLY_PAY_VOL;       
    private String TM_SMP;
    
    public String getAC_NO() {
        return AC_NO;
    }
    public void setAC_NO(String acNo) {
        AC_NO = acNo;
    }
    public String getUSR_NO() {
        return USR_NO;
    }
    public void setUSR_NO(String usrNo) {
        USR_NO = usrNo;
    }
    public String getCAP_TYP() {
        return CAP_TYP;
    }
    public void setCAP_TYP(String capTyp) {
        CAP_TYP = capTyp;
    }
    public String getTX_TYP() {
        return TX_TYP;
    }
    public void setTX_TYP(String txTyp) {
        TX_TYP = txTyp;
    }
    public String getMAX_TX_AMT() {
        return MAX_TX_AMT;
    }
    public void setMAX_TX_AMT(String maxTxAmt) {
        MAX_TX_AMT = maxTxAmt;
    }
    public String getDLY_AMT() {
        return DLY_AMT;
    }
    public void setDLY_AMT(String dlyAmt) {
        DLY_AMT = dlyAmt;
    }
    public String getDLY_PAY_VOL() {
        return DLY_PAY_VOL;
    }
    public void setDLY_PAY_VOL(String dlyPayVol) {
        DLY_PAY_VOL = dlyPayVol;
    }
    public String getMLY_AMT() {
        return MLY_AMT;
    }
    public void setMLY_AMT(String mlyAmt) {
        MLY_AMT = mlyAmt;
    }
    public String getMLY_PAY_VOL() {
        return MLY_PAY_VOL;
    }
    public void setMLY_PAY_VOL(String mlyPayVol) {
        MLY_PAY_VOL = mlyPayVol;
    }
    public String getTM_SMP() {
        return TM_SMP;
    }
    /**
     * Like every setter here, this stores the argument unchanged, with no trimming or format
     * check.
     */
    public void setTM_SMP(String tmSmp) {
        TM_SMP = tmSmp;
    }
    
    
    
    
}
