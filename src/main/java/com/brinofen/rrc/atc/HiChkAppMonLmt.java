/*
 * Checks whether a payment request, plus what was already paid this month, goes over the monthly
 * approval limits. The check reads its inputs from the INP_DAT node and rejects a request that
 * lacks a required field. It then builds an amount for each capital type given, and a total across
 * them. Month-to-date amounts from RRCTURMO are added, at user or CI level, and each sum is
 * compared with the limits that HiQueryApproveLmt returns. The outcome goes back through the
 * return value and a MSG_CD child written on the same INP_DAT node.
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
 * Stateless holder for the static check; every working value is local to one call, so concurrent
 * calls share nothing here.
 */
public class HiChkAppMonLmt {

	/**
	 * Returns false only when required input is missing, with MSG_CD naming the field; otherwise
	 * it returns true, and MSG_CD tells an over-limit result apart from success.
	 */
	public static boolean ChkAppMonLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");

		String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
		if (StringUtils.isBlank(payUsrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "PAY_USR_NO IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		// The first six characters of TX_DT become the month key matched against TOT_MONTH, so
		// TX_DT must hold at least six characters or substring throws.
		String txMo = txDt.substring(0, 6);
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "PAY_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "LMT_LVL IS NULL");
			riskInfo
					.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "PAY_CI_NO IS NULL");
			riskInfo
					.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
			return false;
		}
		// 取金额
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

		// Rejects only when all ten amounts are blank; one non-blank amount is enough to go on.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "INPUT AMT IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}

		// 按资金类型统计 以便查询出具体限额比较
		List<String> capTyp = new ArrayList<String>();
		// txAmt maps each capital-type constant to its running amount, while capTyp keeps the
		// order in which those types are checked against limits.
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
		// 合计全部资金类型的 放最后
		capTyp.add(HiRRCConstants.ALL_CAP_TYP);
		// Being last in capTyp, the combined total is compared only after every single capital
		// type has passed.
		txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String qryMlyAmt = null;
		List mlyTot = null;
		// 个人级限额监控
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)) {
			qryMlyAmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ?";
			log.info("EXEC SQL=" + qryMlyAmt + "][" + payUsrNo + "][" + acTyp
					+ "][" + txTyp + "][" + txMo + "]");
			mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] { payUsrNo,
					acTyp, txTyp, txMo });
			// 集团级限额监控
		} else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)) {
			// The CI-level query has no account-type filter, so rows for every account type under
			// the CI count toward the month.
			qryMlyAmt = "SELECT * FROM RRCTURMO WHERE CI_NO = ? AND TX_TYP = ? AND TOT_MONTH = ? ";
			log.info("EXEC SQL=" + qryMlyAmt + "][" + payCiNo + "][" + txTyp
					+ "][" + txMo + "]");
			mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] { payCiNo,
					txTyp, txMo });
		}
		// 累加本月已发生金额
		if (mlyTot != null) {
			// Each row is copied into a HiRRCUrMo, and a null MLY_PAY_AMT counts as zero.
			for (int j = 0; j < mlyTot.size(); j++) {
				HiRRCUrMo mlyAmtTot = new HiRRCUrMo();
				HiATCUtils.MapToObj((Map) mlyTot.get(j),
						mlyAmtTot);
				String mlyAmt = (mlyAmtTot.getMLY_PAY_AMT() == null ? "0"
						: mlyAmtTot.getMLY_PAY_AMT());
				if (txAmt.get(HiRRCConstants.ALL_CAP_TYP) != null) {
					txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmt.get(
							HiRRCConstants.ALL_CAP_TYP).add(new HiAmt(mlyAmt)));
				}
				// A row is added to a single capital type only when this request also carries that
				// type; a stored amount for any other type raises just the total.
				if (HiRRCConstants.AMT1.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT1) != null) {
					txAmt.put(HiRRCConstants.AMT1, txAmt.get(
							HiRRCConstants.AMT1).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT2.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT2) != null) {
					txAmt.put(HiRRCConstants.AMT2, txAmt.get(
							HiRRCConstants.AMT2).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT3.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT3) != null) {
					txAmt.put(HiRRCConstants.AMT3, txAmt.get(
							HiRRCConstants.AMT3).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT4.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT4) != null) {
					txAmt.put(HiRRCConstants.AMT4, txAmt.get(
							HiRRCConstants.AMT4).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT5.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT5) != null) {
					txAmt.put(HiRRCConstants.AMT5, txAmt.get(
							HiRRCConstants.AMT5).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT6.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT6) != null) {
					txAmt.put(HiRRCConstants.AMT6, txAmt.get(
							HiRRCConstants.AMT6).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT7.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT7) != null) {
					txAmt.put(HiRRCConstants.AMT7, txAmt.get(
							HiRRCConstants.AMT7).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT7.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT7) != null) {
					txAmt.put(HiRRCConstants.AMT8, txAmt.get(
							HiRRCConstants.AMT8).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT8.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT8) != null) {
					txAmt.put(HiRRCConstants.AMT8, txAmt.get(
							HiRRCConstants.AMT8).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT9.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT9) != null) {
					txAmt.put(HiRRCConstants.AMT9, txAmt.get(
							HiRRCConstants.AMT9).add(new HiAmt(mlyAmt)));
				} else if (HiRRCConstants.AMT10.equals(mlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT10) != null) {
					txAmt.put(HiRRCConstants.AMT10, txAmt.get(
							HiRRCConstants.AMT10).add(new HiAmt(mlyAmt)));
				}
			}
		}

		// 取出 账户类型和交易类型的审批限额
		Map<String, Map<String, String>> payLmt = HiQueryApproveLmt
				.QueryApproveLmt(dbUtil, acTyp, txTyp, lmtLvl, log);
		// Types are checked in capTyp order, and the first one over its limit ends the method.
		for (int i = 0; i < capTyp.size(); i++) {

			HiAmt amt1 = txAmt.get(capTyp.get(i));
			Map<String, String> lmtMap = payLmt.get(capTyp.get(i));
			// A type with no limit entry, or no MLY_AMT in it, is not limited and is skipped.
			if (lmtMap != null && lmtMap.get("MLY_AMT") != null) {
				HiAmt amt2 = new HiAmt(lmtMap.get("MLY_AMT"));
				// The test is strictly greater, so an amount equal to the limit passes; with a
				// limit of 150, a sum of 150 passes and 151 fails.
				if (amt1 != null && amt1.compareTo(amt2) > 0) {
					log.info(HiRRCMessageCode.APPROVE_MLYAMT_OUT_LMT,
							"approve mon amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.APPROVE_MLYAMT_OUT_LMT);
					// Returns true with the over-limit code and leaves RRC_OPER unset, so callers
					// must read MSG_CD rather than the return value to see a breach.
					return true;
				}
			}
		}

		// Reached only when no capital type and not the total went over its monthly limit.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
}
