/*
 * Checks whether a payer's monthly outgoing total, including the current request, exceeds the
 * monthly ceiling configured for that payer. The static method validates the required INP_DAT
 * fields and sums the non-blank TX_AMT1..TX_AMT10 slots. It adds every MLY_PAY_AMT already
 * recorded in RRCTURMO for the payer, account type and month key taken from TX_DT, then compares
 * the result with MLY_AMT from RRCTURPY. Over-limit sets MSG_CD to APPROVE_MLYAMT_OUT_LMT and
 * returns true without touching params. The within-limit path sets RRC_OPER to "0", and missing
 * inputs return false.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkUsrDefPyrMonLmt {

	/** 
	* @Title: ChkUsrDefPyrMonLmt 
	* @Description: 检查付款用户自定义的每月支出额度  
	*/
	public static boolean ChkUsrDefPyrMonLmt(HiMessageContext ctx, HiRRCParam params) throws HiException {
		
		HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        HiETF riskInfo = root.getChildNode("INP_DAT");
        
        // A missing INP_DAT is reported on the context through addMsg with an empty argument
        // array, since there is no node to hold MSG_CD.
        if(riskInfo == null) {
        	log.info("220026", "INP_DAT is null");
        	HiATCUtils.addMsg(ctx, "220026", new String[0]);
        	return false;
        }
        String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
        if(StringUtils.isBlank(payUsrNo)) {
        	log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "PAY_USR_NO is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
        	return false;
        }
        String txDt = riskInfo.getChildValue("TX_DT");
        if(StringUtils.isBlank(txDt)) {
        	log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
        	return false;
        }
        // The first six characters of TX_DT become the month key matched against TOT_MONTH. A
        // TX_DT shorter than six characters makes substring throw StringIndexOutOfBoundsException.
        String txMth = txDt.substring(0, 6);
        String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
        if(StringUtils.isBlank(acTyp)) {
        	log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "PAY_AC_TYP is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
        	return false;
        }
        // TX_TYP must be present, but neither query below binds it.
        String txTyp = riskInfo.getChildValue("TX_TYP");
        if(StringUtils.isBlank(txTyp)) {
        	log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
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
        if(StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
        		 && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
        	log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
        	return false;
        }
        
        // The sum starts at zero and each non-blank slot is added to it. Example: TX_AMT1=100 and
        // TX_AMT3=50, with the rest blank, gives 150.
        HiAmt txAmtTot = new HiAmt(0);
        if(StringUtils.isBlank(txAmt1)) {
        	//do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
        }
        if(StringUtils.isBlank(txAmt2)) {
        	//do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
        }
        if(StringUtils.isBlank(txAmt3)) {
        	// do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
        }
        if(StringUtils.isBlank(txAmt4)) {
        	// do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
        }
        if(StringUtils.isBlank(txAmt5)) {
        	//do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
        }
        if(StringUtils.isBlank(txAmt6)) {
        	//do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
        }
        if(StringUtils.isBlank(txAmt7)) {
        	// do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
        }
        if(StringUtils.isBlank(txAmt8)) {
        	// do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
        }
        if(StringUtils.isBlank(txAmt9)) {
        	// do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
        }
        if(StringUtils.isBlank(txAmt10)) {
        	 //do nothing
        } else {
        	txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
        }
        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        String qryMlyAmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND TOT_MONTH = ?";
        List<?> mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] {payUsrNo, acTyp, txMth});
        // Every matching row is added, so several rows for the same month accumulate, and rows
        // with a blank MLY_PAY_AMT are skipped. Example: a request of 150 plus a recorded 800
        // gives 950.
        for(int j = 0; j < mlyTot.size(); j++) {
        	String mlyAmt = (String)((Map)mlyTot.get(j)).get("MLY_PAY_AMT");
        	if(StringUtils.isBlank(mlyAmt)) {
        		continue;
        	}
        	txAmtTot = txAmtTot.add(new HiAmt(mlyAmt));
        }
        
        String qryAmtCfg = "SELECT * FROM RRCTURPY WHERE AC_TYP = ? AND USR_NO = ?";
        List<?> amtCfgLst = dbUtil.execQueryBind(qryAmtCfg, new String[] {acTyp, payUsrNo});
        // The ceiling applies only when exactly one configuration row exists. No row, several
        // rows, or a null MLY_AMT all skip the check and fall through to success.
        if(amtCfgLst.size() == 1) {
        	String amt1 = (String)((Map)amtCfgLst.get(0)).get("MLY_AMT");
        	if(amt1 != null) {
        		HiAmt amtCfg = new HiAmt(amt1); 
        		// Only a strictly greater total triggers. With an MLY_AMT of 950, the example
        		// total of 950 passes, while 950.01 would be flagged.
        		if(txAmtTot.compareTo(amtCfg) > 0) {
        			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.APPROVE_MLYAMT_OUT_LMT);
        			return true;
        		}
        	}
        }
        
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
	}

}
