/*
 * Checks whether the approvals a payer has built up for one transaction day stay within the
 * configured daily count limits. ChkAppDayTms reads its fields from INP_DAT in the current message
 * body and stops with a MSG_CD code when a required field is blank. Otherwise it counts this
 * approval once on the amount slot named by AMT_FLG and once on the all-types total. It then adds
 * the counts stored in RRCTURDY for that day, looked up by user or by customer according to the
 * limit level. Each total is compared with the limits from HiQueryApproveLmt.QueryApproveLmt, and
 * the outcome is reported through MSG_CD and through RRC_OPER on params.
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

/**
 * Holds only the static check below and has no fields, so every input comes from the message
 * context and the parameter object passed in.
 */
public class HiChkAppDayTms {

	/**
	 * 判断当日审批笔数是否在限额内
	 * 
	 * @param ctx
	 * @param params
	 * @return 输入项缺失时返回 false
	 * @throws HiException
	 */
	public static boolean ChkAppDayTms(HiMessageContext ctx, HiRRCParam params)
			throws HiException {

		// The method returns false only when input is missing. The over-limit and within-limit
		// outcomes both return true, so callers tell them apart by MSG_CD, and only the
		// within-limit path sets RRC_OPER to 0.
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		// All inputs are read from INP_DAT and the result code is written back into the same node,
		// so callers read MSG_CD from the node they sent.
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
		// Required fields are checked one at a time in a fixed order, so when several are blank
		// only the first one's code ends up in MSG_CD. StringUtils.isBlank treats null, empty and
		// whitespace-only values alike.
		if (StringUtils.isBlank(payUsrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "PAY_USR_NO IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "PAY_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String amtFlg = riskInfo.getChildValue("AMT_FLG");
		if (StringUtils.isBlank(amtFlg)) {
			log.info(HiRRCMessageCode.AMT_FLG_ISNULL, "AMT_FLG is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.AMT_FLG_ISNULL);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}

		// PAY_CI_NO is required at every limit level, even though the user-level query below does
		// not bind it.
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_CINO_ISNULL);
			return false;
		}

		// Only the presence of each amount matters here. The values are never parsed, so even a
		// non-numeric amount still marks its slot.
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
		// A request with all ten amounts blank is rejected before any database work is done.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// cap_typ lists the non-blank amount slots, in order AMT1 to AMT10. txVol seeds 1 for
		// the slot named by AMT_FLG and 0 for the others. For example, TX_AMT1 and TX_AMT3 set
		// with AMT_FLG equal to AMT3 give cap_typ [AMT1, AMT3] and txVol {AMT1=0, AMT3=1}.
		ArrayList<String> cap_typ = new ArrayList();
		Map<String, Integer> txVol = new HashMap();
		// If AMT_FLG names a slot whose amount is blank, that slot is absent from both cap_typ and
		// txVol, and no amount slot starts at 1.
		if (!StringUtils.isBlank(txAmt1)) {

			cap_typ.add(HiRRCConstants.AMT1);
			if (HiRRCConstants.AMT1.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT1, 1);
			else
				txVol.put(HiRRCConstants.AMT1, 0);
		}
		if (!StringUtils.isBlank(txAmt2)) {

			cap_typ.add(HiRRCConstants.AMT2);
			if (HiRRCConstants.AMT2.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT2, 1);
			else
				txVol.put(HiRRCConstants.AMT2, 0);
		}
		if (!StringUtils.isBlank(txAmt3)) {

			cap_typ.add(HiRRCConstants.AMT3);
			if (HiRRCConstants.AMT3.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT3, 1);
			else
				txVol.put(HiRRCConstants.AMT3, 0);
		}
		if (!StringUtils.isBlank(txAmt4)) {

			cap_typ.add(HiRRCConstants.AMT4);
			if (HiRRCConstants.AMT4.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT4, 1);
			else
				txVol.put(HiRRCConstants.AMT4, 0);
		}
		if (!StringUtils.isBlank(txAmt5)) {

			cap_typ.add(HiRRCConstants.AMT5);
			if (HiRRCConstants.AMT5.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT5, 1);
			else
				txVol.put(HiRRCConstants.AMT5, 0);
		}
		if (!StringUtils.isBlank(txAmt6)) {

			cap_typ.add(HiRRCConstants.AMT6);
			if (HiRRCConstants.AMT6.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT6, 1);
			else
				txVol.put(HiRRCConstants.AMT6, 0);
		}
		if (!StringUtils.isBlank(txAmt7)) {

			cap_typ.add(HiRRCConstants.AMT7);
			if (HiRRCConstants.AMT7.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT7, 1);
			else
				txVol.put(HiRRCConstants.AMT7, 0);
		}
		if (!StringUtils.isBlank(txAmt8)) {

			cap_typ.add(HiRRCConstants.AMT8);
			if (HiRRCConstants.AMT8.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT8, 1);
			else
				txVol.put(HiRRCConstants.AMT8, 0);
		}
		if (!StringUtils.isBlank(txAmt9)) {

			cap_typ.add(HiRRCConstants.AMT9);
			if (HiRRCConstants.AMT9.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT9, 1);
			else
				txVol.put(HiRRCConstants.AMT9, 0);
		}
		if (!StringUtils.isBlank(txAmt10)) {

			cap_typ.add(HiRRCConstants.AMT10);
			if (HiRRCConstants.AMT10.equals(amtFlg))
				txVol.put(HiRRCConstants.AMT10, 1);
			else
				txVol.put(HiRRCConstants.AMT10, 0);
		}
		// 获取当前账户下交易天累计笔数情况
		cap_typ.add(HiRRCConstants.ALL_CAP_TYP);
		// The all-types total starts at 1 because this approval counts toward it whatever its
		// amount slot.
		txVol.put(HiRRCConstants.ALL_CAP_TYP, 1);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String qryDlyAmt = null;
		List dlyTot = null;
		// The limit level is matched ignoring case. User level narrows by account type, while
		// customer level counts across all account types. Any other level runs no query, so dlyTot
		// stays null and only this approval is counted.
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ? AND TOT_DAY = ?";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + payUsrNo + "][" + acTyp
					+ "][" + txTyp + "][" + txDt + "]");
			// Values are bound in placeholder order: user number, account type, transaction type,
			// then day.
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { payUsrNo,
					acTyp, txTyp, txDt });
		} else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE CI_NO = ? AND TX_TYP = ? AND TOT_DAY = ?";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + payCiNo + "][" + txTyp
					+ "][" + txDt + "]");
			dlyTot = dbUtil
					.execQueryBind(qryDlyAmt, new String[] { payCiNo, txTyp,
							txDt });
		}
		HiRRCUrDy dlyAmtTot = null;
		// Every returned row adds its DLY_PAY_VOL to the all-types total whatever its CAP_TYP. A
		// row adds to a single slot only when its CAP_TYP names a slot present in txVol.
		// NumberUtils.toInt yields 0 for a null or non-numeric stored count. For example, rows
		// AMT1 "2" and AMT5 "3", with only AMT1 present and flagged, give AMT1 = 1+2 = 3 and a
		// total of 1+2+3 = 6.
		if (dlyTot != null)
			for (int j = 0; j < dlyTot.size(); j++) {
				dlyAmtTot = new HiRRCUrDy();
				HiATCUtils.MapToObj((Map) dlyTot.get(j), dlyAmtTot);
				if (txVol.get(HiRRCConstants.ALL_CAP_TYP) != null) {
					txVol.put(HiRRCConstants.ALL_CAP_TYP, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol
									.get(HiRRCConstants.ALL_CAP_TYP)
									.intValue());
				}
				// The else-if chain matches at most one slot per row, because each row carries a
				// single CAP_TYP.
				if (HiRRCConstants.AMT1.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT1) != null) {
					txVol.put(HiRRCConstants.AMT1, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT1)
									.intValue());
				} else if (HiRRCConstants.AMT2.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT2) != null) {
					txVol.put(HiRRCConstants.AMT2, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT2)
									.intValue());
				} else if (HiRRCConstants.AMT3.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT3) != null) {
					txVol.put(HiRRCConstants.AMT3, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT3)
									.intValue());
				} else if (HiRRCConstants.AMT4.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT4) != null) {
					txVol.put(HiRRCConstants.AMT4, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT4)
									.intValue());
				} else if (HiRRCConstants.AMT5.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT5) != null) {
					txVol.put(HiRRCConstants.AMT5, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT5)
									.intValue());
				} else if (HiRRCConstants.AMT6.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT6) != null) {
					txVol.put(HiRRCConstants.AMT6, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT6)
									.intValue());
				} else if (HiRRCConstants.AMT7.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT7) != null) {
					txVol.put(HiRRCConstants.AMT7, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT7)
									.intValue());
				} else if (HiRRCConstants.AMT8.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT8) != null) {
					txVol.put(HiRRCConstants.AMT8, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT8)
									.intValue());
				} else if (HiRRCConstants.AMT9.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT9) != null) {
					txVol.put(HiRRCConstants.AMT9, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT9)
									.intValue());
				} else if (HiRRCConstants.AMT10.equals(dlyAmtTot.getCAP_TYP())
						&& txVol.get(HiRRCConstants.AMT10) != null) {
					txVol.put(HiRRCConstants.AMT10, NumberUtils
							.toInt(dlyAmtTot.getDLY_PAY_VOL())
							+ txVol.get(HiRRCConstants.AMT10)
									.intValue());
				}
			}
		// The limit map is looked up with the same cap-type constants held in cap_typ. Each entry
		// is itself a map whose DLY_PAY_VOL is read as a String.
		Map pay_lmt = HiQueryApproveLmt.QueryApproveLmt(dbUtil, acTyp, txTyp,
				lmtLvl, log);
		// Cap types are checked in cap_typ order, from AMT1 up to the all-types total last. The
		// first one over its limit ends the check.
		for (int i = 0; i < cap_typ.size(); i++) {
			Integer vol1;
			Integer vol2;
			// The count checked is this cap type's count in txVol, history included. For example,
			// with AMT_FLG naming the type, stored "2" and "1" give 4, which passes a limit of "4"
			// and fails a limit of "3".
			vol1 = txVol.get(cap_typ.get(i));
			log.info("old_vol: "
					+ vol1
					+ "txVol:"
					+ txVol.toString());
			Map lmtMap = (Map) pay_lmt.get(cap_typ.get(i));
			// A cap type with no limit entry, or with no DLY_PAY_VOL in it, is not limited. A
			// present limit must be a numeric String: any other type fails the cast, and
			// non-numeric text makes Integer.valueOf throw NumberFormatException, which leaves the
			// method.
			if ((lmtMap != null) && (lmtMap.get("DLY_PAY_VOL") != null)) {
				vol2 = Integer.valueOf((String) lmtMap.get("DLY_PAY_VOL"));
				log.info("new_vol: " + vol2);
				if ((vol1 != null) && (vol1.compareTo(vol2) > 0)) {
					log.info(HiRRCMessageCode.APPROVE_DLYVOL_OUT_LMT,
							"approve day vol over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.APPROVE_DLYVOL_OUT_LMT);
					// This return leaves RRC_OPER untouched, so MSG_CD is the only sign that a
					// limit was exceeded.
					return true;
				}
			}
		}
		// Reached only when no checked cap type exceeded its limit, which includes the case where
		// no limit was found for any of them.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
}
