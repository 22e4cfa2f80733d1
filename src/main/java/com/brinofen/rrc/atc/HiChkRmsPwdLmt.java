/*
 * Checks each supplied payment amount slot on the INP_DAT node against a per-slot value read from
 * RRCTPSWD for the payer's account type, channel and real-name flag. The static method first
 * validates the required fields. It then collects the non-blank TX_AMT1..TX_AMT10 values keyed by
 * HiRRCConstants.AMT1..AMT10, loads the configured values into a map keyed by CAP_TYP, and walks
 * the collected slots in order. Every exit writes a code to MSG_CD on INP_DAT. Passing exits also
 * set RRC_OPER to "0" on params, while failing exits return false and leave params unchanged.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkRmsPwdLmt {
	
	/**
	 * Returns false on the first missing input or the first slot whose amount exceeds its
	 * configured value, and true otherwise. The message body must contain INP_DAT, because
	 * riskInfo is used directly.
	 */
	public static boolean ChkRmsPwdLmt(HiMessageContext ctx, HiRRCParam params) throws HiException {
		
		HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        HiETF riskInfo = root.getChildNode("INP_DAT");
        
        String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
        if(StringUtils.isBlank(acTyp)) {
        	log.error(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "pay ac_typ is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
        	return false;
        }
        String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");
        if(StringUtils.isBlank(payRealNmFlg)) {
        	log.error(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL, "pay_read_nm_flg is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
        	return false;
        }
        
        String busCnl = riskInfo.getChildValue("BUS_CNL");
        if(StringUtils.isBlank(busCnl)) {
        	log.error(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
        	return false;
        }
        
        String txAmt1 = riskInfo.getChildValue("TX_AMT1");
        String txAmt2 = riskInfo.getChildValue("TX_AMT2");
        String txAmt3 = riskInfo.getChildValue("TX_AMT3");
        String txAmt4 = riskInfo.getChildValue("TX_AMT4");
        String txAmt5 = riskInfo.getChildValue("TX_AMT5");
        String txAmt6 = riskInfo.getChildValue("TX_AMT6");
        String txAmt7 = riskInfo.getChildValue("TX_AMT7");
        String txAmt8 = riskInfo.getChildValue("TX_AMT8");
        String txAmt9 = riskInfo.getChildValue("TX_AMT9");
        String txAmt10 = riskInfo.getChildValue("TX_AMT10");
        // Fails only when all ten slots are blank; a single non-blank slot is enough to continue.
        if(StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
        		 && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
        	log.error(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
        	return false;
        }
        
        // capTyp keeps the slot keys in TX_AMT order, so the later check runs from slot 1 upward.
        // txAmt holds the parsed amount for each key, and totAmt accumulates the sum of the
        // supplied slots.
        ArrayList<String> capTyp = new ArrayList<String>();
        Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();
        HiAmt totAmt = new HiAmt(0);
        // Each of the ten blocks follows the same pattern: a blank slot is skipped, so it is
        // neither recorded for checking nor added to the sum.
        if(StringUtils.isBlank(txAmt1)) {
        	//do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT1);
        	txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
        	totAmt = totAmt.add(new HiAmt(txAmt1));
        }
        if(StringUtils.isBlank(txAmt2)) {
        	//do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT2);
        	txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
        	totAmt = totAmt.add(new HiAmt(txAmt2));
        }
        if(StringUtils.isBlank(txAmt3)) {
        	// do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT3);
        	txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
        	totAmt = totAmt.add(new HiAmt(txAmt3));
        }
        if(StringUtils.isBlank(txAmt4)) {
        	// do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT4);
        	txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
        	totAmt = totAmt.add(new HiAmt(txAmt4));
        }
        if(StringUtils.isBlank(txAmt5)) {
        	//do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT5);
        	txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
        	totAmt = totAmt.add(new HiAmt(txAmt5));
        }
        if(StringUtils.isBlank(txAmt6)) {
        	//do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT6);
        	txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
        	totAmt = totAmt.add(new HiAmt(txAmt6));
        }
        if(StringUtils.isBlank(txAmt7)) {
        	// do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT7);
        	txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
        	totAmt = totAmt.add(new HiAmt(txAmt7));
        }
        if(StringUtils.isBlank(txAmt8)) {
        	// do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT8);
        	txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
        	totAmt = totAmt.add(new HiAmt(txAmt8));
        }
        if(StringUtils.isBlank(txAmt9)) {
        	// do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT9);
        	txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
        	totAmt = totAmt.add(new HiAmt(txAmt9));
        }
        if(StringUtils.isBlank(txAmt10)) {
        	 //do nothing
        } else {
        	capTyp.add(HiRRCConstants.AMT10);
        	txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
        	totAmt = totAmt.add(new HiAmt(txAmt10));
        }
        
        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        Map<String, String> dftLmtMap = new HashMap<String, String>();
        String qryDftLmt = "";
        qryDftLmt += "SELECT * FROM RRCTPSWD WHERE AC_TYP = ? AND BUS_CNL = ? AND REAL_NM_FLG = ?";
        
        // The three bind values fill the placeholders in order: AC_TYP, BUS_CNL, REAL_NM_FLG.
        List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] {acTyp, busCnl, payRealNmFlg});
        // With no configured row for this combination, no slot is limited and the request passes.
        if(dftLst.size() == 0) {
        	params.setRRC_OPER("0");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
            return true;
        }
        String dftCapTyp = null;
        // If several rows share a CAP_TYP, the later row's PSWD_MIN_AMT overwrites the earlier one
        // in dftLmtMap.
        for(int i = 0; i < dftLst.size(); i++) {
        	dftCapTyp = (String)((Map)dftLst.get(i)).get("CAP_TYP");
        	String maxAmt = (String)((Map)dftLst.get(i)).get("PSWD_MIN_AMT");
        	dftLmtMap.put(dftCapTyp, maxAmt);
        }
        
        for(int k = 0; k < capTyp.size(); k++) {
        	
        	// A slot without a matching CAP_TYP row is not limited. Example: with slots AMT1 and
        	// AMT3 supplied and a row only for AMT3, AMT1 is skipped and only AMT3 is compared.
        	String amtStr = dftLmtMap.get(capTyp.get(k));
        	if(amtStr == null) {
        		continue;
        	}
        	
        	HiAmt cfgAmt = new HiAmt(amtStr);
        	HiAmt txAmta = txAmt.get(capTyp.get(k));
        	// Only a strictly greater amount fails, so an amount equal to the configured value
        	// passes. Example: with a configured value of 500.00, an amount of 500.00 passes and
        	// 500.01 fails.
        	if(txAmta.compareTo(cfgAmt) > 0) {
        		log.error(HiRRCMessageCode.PSWD_AMT_OUT_LMT, "pswd pay amt over limit");
        		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PSWD_AMT_OUT_LMT);
        		return false;
        	}
        }
        
        
        // Reached only when every supplied slot is within its configured value or has none.
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
	}

}
