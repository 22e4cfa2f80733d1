/*
 * Checks whether a payer's accumulated payments for the day, plus the current transaction, stay
 * within configured daily limits, and reports the outcome as a MSG_CD value in the INP_DAT node of
 * the message body. The method first validates the required input fields and totals up to ten
 * per-capital-type amounts. It then loads limit rows from RRCTPYLM, keyed by capital type plus
 * business channel, and adds today's stored amounts from RRCTURDY, fetched by user or by CI number
 * according to LMT_LVL. Four limit scopes are compared: all types over all channels, all types in
 * the request's channel, each type over all channels, and each type in the request's channel.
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
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;
import com.brinofen.rrc.entity.HiRRCUrDy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

// 根据付款人日累计交易上限 控制业务办理
public class HiChkPyrDayLmt {
	/**
	 * Returns false, with a MSG_CD set, on the first missing input or the first exceeded limit.
	 * Returns true, with RRC_OPER set to "0", when no limit row matches or every configured limit
	 * holds.
	 */
	public static boolean ChkPyrDayLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		if (riskInfo == null) {
			// 无输入数据节点
			log.info("220026", "INP_DAT is null");
			// With no INP_DAT node there is nowhere to write MSG_CD, so the code is added to the
			// context through HiATCUtils.addMsg instead.
			HiATCUtils.addMsg(ctx, "220026", new String[] {});
			return false;
		}
		// Required fields are checked one at a time in this order. The first blank one writes its
		// own code to MSG_CD and returns, so fields after it are never examined. PAY_CI_NO is
		// required even when LMT_LVL selects the per-user query.
		String usrNo = riskInfo.getChildValue("PAY_USR_NO"); // 付款人用户号
		if (StringUtils.isBlank(usrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, " pay user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP"); // 付款账户类型
		if (StringUtils.isBlank(acTyp)) {
			log
					.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,
							"pay ac_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP"); // 交易类型
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String txDt = riskInfo.getChildValue("TX_DT"); // 交易日期
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");// 付款人实名标志
		if (StringUtils.isBlank(payRealNmFlg)) {
			log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,
					"pay_read_nm_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
			return false;
		}
		String busCnl = riskInfo.getChildValue("BUS_CNL"); // 业务渠道
		if (StringUtils.isBlank(busCnl)) {
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL"); // 上限等级
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO"); // 付款人CI号
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
			return false;
		}

		// 各资金属性的交易金额
		String txAmt1 = riskInfo.getChildValue("TX_AMT1");
		String txAmt2 = riskInfo.getChildValue("TX_AMT2");
		String txAmt3 = riskInfo.getChildValue("TX_AMT3");
		String txAmt4 = riskInfo.getChildValue("TX_AMT4");
		String txAmt5 = riskInfo.getChildValue("TX_AMT5");
		String txAmt6 = riskInfo.getChildValue("TX_AMT6");
		String txAmt7 = riskInfo.getChildValue("TX_AMT7");
		String txAmt8 = riskInfo.getChildValue("TX_AMT8");
		String txAmt9 = riskInfo.getChildValue("TX_AMT9");
		String txAmt10= riskInfo.getChildValue("TX_AMT10");

		// The request is rejected only when all ten amounts are blank. Any single filled amount
		// lets it continue, and blank amounts are simply left out of the maps below.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) 
		 && StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4) 
		 && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) 
		 && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) 
		 && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,
					"input amt is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		
		// capTyp fixes which keys the final loop checks. txAmt becomes the per-type total within
		// the request's channel, and txAmtAll becomes the per-type total across all channels. Both
		// start from the current request's amounts only.
		ArrayList<String> capTyp = new ArrayList<String>();
		Map<String, HiAmt>txAmt = new HashMap<String, HiAmt>();
		Map<String, HiAmt>txAmtAll = new HashMap<String, HiAmt>();
		HiAmt txAmtTot = new HiAmt(0);
		
		// Example: TX_AMT1=100 and TX_AMT3=50 give capTyp [AMT1, AMT3, ALL_CAP_TYP] and txAmt
		// {AMT1:100, AMT3:50, ALL_CAP_TYP:150}.
		if(!StringUtils.isBlank(txAmt1)){
			capTyp.add(HiRRCConstants.AMT1);
			txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
		}
		if(!StringUtils.isBlank(txAmt2)){
			capTyp.add(HiRRCConstants.AMT2);
			txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		}
		if(!StringUtils.isBlank(txAmt3)){
			capTyp.add(HiRRCConstants.AMT3);
			txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		}
		if(!StringUtils.isBlank(txAmt4)){
			capTyp.add(HiRRCConstants.AMT4);
			txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		}
		if(!StringUtils.isBlank(txAmt5)){
			capTyp.add(HiRRCConstants.AMT5);
			txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		}
		if(!StringUtils.isBlank(txAmt6)){
			capTyp.add(HiRRCConstants.AMT6);
			txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		}
		if(!StringUtils.isBlank(txAmt7)){
			capTyp.add(HiRRCConstants.AMT7);
			txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
		}
		if(!StringUtils.isBlank(txAmt8)){
			capTyp.add(HiRRCConstants.AMT8);
			txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		}
		if(!StringUtils.isBlank(txAmt9)){
			capTyp.add(HiRRCConstants.AMT9);
			txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		}
		if(!StringUtils.isBlank(txAmt10)){
			capTyp.add(HiRRCConstants.AMT10);
			txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10) );
			txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		}
		txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
		// Copying into a separate map lets the all-channel totals and the same-channel totals grow
		// independently in the accumulation loop.
		txAmtAll.putAll(txAmt);
		// Appending ALL_CAP_TYP last makes the per-type loop also check the combined total against
		// any type-level limit stored under that key.
		capTyp.add(HiRRCConstants.ALL_CAP_TYP);

		// 取付款人各类交易日累计上限配置表，交易日累计金额从用户日累计表取
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
	
		Map<String, String> dftLmtMap = new HashMap<String, String>();
		String dftCapTyp = null;
		String dftBusCnl = null;
		// BUS_CNL is not filtered here, so limit rows for every channel come back and are told
		// apart by the map key built below.
		String qryDftLmt =
				"SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? "
						+ "AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D'  AND LMT_LVL = ?";
		log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "]["
				+ payRealNmFlg + "][" + lmtLvl+"]");
		List<?> dftLst =
				dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp,
						payRealNmFlg ,lmtLvl});
		// No matching limit row means nothing constrains this payer, so the check succeeds without
		// reading any stored daily amounts.
		if (dftLst.size() == 0) {
			// 无配置限制则成功
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			return true;
		}

		for (int i = 0; i < dftLst.size(); i++) {
			dftCapTyp = (String)((Map) dftLst.get(i)).get("CAP_TYP");	
			dftBusCnl = (String)((Map) dftLst.get(i)).get("BUS_CNL");	
			String dlyAmt = (String)((Map) dftLst.get(i)).get("DLY_AMT");
			// The key is CAP_TYP concatenated with BUS_CNL, for example ALL_CAP_TYP+ALL_BUS_CNL
			// for the overall limit. If two rows share a key, the later row overwrites the earlier
			// one.
			dftLmtMap.put(dftCapTyp+dftBusCnl, dlyAmt);
		}

		List<?> dlyTot = null ;
		String qryDlyAmt = null;
		// When LMT_LVL matches neither constant, dlyTot stays null and only the current request's
		// amounts are compared with the limits.
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)){
			// 累计交易金额按用户 AC_TYP+USR_NO+TX_TYP+TOT_DAY 取交易日累计金额
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + acTyp + "]["
					+ usrNo + "][" + txTyp +"][" + txDt+"]");
			dlyTot =
					dbUtil.execQueryBind(qryDlyAmt, new String[] { acTyp,
							usrNo, txTyp ,txDt});	
		}else if(HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)){
			// 累计交易金额按CI号 CI_NO+TX_TYP+TOT_DAY取交易日累计金额
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE CI_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + payCiNo + "]["
					+  txTyp +"][" + txDt+"]");
			dlyTot =
					dbUtil.execQueryBind(qryDlyAmt, new String[] { payCiNo, txTyp ,txDt});
		}

		HiAmt allCapAllCnlAmt = new HiAmt(0); //所有资金属性所有业务渠道累计日交易金额
		HiAmt allCapByCnlAmt = new HiAmt(0);  //同一业务渠道下所有资金属性累计日交易金额

		if(dlyTot != null ){
			for (int j = 0; j < dlyTot.size(); j++) {
				HiRRCUrDy dlyAmtTot = new HiRRCUrDy();
				HiATCUtils.MapToObj((Map) dlyTot.get(j), dlyAmtTot);
				// A stored row with no DLY_PAY_AMT counts as zero.
				String dlyAmt = (dlyAmtTot.getDLY_PAY_AMT()==null? "0":dlyAmtTot
						.getDLY_PAY_AMT()); // 用户日累计交易金额
				
				//所有资金属性/所有业务渠道
				if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null){
					// Every stored row counts toward the overall total, whatever its channel or
					// type, but only when an overall limit is configured.
					allCapAllCnlAmt = allCapAllCnlAmt.add(new HiAmt(dlyAmt));
				}				
				//所有资金属性/同一个业务渠道
				if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null
						 && dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)){
					allCapByCnlAmt = allCapByCnlAmt.add(new HiAmt(dlyAmt));
				}				
				// Only capital types present in the current request have an entry here, so stored
				// rows of other types are ignored for per-type totals.
				HiAmt amtByCapAllCnl = txAmtAll.get(dlyAmtTot.getCAP_TYP());
				//相同资金属性/所有业务渠道
				if(dftLmtMap.get(dlyAmtTot.getCAP_TYP()+ HiRRCConstants.ALL_BUS_CNL) != null && amtByCapAllCnl != null){
						txAmtAll.put(dlyAmtTot.getCAP_TYP(), amtByCapAllCnl.add(new HiAmt(dlyAmt)));
				}
				//相同资金属性/相同业务渠道
				if(dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl) && txAmt.get(dlyAmtTot.getCAP_TYP()) != null){
						// Same-channel stored amounts are added to the request's per-type amount.
						// The result is compared in the loop below only where a matching limit
						// exists.
						txAmt.put(dlyAmtTot.getCAP_TYP(), txAmt.get(dlyAmtTot.getCAP_TYP()).add(new HiAmt(dlyAmt)));
				}
			}
		}

		//所有资金属性所有业务渠道日累计金额加上本次交易金额
		allCapAllCnlAmt = allCapAllCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		//校验"all"+所有渠道
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null 
				&& allCapAllCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL))) > 0) {
				log.info(HiRRCMessageCode.DLY_AMT_OUT_LMT, "*+*dly pay amt over limit");
				riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_AMT_OUT_LMT);
				return false;
		}
		//累计交易金额all各资金属性，按独立渠道取日累计金额
		allCapByCnlAmt = allCapByCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		//校验"all"+独立渠道
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null 
				&& allCapByCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl))) > 0) {
				log.info(HiRRCMessageCode.DLY_AMT_OUT_LMT, "*+a dly pay amt over limit");
				riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_AMT_OUT_LMT);
				return false;
		}
		
		// For each capital type in the request, plus ALL_CAP_TYP, the cross-channel limit is
		// tested before the same-channel limit. The first breach returns.
		for (int k = 0; k<capTyp.size(); k++) {
			//a+* 各资金属性所有业务渠道
			String amtStr = dftLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL); 
			if (amtStr !=null){
				HiAmt cfgAmt = new HiAmt(amtStr);
				// Every capTyp key was put into txAmt before it was copied, so this lookup, and
				// the one on txAmt below, always finds a value.
				HiAmt txAmta = txAmtAll.get(capTyp.get(k)); //capTyp中的key均已存在，不需判断
				if (txAmta.compareTo(cfgAmt) > 0) {
					log.info(HiRRCMessageCode.DLY_AMT_OUT_LMT, "a+* dly pay amt over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_AMT_OUT_LMT);
					return false;
				}
			}
			// 校验不同渠道下不同资金属性限额
			//a+a 各资金属性各独立渠道
			String amtStr1 = dftLmtMap.get(capTyp.get(k) + busCnl);
			if (amtStr1 !=null){
				HiAmt cfgAmt1 = new HiAmt(amtStr1);
				HiAmt txAmtb = txAmt.get(capTyp.get(k));
				if (txAmtb.compareTo(cfgAmt1) > 0) {
					log.info(HiRRCMessageCode.DLY_AMT_OUT_LMT, "a+a dly pay amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DLY_AMT_OUT_LMT);
					return false;
				}
			}						
		}
		// Every configured limit held. This is the same success result as the no-configuration
		// branch above.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
}
