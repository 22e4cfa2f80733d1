/*
 * Checks whether a settlement user's transaction amounts for a month stay within configured
 * limits, reading its input from the INP_DAT node of the current message body. The single method
 * first validates the required fields. It then collects up to ten per-capital-type amounts plus
 * their sum, loads limit rows from RRCTPYLM and the user's recorded amounts from RRCTURMO, and
 * adds that history to the request amounts. Totals for all capital types or one capital type, each
 * across all channels or on the request channel, are compared with the configured limits. A
 * failure code goes to MSG_CD and false is returned; success writes SUCC, sets RRC_OPER to "0" and
 * returns true.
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
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 入金审核
 */

public class HiChkPyeMonLmt {

	/**
	 * Returns false at the first missing field or exceeded limit. When INP_DAT itself is absent,
	 * the code is reported through HiATCUtils.addMsg, because there is no node to write MSG_CD
	 * into. Failure paths leave RRC_OPER unset; only the success paths set it.
	 */
	public static boolean ChkPyeMonLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		HiETF riskInfo = root.getChildNode("INP_DAT");
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026");
			return false;
		}

		// 依次取参数值，判断是否为空
		String usrNo = riskInfo.getChildValue("STL_USR_NO");
		// Only null is rejected for the user number, while the fields below also reject empty or
		// whitespace-only values through isBlank.
		if (usrNo == null) {
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
					" stl user no is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
		}

		String acTyp = riskInfo.getChildValue("STL_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		// TX_DT is cut to its first six characters, which are matched against TOT_MONTH in
		// RRCTURMO. A value shorter than six characters makes substring throw.
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		} else
			txDt = txDt.substring(0, 6);

		String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
		if (StringUtils.isBlank(stlRealNmFlg)) {
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL,
					"stlRealNmFlg is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return false;
		}

		String busCnl = riskInfo.getChildValue("BUS_CNL");
		if (StringUtils.isBlank(busCnl)) {
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		String stlCiNo = null;
		// STL_CI_NO is required only when LMT_LVL equals IS_CI, ignoring case.
		if (lmtLvl.equalsIgnoreCase(HiRRCConstants.IS_CI)) {
			stlCiNo = riskInfo.getChildValue("STL_CI_NO");
			if (StringUtils.isBlank(stlCiNo)) {
				log.info(HiRRCMessageCode.STL_CINO_ISNULL, "stl_ci_no is null");
				riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_CINO_ISNULL);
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
		// At least one of the ten amount fields must be non-blank. Each filled field is handled
		// separately below, so any mix of positions is accepted.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3)
				&& StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5)
				&& StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7)
				&& StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9)
				&& StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// txAmtList keeps the keys of the filled amounts in AMT1..AMT10 order, with ALL_CAP_TYP
		// appended last, and drives the final loop. txAmt later gathers history from the request
		// channel, and txAmtAll gathers history from any channel. Example: AMT1=100 and AMT3=50
		// give the list [AMT1, AMT3, ALL_CAP_TYP] and a total of 150.
		List txAmtList = new ArrayList();
		Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();
		Map<String, HiAmt> txAmtAll = new HashMap<String, HiAmt>();
		HiAmt txAmtTot = new HiAmt(0); // 交易金额
		// 数据准备阶段，将几个值统一放入Map中处理，key为cap_typ,取试算时一个账户的所有明细将value累加，就完成用户当月实际交易额
		if (!StringUtils.isBlank(txAmt1)) {
			txAmtList.add(HiRRCConstants.AMT1);
			txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
		}

		if (!StringUtils.isBlank(txAmt2)) {
			txAmtList.add(HiRRCConstants.AMT2);
			txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		}

		if (!StringUtils.isBlank(txAmt3)) {
			txAmtList.add(HiRRCConstants.AMT3);
			txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		}

		if (!StringUtils.isBlank(txAmt4)) {
			txAmtList.add(HiRRCConstants.AMT4);
			txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		}

		if (!StringUtils.isBlank(txAmt5)) {
			txAmtList.add(HiRRCConstants.AMT5);
			txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		}

		if (!StringUtils.isBlank(txAmt6)) {
			txAmtList.add(HiRRCConstants.AMT6);
			txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		}

		if (!StringUtils.isBlank(txAmt7)) {
			txAmtList.add(HiRRCConstants.AMT7);
			txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
		}

		if (!StringUtils.isBlank(txAmt8)) {
			txAmtList.add(HiRRCConstants.AMT8);
			txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		}

		if (!StringUtils.isBlank(txAmt9)) {
			txAmtList.add(HiRRCConstants.AMT9);
			txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		}

		if (!StringUtils.isBlank(txAmt10)) {
			txAmtList.add(HiRRCConstants.AMT10);
			txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		}
		
		// The sum is stored under ALL_CAP_TYP so that the all-capital-type limits use the same key
		// scheme as single capital types. txAmtAll is copied only after this, so both maps start
		// with the same keys.
		txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
		txAmtList.add(HiRRCConstants.ALL_CAP_TYP);
		txAmtAll.putAll(txAmt);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryDftLmt = "";// 查看默认值用
		String qryMlyAmt = "";
		Map<String, String> dftLmtMap = new HashMap<String, String>();
		List dftLst = null;
		String dftCapTyp = null; //缺省类型
		String dftBusCnl = null; //业务渠道
		// 取配置的基本默认值
		qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? " +
				"AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C' AND LMT_LVL = ?";
		log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp
				+ "][" + stlRealNmFlg + "][" + lmtLvl + "]");
		// Each row is one limit: CAP_TYP and BUS_CNL give its scope, and MLY_AMT gives its amount.
		dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp,
				stlRealNmFlg, lmtLvl });
		
		// With no matching limit rows nothing can be exceeded, so the request passes without
		// reading any history.
		if (dftLst.size() == 0) { // 未配置，不需要处理
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			return true;
		}
		
		// 将默认值设置
		for (int i = 0; i < dftLst.size(); i++) {
			// Keys join CAP_TYP and BUS_CNL as plain strings, and a later row with the same pair
			// overwrites an earlier one. A limit counts as configured only when its key is
			// present, which the checks below test with get(...) != null.
			dftCapTyp = (String) ((Map) dftLst.get(i)).get("CAP_TYP");
			dftBusCnl = (String) ((Map) dftLst.get(i)).get("BUS_CNL");
			String mlyAmt = (String) ((Map) dftLst.get(i)).get("MLY_AMT");
			dftLmtMap.put(dftCapTyp + dftBusCnl, mlyAmt);
		}
		// 取用户历史入金数据
		List mlyTot = null;
		qryMlyAmt = "SELECT * FROM RRCTURMO WHERE AC_TYP = ? AND"
				+ " USR_NO = ? AND TX_TYP = ? AND TOT_MONTH = ?";
		log.info("EXEC SQL=" + qryMlyAmt + "][" + acTyp + "][" + usrNo
				+ "][" + txTyp + "][" + txDt + "]");
		mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] { acTyp,
				usrNo, txTyp, txDt });
		HiAmt allCapAllCnlAmt = new HiAmt(0); //全部资金全部渠道金额
		HiAmt allCapByCnlAmt = new HiAmt(0); //全部资金分渠道金额
		for (int j = 0; j < mlyTot.size(); j++) { // 取用户在表中的已使用情况
			HiRRCUrMo mlyAmtTot = new HiRRCUrMo();
			HiATCUtils.MapToObj((Map) mlyTot.get(j), mlyAmtTot);
			// A null MLY_STL_AMT counts as zero.
			String mlyAmt1 = mlyAmtTot.getMLY_STL_AMT() == null ? "0"
					: mlyAmtTot.getMLY_STL_AMT();
			// Every history row, whatever its channel or capital type, adds to the all-capital,
			// all-channel total, but only when that limit is configured.
			if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP
					+ HiRRCConstants.ALL_BUS_CNL) != null) { 
				allCapAllCnlAmt = allCapAllCnlAmt.add(new HiAmt(mlyAmt1));
			}
			if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP
					+ busCnl) != null
					&& mlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)) { 
				allCapByCnlAmt = allCapByCnlAmt.add(new HiAmt(mlyAmt1));
			}
			// History is added to a capital type's entry only when that type appears in this
			// request (or is ALL_CAP_TYP) and has an all-channel limit. Types with no entry are
			// skipped.
			HiAmt amtByCapAllCnl = txAmtAll.get(mlyAmtTot.getCAP_TYP());
			if (dftLmtMap.get(mlyAmtTot.getCAP_TYP()
					+ HiRRCConstants.ALL_BUS_CNL) != null && amtByCapAllCnl != null) { 
				// 如果配置了分资金全部渠道，将该用户所属资金的入金数累加保存，准备后续检查
				txAmtAll.put(mlyAmtTot.getCAP_TYP(), amtByCapAllCnl.add(new HiAmt(mlyAmt1)));
			}
			// History on the request channel is added to txAmt for any capital type present in the
			// request, even when no per-channel limit exists.
			if (mlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl) &&
					txAmt.get(mlyAmtTot.getCAP_TYP()) != null) { // 如果是同一渠道，累加数据
				txAmt.put(mlyAmtTot.getCAP_TYP(), txAmt.get(mlyAmtTot.getCAP_TYP()).add(
						new HiAmt(mlyAmt1)));
			}
		}
		
		// 全部资金全部渠道金额加上本次交易金额，并于配置的默认金额进行比较，如果大于就报错
		allCapAllCnlAmt = allCapAllCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP
				+ HiRRCConstants.ALL_BUS_CNL) != null) {
			// A check fails only when the total is strictly greater than the limit, so an exact
			// match passes. Example: with a limit of 200 and a request total of 150, history of 50
			// gives 200 and passes, while history of 60 gives 210 and fails.
			if (allCapAllCnlAmt.compareTo(new HiAmt(
					dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP
							+ HiRRCConstants.ALL_BUS_CNL))) > 0) {
				log.info(HiRRCMessageCode.MLY_STL_AMT_OUTLMT,
						"*+*mly stl amt over limit");
				riskInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.MLY_STL_AMT_OUTLMT);
				return false;
			}
		}
		
		// 全部资金分渠道金额加上本次交易金额，并于配置的默认金额进行比较，如果大于就报错
		allCapByCnlAmt = allCapByCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		// This check counts only history rows on the request channel and compares them with the
		// limit keyed by ALL_CAP_TYP plus that channel.
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null) {
			if (allCapByCnlAmt.compareTo(new HiAmt(
					dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl))) > 0) {
				log.info(HiRRCMessageCode.MLY_STL_AMT_OUTLMT,
						"*+a mly stl amt over limit");
				riskInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.MLY_STL_AMT_OUTLMT);
				return false;
			}
		}
		String amtStr = null;
		HiAmt cfgAmt = new HiAmt(0); //配置的限额
		HiAmt txAmta = new HiAmt(0); //累计交易金额
		/**
		 * 检查每个入金分资金分渠道和分资金全部渠道的限额是否超过风控比较值
		 */
		for (int k = 0; k < txAmtList.size(); k++) { // 逐个比较
			// Every listed key has an entry in both txAmtAll and txAmt, so these lookups return a
			// value. ALL_CAP_TYP comes last in the list, so its limits are checked again here
			// against the map entries.
			amtStr = dftLmtMap.get(txAmtList.get(k)+
					HiRRCConstants.ALL_BUS_CNL); //分资金全部渠道金额
			
			if (amtStr != null) { // 如果该笔入账资金下配置了上限
				cfgAmt = new HiAmt(amtStr);
				txAmta = txAmtAll.get(txAmtList.get(k));
				if (txAmta.compareTo(cfgAmt) > 0) { // 如果超出范围就直接报错，无需继续比较
					log.info(HiRRCMessageCode.MLY_STL_AMT_OUTLMT,
							"a+* mly stl amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.MLY_STL_AMT_OUTLMT);
					return false;
				}
			}
			cfgAmt = null;
			txAmta = null;
			// The per-channel check runs independently of the all-channel one, so either limit can
			// be configured alone.
			amtStr = dftLmtMap.get(txAmtList.get(k)+
					busCnl); //分资金分渠道金额
			if (amtStr != null) { // 如果该笔入账资金下配置了上限
				cfgAmt = new HiAmt(amtStr);
				txAmta = txAmt.get(txAmtList.get(k));
				if (txAmta.compareTo(cfgAmt) > 0) { // 如果超出范围就直接报错，无需继续比较
					log.info(HiRRCMessageCode.MLY_STL_AMT_OUTLMT,
							"a+a mly stl amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.MLY_STL_AMT_OUTLMT);
					return false;
				}
			}
		}
		// Reached only when every configured limit holds.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;

	}
}
