/*
 * Keeps run counters in table RRCTCONT, one row per user number, account type and TX_TYP, counting
 * how many transactions of the same type a payer (TOT_PAY) or payee (TOT_STL) has made in a row.
 * UpdateContinusStat reads INP_DAT from the current message and, according to TOT_FLG, fills a
 * HiRRCCont for the payer side, the payee side or both. It hands that object to updatePayContTot
 * or updateStlContTot. Each helper reads all rows of that user and account type and zeroes the
 * other types' counters. It then sets the current type's counter to its previous value plus one,
 * or inserts a row when the type is new. Problems are reported by adding a message code to the
 * context, not through the return value.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCCont;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiCmlContStatistc {
	/**
	 * Returns 0 on success and on every rejected input, so callers learn of a problem only from
	 * the message HiATCUtils.addMsg attaches to ctx. Processing stops at the first failure, so in
	 * the both-sides case a failing payee update comes after the payer rows have already been
	 * changed.
	 */
	public static int UpdateContinusStat(HiATLParam argsMap, HiMessageContext ctx) throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiATCUtils.getOutputData(ctx);

		// Without an INP_DAT node nothing is counted; the missing input is logged and reported as
		// STAT_INPUT_ISNULL.
		if (inpDat == null) {
			log.info(HiRRCMessageCode.STAT_INPUT_ISNULL,
					"statistic input is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.STAT_INPUT_ISNULL,
					new String[] {});
			return 0;
		}

		String txTyp = HiArgUtils.getStringNotNull(inpDat, "TX_TYP");
		String payUsrNo = inpDat.getChildValue("PAY_USR_NO");
		String payAcTyp = inpDat.getChildValue("PAY_AC_TYP");
		String payCiNo = inpDat.getChildValue("PAY_CI_NO");
		String stlUsrNo = inpDat.getChildValue("STL_USR_NO");
		String stlAcTyp = inpDat.getChildValue("STL_AC_TYP");
		String stlCiNo = inpDat.getChildValue("STL_CI_NO");
		String totFlg = inpDat.getChildValue("TOT_FLG");
		// The sum starts at zero and only non-blank TX_AMT1 to TX_AMT10 values are added, so blank
		// or absent fields count as nothing; with only TX_AMT1 and TX_AMT3 present the total is
		// their sum.
		HiAmt txAmt = new HiAmt(0);
		String txAmt1 = inpDat.getChildValue("TX_AMT1");
		String txAmt2 = inpDat.getChildValue("TX_AMT2");
		String txAmt3 = inpDat.getChildValue("TX_AMT3");
		String txAmt4 = inpDat.getChildValue("TX_AMT4");
		String txAmt5 = inpDat.getChildValue("TX_AMT5");
		String txAmt6 = inpDat.getChildValue("TX_AMT6");
		String txAmt7 = inpDat.getChildValue("TX_AMT7");
		String txAmt8 = inpDat.getChildValue("TX_AMT8");
		String txAmt9 = inpDat.getChildValue("TX_AMT9");
		String txAmt10 = inpDat.getChildValue("TX_AMT10");

		if (!StringUtils.isBlank(txAmt1)) {
			txAmt = txAmt.add(new HiAmt(txAmt1));
		}

		if (!StringUtils.isBlank(txAmt2)) {
			txAmt = txAmt.add(new HiAmt(txAmt2));
		}

		if (!StringUtils.isBlank(txAmt3)) {
			txAmt = txAmt.add(new HiAmt(txAmt3));
		}

		if (!StringUtils.isBlank(txAmt4)) {
			txAmt = txAmt.add(new HiAmt(txAmt4));
		}

		if (!StringUtils.isBlank(txAmt5)) {
			txAmt = txAmt.add(new HiAmt(txAmt5));
		}

		if (!StringUtils.isBlank(txAmt6)) {
			txAmt = txAmt.add(new HiAmt(txAmt6));
		}

		if (!StringUtils.isBlank(txAmt7)) {
			txAmt = txAmt.add(new HiAmt(txAmt7));
		}

		if (!StringUtils.isBlank(txAmt8)) {
			txAmt = txAmt.add(new HiAmt(txAmt8));
		}

		if (!StringUtils.isBlank(txAmt9)) {
			txAmt = txAmt.add(new HiAmt(txAmt9));
		}

		if (!StringUtils.isBlank(txAmt10)) {
			txAmt = txAmt.add(new HiAmt(txAmt10));
		}

		HiRRCCont contInfo;
		String ret;
		String statFlg;
		// TOT_FLG 0 counts the payer only, 1 the payee only and 2 both; any other value, null
		// included, is rejected with TOT_FLG_ERR.
		if ("0".equals(totFlg)) {
			// 付款方连续记录统计
			if (StringUtils.isBlank(payUsrNo)
					|| StringUtils.isBlank(payCiNo)) {
				log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
						"pay user no or ci_no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL,
						new String[] {});
				return 0;
			}

			// USR_NO and AC_TYP select the rows to update; CI_NO is used by the helpers only when
			// a new row is inserted.
			contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(payUsrNo);
			contInfo.setAC_TYP(payAcTyp);
			contInfo.setCI_NO(payCiNo);
			statFlg = "0";
			log.info("ONLY CONTINUES PAY STATISTIC INFO:" + contInfo);
			ret = updatePayContTot(log, dbUtil, contInfo, statFlg, txAmt);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret, new String[] {});
				return 0;
			}
		} else if ("1".equals(totFlg)) {
			// 收款方连续记录统计
			if (StringUtils.isBlank(stlUsrNo)
					|| StringUtils.isBlank(stlCiNo)) {
				log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
						"stl user no or ci_no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL,
						new String[] {});
				return 0;
			}

			contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setCI_NO(stlCiNo);
			contInfo.setUSR_NO(stlUsrNo);
			contInfo.setAC_TYP(stlAcTyp);
			statFlg = "1";
			log.info("ONLY CONTINUES STL STATISTIC INFO:" + contInfo);
			ret = updateStlContTot(log, dbUtil, contInfo, statFlg, txAmt);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret, new String[] {});
				return 0;
			}

		} else if ("2".equals(totFlg)) {
			// 收款方连续记录统计
			if (StringUtils.isBlank(stlUsrNo)
					|| StringUtils.isBlank(stlCiNo)) {
				log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
						"stl user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL,
						new String[] {});
				return 0;
			}

			// 付款方连续记录统计
			if (StringUtils.isBlank(payUsrNo)
					|| StringUtils.isBlank(payCiNo)) {
				log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
						"pay user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL,
						new String[] {});
				return 0;
			}

			// Both identities were checked above before any update, so a missing one changes no
			// row; the payer side is counted first.
			contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(payUsrNo);
			contInfo.setAC_TYP(payAcTyp);
			contInfo.setCI_NO(payCiNo);
			statFlg = "0";
			log.info("BOTH CONTINUES PAY STATISTIC INFO1:" + contInfo);
			ret = updatePayContTot(log, dbUtil, contInfo, statFlg, txAmt);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret, new String[] {});
				return 0;
			}

			// The same contInfo object is reused, so every field, TX_TYP included, is set again to
			// the payee values before the second call.
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(stlUsrNo);
			contInfo.setAC_TYP(stlAcTyp);
			contInfo.setCI_NO(stlCiNo);
			statFlg = "1";
			log.info("BOTH CONTINUES STL STATISTIC INFO2:" + contInfo);
			ret = updateStlContTot(log, dbUtil, contInfo, statFlg, txAmt);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret, new String[] {});
				return 0;
			}

		} else {
			log.info(HiRRCMessageCode.TOT_FLG_ERR, "tot_flg error");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TOT_FLG_ERR, new String[] {});
			return 0;
		}

		return 0;
	}

	/**
	 * Returns null on success or CONT_PAY_UPD_FAIL when any statement changes no row. Example:
	 * rows A with TOT_PAY 3 and B with 2, and a type A transaction: both become 0, then A is set
	 * to 3+1=4, leaving A=4 and B=0. A type C transaction instead zeroes both and inserts C with
	 * TOT_PAY 1 and TOT_STL 0.
	 */
	private static String updatePayContTot(Logger log, HiDataBaseUtil dbUtil,
			HiRRCCont contInfo, String statFlg, HiAmt txAmt)
			throws HiException {
		String msgCod = null;
		List<?> contLst;
		String qryCont = null;
		String updCont = null;
		String addCont = null;
		String txTyp;
		String totVol;
		int ret = 0;
		// Reads every row of this user and account type, across all TX_TYP values, not only the
		// current one.
		qryCont = "SELECT * FROM RRCTCONT WHERE USR_NO = ? AND AC_TYP = ? ";
		contLst = dbUtil.execQueryBind(qryCont,
				new String[] { contInfo.getUSR_NO(),
						contInfo.getAC_TYP() });

		// Maps TX_TYP to TOT_PAY as read; if two rows share a TX_TYP the later one wins. The map
		// keeps the old counts, which the increment below needs after the table has been zeroed.
		Map<String, String> txTypMap = new HashMap<String, String>();
		for (int i = 0; i < contLst.size(); i++) {
			txTyp = (String) ((Map) contLst.get(i)).get("TX_TYP");
			totVol = null;
			totVol = (String) ((Map) contLst.get(i)).get("TOT_PAY");
			txTypMap.put(txTyp, totVol);
		}

		// Any existing row has its payer run broken, so all TOT_PAY values of this user and
		// account type are zeroed first; the current type is raised again right after.
		if (txTypMap.size() > 0) {
			updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
			log.info("UPDATE PAY ALL ZERO SQL=" + updCont + "]["
					+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
					+ "]");
			ret = dbUtil.execUpdateBind(updCont, new String[] {
					contInfo.getUSR_NO(), contInfo.getAC_TYP() });
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						" update pay records to zero fail");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}

		if (txTypMap.containsKey(contInfo.getTX_TYP())) {
			updCont = "UPDATE RRCTCONT SET TOT_PAY = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";

			// NumberUtils.toInt gives 0 for a null or non-numeric TOT_PAY, so such a row restarts
			// at 1.
			String totPay = String.valueOf(NumberUtils.toInt(txTypMap
					.get(contInfo.getTX_TYP())) + 1);
			ret = dbUtil.execUpdateBind(updCont,
					new String[] { totPay, contInfo.getUSR_NO(),
							contInfo.getAC_TYP(), contInfo.getTX_TYP() });
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"comsume update pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		} else {
			// A type not yet seen for this user and account type starts its run at one payment,
			// with the payee counter at 0.
			addCont = "INSERT INTO RRCTCONT(CI_NO,USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,?,'1','0', TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
			ret = dbUtil.execUpdateBind(addCont, new String[] {
					contInfo.getCI_NO(), contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP() });
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"comsume insert pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}

		return msgCod;
	}

	/**
	 * Works on TOT_STL the way updatePayContTot works on TOT_PAY, but zeroes other rows only when
	 * they exist: with a single row of the current type and TOT_STL 2, that row simply becomes 3.
	 * Failures return CONT_PAY_UPD_FAIL, the same code the payer side uses.
	 */
	public static String updateStlContTot(Logger log, HiDataBaseUtil dbUtil,
			HiRRCCont contInfo, String statFlg, HiAmt txAmt)
			throws HiException {
		String msgCd = null;
		List<?> contLst;
		String qryCont;
		String updCont = null;
		String addCont = null;
		String txTyp;
		String totVol;
		String msgCod = null;
		int ret = 0;
		qryCont = "SELECT * FROM RRCTCONT WHERE USR_NO = ? AND AC_TYP = ? ";
		contLst = dbUtil.execQueryBind(qryCont,
				new String[] { contInfo.getUSR_NO(),
						contInfo.getAC_TYP() });

		Map<String, String> txTypMap = new HashMap<String, String>();
		for (int i = 0; i < contLst.size(); i++) {
			txTyp = (String) ((Map) contLst.get(i)).get("TX_TYP");
			totVol = null;
			totVol = (String) ((Map) contLst.get(i)).get("TOT_STL");
			txTypMap.put(txTyp, totVol);
		}

		if (txTypMap.containsKey(contInfo.getTX_TYP())) {
			// Zeroing is needed only when rows of other types exist; this type's row is
			// overwritten by the increment below anyway.
			if (txTypMap.size() > 1) {
				updCont = "UPDATE RRCTCONT SET TOT_STL = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("UPDATE STL ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, new String[] {
						contInfo.getUSR_NO(), contInfo.getAC_TYP() });
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
							" update stl records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}

			updCont = "UPDATE RRCTCONT SET TOT_STL = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";
			// As on the payer side, a null or non-numeric TOT_STL counts as 0, so the row becomes
			// 1.
			String totStl = String.valueOf(NumberUtils.toInt(txTypMap
					.get(contInfo.getTX_TYP())) + 1);

			ret = dbUtil.execUpdateBind(updCont,
					new String[] { totStl, contInfo.getUSR_NO(),
							contInfo.getAC_TYP(), contInfo.getTX_TYP() });

			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"update stl records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		} else {
			// A new type ends the run of each existing type, so those rows are zeroed before the
			// new row is inserted with TOT_STL 1 and TOT_PAY 0.
			if (txTypMap.size() >= 1) {
				updCont = "UPDATE RRCTCONT SET TOT_STL = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("UPDATE STL ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, new String[] {
						contInfo.getUSR_NO(), contInfo.getAC_TYP() });
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
							" update stl records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}
			addCont = "INSERT INTO RRCTCONT(CI_NO, USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,?,'0','1',TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";

			ret = dbUtil.execUpdateBind(addCont, new String[] {
					contInfo.getCI_NO(), contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP() });
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"insert stl records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}

		// Reaching this point means every statement changed at least one row, and the result is
		// null.
		return msgCd;
	}
}
