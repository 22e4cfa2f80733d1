/*
 * Checks whether a payer's authorized daily cumulative amounts would exceed the configured daily
 * limits once this transaction is added. It reads payer and transaction fields from the INP_DAT
 * node of the current message, and returns false with a MSG_CD code when a required field, or
 * every amount, is blank. Non-blank TX_AMT1 to TX_AMT10 values are keyed by capital type, along
 * with their grand total. The day's recorded usage from RRCTURDY is then added, looked up by user
 * number or by customer number according to LMT_LVL. Each accumulated amount is compared with the
 * DLY_AMT limit from HiQueryApproveLmt, and results are reported through MSG_CD, DFT_LMT and the
 * RRC_OPER field of params.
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

/**
 * 描述: 授权日累计金额超限检查
 */
public class HiChkAppDayLmt {

	/**
	 * Returns false only when input validation fails; both the over-limit and within-limit
	 * outcomes return true, so callers must read MSG_CD to tell them apart.
	 */
	public static boolean ChkAppDayLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		// Every input is read from this INP_DAT node and every result code is written back to it,
		// so the caller finds MSG_CD on the node it filled in.
		HiETF riskInfo = root.getChildNode("INP_DAT");

		String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");// 付款人用户注册号
		// Fields are validated in a fixed order and the method stops at the first blank one, so
		// only one MSG_CD is reported even when several fields are missing.
		if (StringUtils.isBlank(payUsrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "PAY_USR_NO IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		String txDt = riskInfo.getChildValue("TX_DT");// 交易日期
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");// 账户类型
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,
					"PAY_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");// 交易类型
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");// 限额级别
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		// Required at every limit level, although only the customer-level query below uses it.
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");// 付款人客户号
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_CINO_ISNULL);
			return false;
		}
		// 本次交易的各金额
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
		// 所有金额同时为空
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			// StringUtils.isBlank treats null, empty and whitespace-only values alike, so an
			// amount holding only spaces counts as absent here and in the checks below.
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,
					"input amt is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// 将输入金额分别放入各空间
		ArrayList<String> capTyp = new ArrayList<String>();
		// capTyp fixes the order in which types are checked against limits, and txAmt holds the
		// running amount for each type; only types with a non-blank input get an entry.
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
		// The grand total is appended last, so it is checked after every individual type. Example:
		// TX_AMT1 "100" and TX_AMT3 "50" give capTyp [AMT1, AMT3, ALL_CAP_TYP] with amounts 100,
		// 50 and 150.
		capTyp.add(HiRRCConstants.ALL_CAP_TYP);
		txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// Returns limit rows keyed by the same cap-type constants used in capTyp, each expected to
		// carry a DLY_AMT column.
		Map<String, Map<String, String>> pay_lmt = HiQueryApproveLmt
				.QueryApproveLmt(dbUtil, acTyp, txTyp, lmtLvl, log);

		String qryDlyAmt = null;
		List dlyTot = null;
		// The level match ignores case. When LMT_LVL matches neither constant, no query runs,
		// dlyTot stays null, and limits are compared against this transaction's amounts alone.
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ? AND TOT_DAY = ?";

			log.info("EXEC SQL=" + qryDlyAmt + "][" + payUsrNo + "][" + acTyp
					+ "][" + txTyp + "][" + txDt + "]");

			// Bind values follow the placeholder order; TOT_DAY is matched against TX_DT exactly
			// as received, and the user level also filters by account type while the customer
			// level does not.
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { payUsrNo,
					acTyp, txTyp, txDt });
		} else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE CI_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + payCiNo + "][" + txTyp
					+ "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { payCiNo,
					txTyp, txDt });
		}

		// 将已用金额汇总
		if (dlyTot != null) {
			for (int j = 0; j < dlyTot.size(); j++) {
				// Each row is mapped onto an entity so that CAP_TYP and DLY_PAY_AMT can be read; a
				// null DLY_PAY_AMT is treated as zero.
				HiRRCUrDy dlyAmtTot = new HiRRCUrDy();
				HiATCUtils.MapToObj((Map<String, String>) dlyTot.get(j),
						dlyAmtTot);

				String dlyAmt = dlyAmtTot.getDLY_PAY_AMT() == null ? "0"
						: dlyAmtTot.getDLY_PAY_AMT();
				// Every row adds to the grand total whatever its CAP_TYP, while a per-type entry
				// grows only if that type appears in this transaction. Example: rows AMT1=300 and
				// AMT2=200, with this transaction carrying only AMT1=100, give AMT1 400 and a
				// total of 600.
				if (txAmt.get(HiRRCConstants.ALL_CAP_TYP) != null) {
					txAmt.put(HiRRCConstants.ALL_CAP_TYP,
							txAmt.get(HiRRCConstants.ALL_CAP_TYP).add(
									new HiAmt(dlyAmt)));
				}
				// The else-if chain lets each row update at most one per-type entry.
				if (HiRRCConstants.AMT1.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT1) != null) {
					txAmt.put(HiRRCConstants.AMT1, txAmt
							.get(HiRRCConstants.AMT1).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT2.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT2) != null) {
					txAmt.put(HiRRCConstants.AMT2, txAmt
							.get(HiRRCConstants.AMT2).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT3.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT3) != null) {
					txAmt.put(HiRRCConstants.AMT3, txAmt
							.get(HiRRCConstants.AMT3).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT4.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT4) != null) {
					txAmt.put(HiRRCConstants.AMT4, txAmt
							.get(HiRRCConstants.AMT4).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT5.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT5) != null) {
					txAmt.put(HiRRCConstants.AMT5, txAmt
							.get(HiRRCConstants.AMT5).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT6.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT6) != null) {
					txAmt.put(HiRRCConstants.AMT6, txAmt
							.get(HiRRCConstants.AMT6).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT7.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT7) != null) {
					txAmt.put(HiRRCConstants.AMT7, txAmt
							.get(HiRRCConstants.AMT7).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT7.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT7) != null) {
					txAmt.put(HiRRCConstants.AMT8, txAmt
							.get(HiRRCConstants.AMT8).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT8.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT8) != null) {
					txAmt.put(HiRRCConstants.AMT8, txAmt
							.get(HiRRCConstants.AMT8).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT9.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT9) != null) {
					txAmt.put(HiRRCConstants.AMT9, txAmt
							.get(HiRRCConstants.AMT9).add(new HiAmt(dlyAmt)));
				} else if (HiRRCConstants.AMT10.equals(dlyAmtTot.getCAP_TYP())
						&& txAmt.get(HiRRCConstants.AMT10) != null) {
					txAmt.put(HiRRCConstants.AMT10, txAmt
							.get(HiRRCConstants.AMT10).add(new HiAmt(dlyAmt)));
				}
			}
		}
		// 判断总金额，每一空间是否超过限额
		for (int i = 0; i < capTyp.size(); i++) {
			// Types with no limit row, or no DLY_AMT in it, are skipped rather than treated as
			// over the limit.
			HiAmt amt1 = txAmt.get(capTyp.get(i));
			Map<String, String> lmtMap = pay_lmt.get(capTyp
					.get(i));

			if ((lmtMap != null) && (lmtMap.get("DLY_AMT") != null)) {
				HiAmt amt2 = new HiAmt(lmtMap.get("DLY_AMT"));
				// The comparison is strict, so an accumulated amount equal to the limit passes.
				if ((amt1 != null) && (amt1.compareTo(amt2) > 0)) {
					log.info(HiRRCMessageCode.APPROVE_DLYAMT_OUT_LMT,
							"approve day amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.APPROVE_DLYAMT_OUT_LMT);
					// DFT_LMT reports the limit of the first type found over it, because the
					// method returns right here.
					riskInfo.setChildValue("DFT_LMT",
							lmtMap.get("DLY_AMT"));

					return true;
				}
			}
		}
		// Reached only when no checked type exceeds its limit; this is the only path that sets
		// RRC_OPER.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
}
