/*
 * Checks each supplied amount, and their sum, against the per-capital-type MAX_TX_AMT limit.
 * Required INP_DAT fields are validated first, and a blank one sets its code in MSG_CD and returns
 * false. The amounts TX_AMT1 to TX_AMT10 are then collected per type with a running total and
 * compared with the limits loaded by HiQueryApproveLmt. A true result means the comparison ran,
 * with MSG_CD holding either the over-limit code or success, and only success sets RRC_OPER to 0.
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能:校验单笔接口
 */

public class HiChkAppSglLmt {
	public static boolean ChkAppSglLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		// Validation order decides the reported code: a request missing several fields gets only
		// the first one's code. Unlike the monthly count check, no user number, date or amount
		// flag is required.
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,"PAY_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR,"TX_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL,"pay_ci_no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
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
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// Each supplied amount becomes a HiAmt in the per-type map and is added into the running
		// total; absent types get no map entry. Example: TX_AMT1 of 60 and TX_AMT4 of 50 give
		// capTyp AMT1, AMT4, ALL_CAP_TYP and a total of 110.
		ArrayList<String> capTyp = new ArrayList<String>();
		Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();
		HiAmt txAmtTot = new HiAmt(0);

		if (!StringUtils.isBlank(txAmt1)) {
			capTyp.add(HiRRCConstants.AMT1);
			txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
		} 
		if (!StringUtils.isBlank(txAmt2)) {
			capTyp.add(HiRRCConstants.AMT2);
			txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		}
		if (!StringUtils.isBlank(txAmt3)) {
			capTyp.add(HiRRCConstants.AMT3);
			txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		}
		if (!StringUtils.isBlank(txAmt4)) {
			capTyp.add(HiRRCConstants.AMT4);
			txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		}
		if (!StringUtils.isBlank(txAmt5)) {
			capTyp.add(HiRRCConstants.AMT5);
			txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		}
		if (!StringUtils.isBlank(txAmt6)) {
			capTyp.add(HiRRCConstants.AMT6);
			txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		}
		if (!StringUtils.isBlank(txAmt7)) {
			capTyp.add(HiRRCConstants.AMT7);
			txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
		}
		if (!StringUtils.isBlank(txAmt8)) {
			capTyp.add(HiRRCConstants.AMT8);
			txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		}
		if (!StringUtils.isBlank(txAmt9)) {
			capTyp.add(HiRRCConstants.AMT9);
			txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		}
		if (!StringUtils.isBlank(txAmt10)) {
			capTyp.add(HiRRCConstants.AMT10);
			txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		}
		// The total is appended last, so each individual amount is checked before the sum.
		capTyp.add( HiRRCConstants.ALL_CAP_TYP );
		txAmt.put( HiRRCConstants.ALL_CAP_TYP, txAmtTot );

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// Uses the same limit lookup as the monthly count check, read here only for MAX_TX_AMT; a
		// type with no limit row or no MAX_TX_AMT value is not checked.
		Map<String, Map<String, String>> pay_lmt = HiQueryApproveLmt.QueryApproveLmt(dbUtil, acTyp, txTyp, lmtLvl, log );
		int i = 0;
		for(i=0;i < capTyp.size();i++){
			HiAmt amt1 = txAmt.get(capTyp.get(i));
			HiAmt amt2;
			Map<String, String> lmtMap = pay_lmt.get(capTyp.get(i));
			if(lmtMap != null){
				if(lmtMap.get("MAX_TX_AMT")!=null){
					amt2 = new HiAmt(lmtMap.get("MAX_TX_AMT"));
					// Only an amount strictly above the limit fails, and the first such type
					// returns true with the over-limit code and without setting RRC_OPER. With
					// every limit at 100, amounts of 60 and 50 each pass, but their total of 110
					// fails.
					if( amt1 != null && amt1.compareTo(amt2) > 0 ){
						riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.APPROVE_MAXAMT_OUT_LMT);
						return true;
					}
				}
			}
		}
		// Reached only when no compared amount exceeded its limit.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
	
}
