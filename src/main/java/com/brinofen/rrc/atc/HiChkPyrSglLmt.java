/*
 * Checks a payment request's single-transaction amounts against configured payer limits. The
 * method reads payer fields from the INP_DAT node of the current message and fails with a result
 * code if a required field is missing or all ten amount fields are blank. It then maps each
 * non-blank amount to its capital-type key and adds their total under the all-types key. Limit
 * rows are loaded from RRCTPYLM for the payer's account type, transaction type, real-name flag and
 * limit level, and indexed by capital type joined with channel. The checks run from broad to
 * narrow: the total against the all-types/all-channels limit, the total against the all-types
 * limit for this channel, then each amount against its type-wide and type-per-channel limits; the
 * first breach returns false.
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

public class HiChkPyrSglLmt {
	/**
	 * Returns false on the first missing field or limit breach, and true when every applicable
	 * limit passes or no limit rows match. Every return writes MSG_CD into INP_DAT first, and only
	 * the true paths set RRC_OPER to "0" on params. HiException may propagate from message access
	 * or the database query.
	 */
	public static boolean ChkPyrSglLmt(HiMessageContext ctx, HiRRCParam params) throws HiException{

        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();

        Logger log = HiLog.getLogger(mess);
        
        // All inputs are read from this INP_DAT node and the result code is written back to it, so
        // callers read MSG_CD from the same node after the call.
        HiETF riskInfo =root.getChildNode("INP_DAT");
        
        //获取付方账户
        String payUsrNo=riskInfo.getChildValue("PAY_USR_NO");
        // Only null is rejected here; unlike the blank checks below, an empty or whitespace-only
        // user number passes.
        if(payUsrNo==null){
        	log.info(HiRRCMessageCode.PAY_USRNO_ISNULL," pay user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
        }

        //获取账户类型
        String payAcTyp =riskInfo.getChildValue("PAY_AC_TYP");
        if (StringUtils.isBlank(payAcTyp)) {
        	log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,"pay ac_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
        }
        
        //获取交易类型
        String txTyp = riskInfo.getChildValue("TX_TYP");
        if (StringUtils.isBlank(txTyp)) {
        	log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
        }
        
        //获取付方实名标记
        String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");
        if (StringUtils.isBlank(payRealNmFlg)) {
        	log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,"pay_read_nm_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
			return false;
        }
        
        //获取接入渠道
        String busCnl = riskInfo.getChildValue("BUS_CNL");
        if (StringUtils.isBlank(busCnl)) {
        	log.info(HiRRCMessageCode.BUS_CNL_ISNULL,"bus_cnl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
        }
        
        //获取限额级别
        String lmtLvl = riskInfo.getChildValue("LMT_LVL");
        if (StringUtils.isBlank(lmtLvl)) {
        	log.info(HiRRCMessageCode.LMT_LVL_ISNULL,"lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
        }
        
        //获取账户编号
        String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
        if (StringUtils.isBlank(payCiNo)) {
        	log.info(HiRRCMessageCode.PAY_CINO_ISNULL,"pay_ci_no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
			return false;
        }
        
        //获取交易金额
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
        // The request is rejected only when all ten amount fields are blank; one non-blank amount
        // in any slot is enough to continue.
        if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4) 
        		&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
        		&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
        	log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
        }
        
        // capTyp keeps the non-blank amount keys in AMT1 to AMT10 order, and txAmt maps each key
        // to its parsed amount. For example, TX_AMT1 "100.00" and TX_AMT3 "50.00" give capTyp
        // [AMT1, AMT3] and txAmt entries for those two keys; the total of 150.00 is appended
        // later.
        ArrayList<String> capTyp = new ArrayList<String>();
        Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();
        HiAmt txAmtTot = new HiAmt(0);
        if (!StringUtils.isBlank(txAmt1)) {
        	capTyp.add(HiRRCConstants.AMT1);
        	txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
        	// The sum returned by add is assigned back to txAmtTot, so the running total is built
        	// from the returned values.
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt1)});
        }
        if (!StringUtils.isBlank(txAmt2)) {
        	capTyp.add(HiRRCConstants.AMT2);
        	txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt2)});
        }
        if (!StringUtils.isBlank(txAmt3)) {
        	capTyp.add(HiRRCConstants.AMT3);
        	txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt3)});
        }
        if (!StringUtils.isBlank(txAmt4)) {
        	capTyp.add(HiRRCConstants.AMT4);
        	txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt4)});
        }
        if (!StringUtils.isBlank(txAmt5)) {
        	capTyp.add(HiRRCConstants.AMT5);
        	txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt5)});
        }
        if (!StringUtils.isBlank(txAmt6)) {
        	capTyp.add(HiRRCConstants.AMT6);
        	txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt6)});
        }
        if (!StringUtils.isBlank(txAmt7)) {
        	capTyp.add(HiRRCConstants.AMT7);
        	txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt7)});
        }
        if (!StringUtils.isBlank(txAmt8)) {
        	capTyp.add(HiRRCConstants.AMT8);
        	txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt8)});
        }
        if (!StringUtils.isBlank(txAmt9)) {
        	capTyp.add(HiRRCConstants.AMT9);
        	txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt9)});
        }
        if (!StringUtils.isBlank(txAmt10)) {
        	capTyp.add(HiRRCConstants.AMT10);
        	txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
        	txAmtTot = txAmtTot.add(new HiAmt[] {new HiAmt(txAmt10)});
        }
        // The total goes in last, so capTyp ends with the all-types key and the per-type loop
        // below also tests the total against any limits keyed by the all-types key.
        txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
        capTyp.add(HiRRCConstants.ALL_CAP_TYP);
        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        Map<String, String> dftMaxLmtMap = new HashMap<String, String>();
        Map<String, String> dftMinLmtMap = new HashMap<String, String>();
        String dftCapTyp = null;
        String dftBusCnl = null;
        
        //获取系统的单笔限额配置数据
        String qryDftLmt = "SELECT * FROM RRCTPYLM " +
        				   "WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D' AND LMT_LVL = ?";
        log.info("EXEC SQL=" +  qryDftLmt + "][" + payAcTyp + "][" +
        		txTyp + "][" + payRealNmFlg + "][" + lmtLvl + "]");
        // Only debit-side rows (DC_PTY_FLG 'D') are selected, and the four bound values must stay
        // in the order of the placeholders: account type, transaction type, real-name flag, limit
        // level.
        List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] {payAcTyp, txTyp, payRealNmFlg, lmtLvl});
        // No matching row means no limit applies, so the request passes before any comparison is
        // made.
        if (dftLst.size() == 0) {
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			return true;
		}
        // Each row's bounds are keyed by CAP_TYP followed directly by BUS_CNL. Rows that give the
        // same key overwrite each other, and the last row read wins.
        for (int i = 0; i < dftLst.size(); i++) {
        	Map<?, ?> dftMap = (Map<?, ?>)dftLst.get(i);
        	dftCapTyp = (String)dftMap.get("CAP_TYP");
        	dftBusCnl = (String)dftMap.get("BUS_CNL");
        	
        	String maxAmt = (String)((Map<?, ?>)dftLst.get(i)).get("MAX_TX_AMT");
        	String minAmt = (String)((Map<?, ?>)dftLst.get(i)).get("MIN_TX_AMT");
        	dftMaxLmtMap.put(dftCapTyp + dftBusCnl, maxAmt);
        	dftMinLmtMap.put(dftCapTyp + dftBusCnl, minAmt);
        }
        
        //*+*
        if (dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null 
        		&& txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(
        				HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL))) > 0) {
        	// The total is compared first against the limit for all capital types on all channels,
        	// and a breach returns before any narrower limit is looked at. The test is strict, so
        	// a total equal to the maximum passes.
        	log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"*+* single pay amt over high");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_HIGH);
			return false;
        }
        // The lower-limit check is entered only when a minimum exists for this key.
        if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null 
        		&& txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(
        				HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL))) < 0) {
        	// A total below the minimum fails, while a total equal to the minimum passes.
        	log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"*+* single pay amt over low");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_LOW);
			return false;
        }
        
        //*+a
        if (dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null 
        		&& txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(
        				HiRRCConstants.ALL_CAP_TYP + busCnl))) > 0) {
        	// At the second level, the total is compared against the all-types limit for the
        	// request's own channel, taken from BUS_CNL in the input.
        	log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"*+a single pay amt over high");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_HIGH);
			return false;
        }
        // The lower-limit check is entered only when a minimum exists for this channel key.
        if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null 
        		&& txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(
        				HiRRCConstants.ALL_CAP_TYP + busCnl))) < 0) {
        	// A total below this channel's minimum fails with the same low-amount code as at the
        	// first level.
        	log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"*+a single pay amt over low");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_LOW);
			return false;
        }
        
        //a+*
        for (int k = 0; k < capTyp.size(); k++) {
        	// At the third level, each entry in capTyp, the total included, is checked against its
        	// type-keyed limit for all channels.
        	String amtMaxStr = dftMaxLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
            String amtMinStr = dftMinLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
            // Unlike the total checks above, both bounds must be present for this key; if either
            // one is null, neither is checked.
            if (amtMaxStr != null && amtMinStr != null) {
            	HiAmt cfgMaxAmt = new HiAmt(amtMaxStr);
               	HiAmt cfgMinAmt = new HiAmt(amtMinStr);
               	// This lookup cannot return null, because every key in capTyp was put into txAmt
               	// together with its amount.
               	HiAmt payTxAmt = txAmt.get(capTyp.get(k));
               	if (payTxAmt.compareTo(cfgMaxAmt) > 0) {
                		log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"a+* single pay amt over high limit");
               			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_HIGH);
               			return false;
               	}
               	if (payTxAmt.compareTo(cfgMinAmt) < 0) {
                		log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"a+* single pay amt over low limit");
               			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_LOW);
               			return false;
               	}
            }
            
        	//a+a
            String amtMaxStr1 = dftMaxLmtMap.get(capTyp.get(k) + busCnl);
            // At the fourth level, the same amount is checked against the limit for its type on
            // the request's channel, and both bounds are again required. Levels three and four
            // alternate for each type, so AMT1's channel limit is tested before AMT2's all-channel
            // limit.
            String amtMinStr1 = dftMinLmtMap.get(capTyp.get(k) + busCnl);
            if (amtMaxStr1 != null && amtMinStr1 != null) {
               	HiAmt cfgMaxAmt1 = new HiAmt(amtMaxStr1);
               	HiAmt cfgMinAmt1 = new HiAmt(amtMinStr1);
               	HiAmt payTxAmt1 = txAmt.get(capTyp.get(k));
               	if (payTxAmt1.compareTo(cfgMaxAmt1) > 0) {
                		log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"a+a single pay amt over high limit");
               			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_HIGH);
               			return false;
               	}
              if (payTxAmt1.compareTo(cfgMinAmt1) < 0) {
               		log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"a+a single pay amt over low limit");
              			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AMT_OUT_LOW);
              			return false;
              }
            }
        }
        
        // Execution reaches this point only when every configured limit that applies to the
        // request has passed.
        params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
	}
}
