/*
 * Checks whether a settlement user's daily transaction volume for one account type, transaction
 * type and date would go over configured limits once the current transaction is added. Inputs come
 * from the INP_DAT node of the message body, and the outcome code is written back to MSG_CD on
 * that node. Limits are read from RRCTPYLM and keyed by capital type plus business channel. Past
 * volumes come from RRCTURDY rows for the same user and day. The checks run in this order: all
 * types across all channels, all types in the request channel, then each capital type across all
 * channels and in the request channel.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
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
import org.apache.commons.lang.math.NumberUtils;

public class HiChkPyeDayTms {
	/**
	 * Returns false at the first missing input or exceeded limit, with the reason in MSG_CD. A
	 * missing INP_DAT is reported through HiATCUtils.addMsg instead, because there is no node to
	 * write to. params is written only on the success paths, where RRC_OPER becomes "0".
	 */
	public static boolean ChkPyeDayTms(HiMessageContext ctx, HiRRCParam params) throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx,"220026", new String[0]);
			return false;
		}
		// 获得输入要素
		String usrNo = riskInfo.getChildValue("STL_USR_NO");
		// Only null is rejected here, so an empty or blank user number passes, unlike the fields
		// after it, which are checked with isBlank.
		if(usrNo == null){
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
		}
		String acTyp = riskInfo.getChildValue("STL_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String realNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
		if (StringUtils.isBlank(realNmFlg)) {
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL, "stl_read_nm_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return false;
		}
		String amtFlg = riskInfo.getChildValue("AMT_FLG");
		if (StringUtils.isBlank(amtFlg)) {
			log.info(HiRRCMessageCode.AMT_FLG_ISNULL, "amt_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.AMT_FLG_ISNULL);
			return false;
		}
		
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		
		String busCnl = riskInfo.getChildValue("BUS_CNL");
		if (StringUtils.isBlank(busCnl)) {
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		
		// This value is what gets bound as REAL_NM_FLG in the limit query below.
		String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
		if (StringUtils.isBlank(stlRealNmFlg)) {
			log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL, "pay_read_nm_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
			return false;
		}
		
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		
		String stlCiNo = null;
		// A CI number is required only when LMT_LVL equals IS_CI, ignoring case.
		if (lmtLvl.equalsIgnoreCase(HiRRCConstants.IS_CI)) {
			stlCiNo = riskInfo.getChildValue("STL_CI_NO");
			if (StringUtils.isBlank(stlCiNo)) {
				log.info(HiRRCMessageCode.STL_CINO_ISNULL, "stl_ci_no is null");
				riskInfo.setChildValue("MSG_CD",  HiRRCMessageCode.STL_CINO_ISNULL);
				return false;
			}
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
		
		//不能全为空
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) 
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) 
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) 
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10) ) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}

		// capTyp holds, in order 1 to 10, the AMTn constants whose TX_AMTn is non-blank. txVol
		// starts each of those types at 1 when it equals AMT_FLG and at 0 otherwise, so this
		// transaction counts toward the flagged type only. For example, with TX_AMT1 and TX_AMT3
		// set and AMT_FLG equal to AMT3, capTyp is [AMT1, AMT3] and txVol is {AMT1:0, AMT3:1}.
		ArrayList<String> capTyp = new ArrayList<String>();// 记录做个本次交易的会计类型
		Map<String, Integer> txVol = new HashMap<String, Integer>();
		Map<String, Integer> txVolAll = new HashMap<String, Integer>();
	
		if (!StringUtils.isBlank(txAmt1)) {
			capTyp.add(HiRRCConstants.AMT1);
			if(HiRRCConstants.AMT1.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT1, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT1, 0);
			}
		}

		if (!StringUtils.isBlank(txAmt2)) {
			capTyp.add(HiRRCConstants.AMT2);
			if(HiRRCConstants.AMT2.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT2, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT2, 0);
			}
		}

		if (!StringUtils.isBlank(txAmt3)) {
			capTyp.add(HiRRCConstants.AMT3);
			if(HiRRCConstants.AMT3.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT3, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT3, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt4)) {
			capTyp.add(HiRRCConstants.AMT4);
			if(HiRRCConstants.AMT4.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT4, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT4, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt5)) {
			capTyp.add(HiRRCConstants.AMT5);
			if(HiRRCConstants.AMT5.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT5, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT5, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt6)) {
			capTyp.add(HiRRCConstants.AMT6);
			if(HiRRCConstants.AMT6.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT6, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT6, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt7)) {
			capTyp.add(HiRRCConstants.AMT7);
			if(HiRRCConstants.AMT7.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT7, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT7, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt8)) {
			capTyp.add(HiRRCConstants.AMT8);
			if(HiRRCConstants.AMT8.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT8, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT8, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt9)) {
			capTyp.add(HiRRCConstants.AMT9);
			if(HiRRCConstants.AMT9.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT9, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT9, 0);
			}
		}
		
		if (!StringUtils.isBlank(txAmt10)) {
			capTyp.add(HiRRCConstants.AMT10);
			if(HiRRCConstants.AMT10.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT10, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT10, 0);
			}
		}
		
		// ALL_CAP_TYP is set to 1 so the current transaction counts once toward both overall
		// totals. txVolAll is copied after this line so it starts with the same values. From here
		// txVol accumulates history from the request channel only, and txVolAll accumulates it
		// across all channels.
		txVol.put(HiRRCConstants.ALL_CAP_TYP, 1);
		txVolAll.putAll(txVol);
		
		/**
		 * 到风险参数表里获取 大账户、资金类型、渠道下的默认值
		 */
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		Map<String, String> dftLmtMap = new HashMap<String, String>();
		String dftCapTyp = null;
		String dftBusCnl = null;
		
		// Each config row's DLY_PAY_VOL is stored under CAP_TYP concatenated with BUS_CNL, so
		// ALL_CAP_TYP+ALL_BUS_CNL is the global limit. When two rows produce the same key, the
		// later row overwrites the earlier one.
		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C' AND LMT_LVL = ?";
		log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "][" + stlRealNmFlg + "][" + lmtLvl + "]");
		List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp, stlRealNmFlg, lmtLvl});
		// No config row means no limit applies, so the method reports success without reading
		// history.
		if(0 == dftLst.size()){//没有相应的风控设置，直接返回0，避免执行后面的代码
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			return true;
		}
		for (int i =0; i < dftLst.size(); i++) {
			dftCapTyp = (String)((Map<?,?>)dftLst.get(i)).get("CAP_TYP");
			dftBusCnl = (String)((Map<?,?>)dftLst.get(i)).get("BUS_CNL");
			String dlyStlVol = (String)((Map<?,?>)dftLst.get(i)).get("DLY_PAY_VOL");
			dftLmtMap.put(dftCapTyp + dftBusCnl, dlyStlVol);
		}
		
		
		/**
		 * 从交易日流水表里做统计
		 */
		List<?> dlyTot = null;
		String qryDlyVol = null;
		
		qryDlyVol = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ? AND TOT_DAY = ?";
		log.info("EXEC SQL=" + qryDlyVol + "][" + acTyp + "][" + usrNo + "][" + txTyp +   "][" +  txDt + "]");
		dlyTot = dbUtil.execQueryBind(qryDlyVol,new String[] {usrNo, acTyp, txTyp,txDt});
		
		int allCapAllCnlVol = 0;
		int allCapByCnlVol = 0;
		
		// Each history row can add to up to four accumulators. The two overall totals and the
		// per-type all-channel total grow only when a limit key exists for them. Channels are
		// compared ignoring case.
		for (int j = 0; j < dlyTot.size(); j++) {
			HiRRCUrDy dlyVolTot = new HiRRCUrDy();
			HiATCUtils.MapToObj((Map<?,?>) dlyTot.get(j), dlyVolTot);
			// A null DLY_STL_VOL counts as "0", and NumberUtils.toInt also yields 0 for text it
			// cannot parse.
			String dlyVol =  dlyVolTot.getDLY_STL_VOL() == null ? "0": dlyVolTot.getDLY_STL_VOL();
			if(null != dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL)){
				allCapAllCnlVol = allCapAllCnlVol + NumberUtils.toInt(dlyVol);
			}
			
			if(null != dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) && dlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl)){
				allCapByCnlVol = allCapByCnlVol + NumberUtils.toInt(dlyVol);
			}
			
			// A type's all-channel total grows only when that type has an ALL_BUS_CNL limit and
			// belongs to this transaction. History for other capital types is ignored.
			if(null != dftLmtMap.get(dlyVolTot.getCAP_TYP() + HiRRCConstants.ALL_BUS_CNL) && null != txVolAll.get(dlyVolTot.getCAP_TYP())){
				txVolAll.put(dlyVolTot.getCAP_TYP(), txVolAll.get(dlyVolTot.getCAP_TYP()) + NumberUtils.toInt(dlyVol));
			}
			
			// The per-channel type total does not check for a limit here; the check at 325 decides
			// whether it matters.
			if(dlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl) && null != txVol.get(dlyVolTot.getCAP_TYP())){
				txVol.put(dlyVolTot.getCAP_TYP(),txVol.get(dlyVolTot.getCAP_TYP()) + NumberUtils.toInt(dlyVol));
			}
		}
		
		// 判断总流水
		allCapAllCnlVol = allCapAllCnlVol + txVol.get(HiRRCConstants.ALL_CAP_TYP);
		if (null != dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL)
				&&	allCapAllCnlVol > NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL))) {
			log.info(HiRRCMessageCode.DLY_STL_VOL_OUTLMT, "*+*dly stl amt over limit" );
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_VOL_OUTLMT);
			return false;
		}
		
		// 分渠道总流水
		allCapByCnlVol = allCapByCnlVol + txVol.get(HiRRCConstants.ALL_CAP_TYP);
		if (null != dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl)
				&&  allCapByCnlVol > NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl))) {
			log.info(HiRRCMessageCode.DLY_STL_VOL_OUTLMT, "*+a dly stl amt over limit" );
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_VOL_OUTLMT);
			return false;
		}
		
		// 相同资金类型分渠道总流水
		for (int k = 0; k < capTyp.size(); k++) {
			String amtStr = dftLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
			if (amtStr != null) {
				int cfgAmt = NumberUtils.toInt(amtStr);
				// This get is never null, because every capTyp entry was put into txVol before it
				// was copied into txVolAll.
				int txVola = txVolAll.get(capTyp.get(k));
				if (txVola > cfgAmt) {
					log.info(HiRRCMessageCode.DLY_STL_VOL_OUTLMT, "a+* dly stl vol over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_VOL_OUTLMT);
					return false;
				}
			}
			
			String amtStr1 = dftLmtMap.get(capTyp.get(k) + busCnl);
			if (amtStr1 != null) {
				int cfgAmt1 = NumberUtils.toInt(amtStr1);
				int txVolb = txVol.get(capTyp.get(k));
				if (txVolb > cfgAmt1) {
					log.info(HiRRCMessageCode.DLY_STL_VOL_OUTLMT, "a+a dly stl vol over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_VOL_OUTLMT);
					return false;
				}
			}
		}				
		
		// 记录状态
		params.setRRC_OPER("0");// 正常
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}

}
