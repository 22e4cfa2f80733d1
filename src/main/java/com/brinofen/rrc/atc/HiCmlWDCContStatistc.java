/*
 * Keeps per-user, per-account-type counters of consecutive transactions in RRCTCONT, one row per
 * TX_TYP with a pay streak (TOT_PAY) and a settlement streak (TOT_STL). UpdateContinusStatistic
 * reads the INP_DAT node, sums up to ten amounts and checks RRCTCTLM to see whether the type is a
 * consumption type. It then routes by TOT_FLG to the pay side, the settlement side, or both. Each
 * updater loads the user's rows into a type-to-count map, resets other types' counters to '0'
 * (with WITH_DRAW_CASH exceptions on the pay side), then writes the old count plus one for the
 * current type or inserts a new row. Updaters return null on success or a message code, which the
 * entry point adds to the context.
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
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCCont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Has no fields, so every method works only through its arguments and the database.
 */
public class HiCmlWDCContStatistc {

	/**
	 * Returns 0 on every path, success or failure. The outcome reaches the caller only through
	 * message codes added with HiATCUtils.addMsg, so callers must read the context's messages, not
	 * the return value.
	 */
	public int UpdateContinusStatistic(HiATLParam argsMap,
			HiMessageContext ctx) throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		// Without an INP_DAT node nothing is written and only STAT_INPUT_ISNULL is recorded.
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiATCUtils.getOutputData(ctx);
		if (inpDat == null) {
			log.info(HiRRCMessageCode.STAT_INPUT_ISNULL, "statistic input is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.STAT_INPUT_ISNULL);
			return 0;
		}
		String txTyp = HiArgUtils.getStringNotNull(inpDat, "TX_TYP");
		// The user numbers may be null and are checked only in the branches that use them. The
		// account types are never checked and are passed on as they are.
		String payUsrNo = inpDat.getChildValue("PAY_USR_NO");
		String payAcTyp = inpDat.getChildValue("PAY_AC_TYP");
		String stlUsrNo = inpDat.getChildValue("STL_USR_NO");
		String stlAcTyp = inpDat.getChildValue("STL_AC_TYP");
		String totFlg = inpDat.getChildValue("TOT_FLG");

		// Blank, empty or null amounts are skipped. For example, TX_AMT1=100, TX_AMT2 blank and
		// TX_AMT3=50 give 150, and all blank leaves 0. The total is compared only on the pay side,
		// against the WDC_PAY_LMT_AMT limit.
		HiAmt txAmt = new HiAmt(0);
		String TXAmt1 = inpDat.getChildValue("TX_AMT1");
		String TXAmt2 = inpDat.getChildValue("TX_AMT2");
		String TXAmt3 = inpDat.getChildValue("TX_AMT3");
		String TXAmt4 = inpDat.getChildValue("TX_AMT4");
		String TXAmt5 = inpDat.getChildValue("TX_AMT5");
		String TXAmt6 = inpDat.getChildValue("TX_AMT6");
		String TXAmt7 = inpDat.getChildValue("TX_AMT7");
		String TXAmt8 = inpDat.getChildValue("TX_AMT8");
		String TXAmt9 = inpDat.getChildValue("TX_AMT9");
		String TXAmt10 = inpDat.getChildValue("TX_AMT10");
		if (!StringUtils.isBlank(TXAmt1)) {
			txAmt = txAmt.add(new HiAmt(TXAmt1));
		}
		if (!StringUtils.isBlank(TXAmt2)) {
			txAmt = txAmt.add(new HiAmt(TXAmt2));
		}
		if (!StringUtils.isBlank(TXAmt3)) {
			txAmt = txAmt.add(new HiAmt(TXAmt3));
		}
		if (!StringUtils.isBlank(TXAmt4)) {
			txAmt = txAmt.add(new HiAmt(TXAmt4));
		}
		if (!StringUtils.isBlank(TXAmt5)) {
			txAmt = txAmt.add(new HiAmt(TXAmt5));
		}
		if (!StringUtils.isBlank(TXAmt6)) {
			txAmt = txAmt.add(new HiAmt(TXAmt6));
		}
		if (!StringUtils.isBlank(TXAmt7)) {
			txAmt = txAmt.add(new HiAmt(TXAmt7));
		}
		if (!StringUtils.isBlank(TXAmt8)) {
			txAmt = txAmt.add(new HiAmt(TXAmt8));
		}
		if (!StringUtils.isBlank(TXAmt9)) {
			txAmt = txAmt.add(new HiAmt(TXAmt9));
		}
		if (!StringUtils.isBlank(TXAmt10)) {
			txAmt = txAmt.add(new HiAmt(TXAmt10));
		}
		// txFlg is '1' when TX_TYP equals the PARM_VAL of any RRCTCTLM row whose PARM_ID starts
		// with CSM_TYP, else '0'. With no such rows every type gets '0'. The flag picks which pay
		// rule updatePayContTot applies.
		String txFlg = null;
		ArrayList<String> txTypTot = new ArrayList<String>();
		List<?> txTypTotLst = dbUtil.execQueryBind("SELECT * FROM RRCTCTLM WHERE PARM_ID LIKE 'CSM_TYP%'");
		for (int i = 0; i < txTypTotLst.size(); i++) {
			// Each row is a Map keyed by column name, and the cast requires PARM_VAL to be a
			// String.
			String parmVal = (String) ((Map) txTypTotLst.get(i))
					.get("PARM_VAL");
			txTypTot.add(parmVal);
		}
		if (txTypTot.contains(txTyp)) {
			txFlg = "1";
		} else {
			txFlg = "0";
		}
		// '0' updates the pay user only, '1' the settlement user only and '2' both. Any other
		// value, null included, is rejected with TOT_FLG_ERR before any write.
		if ("0".equals(totFlg)) {
			if (payUsrNo == null) {
				log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "pay user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL);
				return 0;
			}
			HiRRCCont contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(payUsrNo);
			contInfo.setAC_TYP(payAcTyp);
			String statFlg = "0";
			log.info("ONLY CONTINUES PAY STATISTIC INFO:" + contInfo);
			String ret = updatePayContTot(log, dbUtil, contInfo, statFlg, txAmt,
					txFlg);
			// A non-null result is a message code. It is recorded and processing stops with the
			// usual 0.
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret);
				return 0;
			}
		} else if ("1".equals(totFlg)) {
			if (stlUsrNo == null) {
				log.info(HiRRCMessageCode.STL_USRNO_ISNULL, "stl user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL);
				return 0;
			}
			HiRRCCont contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(stlUsrNo);
			contInfo.setAC_TYP(stlAcTyp);
			String statFlg = "1";
			log.info("ONLY CONTINUES STL STATISTIC INFO:" + contInfo);
			String ret = updateStlContTot(log, dbUtil, contInfo, statFlg, txAmt,
					txFlg);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret);
				return 0;
			}
		} else if ("2".equals(totFlg)) {
			// Both user numbers are validated before any write, so a missing one leaves the table
			// untouched. The settlement number is checked first, so its code is the one recorded
			// when both are missing.
			if (stlUsrNo == null) {
				log.info(HiRRCMessageCode.STL_USRNO_ISNULL, "stl user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL);
				return 0;
			}
			if (payUsrNo == null) {
				log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "pay user no is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL);
				return 0;
			}
			HiRRCCont contInfo = new HiRRCCont();
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(payUsrNo);
			contInfo.setAC_TYP(payAcTyp);
			String statFlg = "0";
			log.info("BOTH CONTINUES PAY STATISTIC INFO1:" + contInfo);
			// The pay side runs first; if it returns a code, the settlement side is not attempted.
			String ret = updatePayContTot(log, dbUtil, contInfo, statFlg,
					txAmt, txFlg);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret);
				return 0;
			}
			// The same HiRRCCont is reused; all three key fields are set again so nothing of the
			// pay user carries over.
			contInfo.setTX_TYP(txTyp);
			contInfo.setUSR_NO(stlUsrNo);
			contInfo.setAC_TYP(stlAcTyp);
			statFlg = "1";
			log.info("BOTH CONTINUES STL STATISTIC INFO2:" + contInfo);
			ret = updateStlContTot(log, dbUtil, contInfo, statFlg, txAmt, txFlg);
			if (ret != null) {
				HiATCUtils.addMsg(ctx, ret);
				return 0;
			}
		} else {
			log.info(HiRRCMessageCode.TOT_FLG_ERR, "tot_flg error");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TOT_FLG_ERR);
			return 0;
		}

		return 0;
	}

	/**
	 * Pay-side dispatcher. A consumption type (txFlg '1') for a user who already has a
	 * WITH_DRAW_CASH row is handled here with the amount limit. Other consumption types go to
	 * updateNormalPayContTot and non-consumption types to updateOtherPayContTot. Returns null on
	 * success or CONT_PAY_UPD_FAIL.
	 */
	private String updatePayContTot(Logger log, HiDataBaseUtil dbUtil,
			HiRRCCont contInfo, String statFlg, HiAmt txAmt, String txFlg)
			throws HiException {
		String msgCod = null;
		String qryCont = null;
		String updCont = null;
		String addCont = null;
		int ret = 0;
		qryCont = "SELECT * FROM RRCTCONT WHERE USR_NO = ? AND AC_TYP = ? ";
		List<?> contLst = dbUtil.execQueryBind(qryCont, contInfo.getUSR_NO(),
				contInfo.getAC_TYP());
		Map<String, String> txTypMap = new HashMap<String, String>();
		// Keys are TX_TYP and values the stored TOT_PAY text; if two rows share a type, the later
		// one wins. Counts are read before any reset, so the increment below continues from the
		// pre-reset value.
		for (int i = 0; i < contLst.size(); i++) {
			String txTyp = (String) ((Map) contLst.get(i)).get("TX_TYP");
			String totVol = null;
			totVol = (String) ((Map) contLst.get(i)).get("TOT_PAY");
			txTypMap.put(txTyp, totVol);
		}
		if ("1".equals(txFlg)) {
			if (txTypMap.containsKey(HiRRCConstants.WITH_DRAW_CASH)) {
				String qryContParm = "SELECT * FROM RRCTCTLM WHERE PARM_ID = ?";
				List<?> contParm = dbUtil.execQueryBind(qryContParm,
						HiRRCConstants.WDC_PAY_LMT_AMT);
				// The limit comes from the WDC_PAY_LMT_AMT parameter. Unless exactly one row is
				// found, the limit is 0, so any total of 0 or more reaches it.
				HiAmt cfgAmt = null;
				if (contParm.size() == 1) {
					String cfgAmtStr = (String) ((Map) contParm.get(0))
							.get("PARM_VAL");
					cfgAmt = new HiAmt(cfgAmtStr);
				} else {
					cfgAmt = new HiAmt(0);
				}
				ArrayList<String> updParm = new ArrayList<String>();
				// At or above the limit, every row of the user is reset, WITH_DRAW_CASH included;
				// below it, WITH_DRAW_CASH keeps its count. For example, with limit 500 and rows
				// {A:3, WITH_DRAW_CASH:2}, type A with total 600 ends A:4, WITH_DRAW_CASH:0; with
				// total 200 it ends A:4, WITH_DRAW_CASH:2.
				if (txAmt.compareTo(cfgAmt) >= 0) {
					updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
					log.info("COMSUME CLEAR WDC SQL=" + updCont + "]["
							+ contInfo.getUSR_NO() + "]["
							+ contInfo.getAC_TYP() + "]");
					updParm.add(contInfo.getUSR_NO());
					updParm.add(contInfo.getAC_TYP());
					ret = dbUtil.execUpdateBind(updCont, updParm);
					if (ret == 0) {
						log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "comsume update pay records to zero fail");
						msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
						return msgCod;
					}
				} else {
					// Skipped when the map holds only WITH_DRAW_CASH, because the update would
					// then match no row and the zero count would be reported as a failure.
					if (txTypMap.size() > 1) {
						updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP<> ?";
						log.info("COMSUME SAVE WDC SQL=" + updCont + "]["
								+ contInfo.getUSR_NO() + "]["
								+ contInfo.getAC_TYP()
								+ HiRRCConstants.WITH_DRAW_CASH + "]");
						updParm.add(contInfo.getUSR_NO());
						updParm.add(contInfo.getAC_TYP());
						updParm.add(HiRRCConstants.WITH_DRAW_CASH);
						ret = dbUtil.execUpdateBind(updCont, updParm);
						if (ret == 0) {
							log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "comsume update pay records to zero fail");
							msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
							return msgCod;
						}

					}
				}
				if (txTypMap.containsKey(contInfo.getTX_TYP())) {
					updCont = "UPDATE RRCTCONT SET TOT_PAY = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";
					// NumberUtils.toInt yields 0 for a null or non-numeric stored value, so such a
					// row restarts at 1.
					String totPay = String.valueOf(NumberUtils
							.toInt(txTypMap.get(contInfo.getTX_TYP())) + 1);
					ret = dbUtil.execUpdateBind(updCont, totPay,
							contInfo.getUSR_NO(), contInfo.getAC_TYP(),
							contInfo.getTX_TYP());
					if (ret == 0) {
						log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "comsume update pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
						msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
						return msgCod;
					}
				} else {
					// The new type starts with TOT_PAY '1' and TOT_STL '0'.
					addCont = "INSERT INTO RRCTCONT(USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,'1','0', TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
					ret = dbUtil.execUpdateBind(addCont,
							contInfo.getUSR_NO(), contInfo.getAC_TYP(),
							contInfo.getTX_TYP());
					if (ret == 0) {
						log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "comsume insert pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
						msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
						return msgCod;
					}
				}
			} else {
				// The user has no WITH_DRAW_CASH row, so no amount limit is consulted.
				msgCod = updateNormalPayContTot(log, dbUtil, txTypMap,
						contInfo, statFlg, txAmt, txFlg);
			}
		} else {
			msgCod = updateOtherPayContTot(log, dbUtil, txTypMap, contInfo,
					statFlg, txAmt, txFlg);
		}

		return msgCod;
	}

	/**
	 * Pay rule for a consumption type when the user has no WITH_DRAW_CASH row. Every other type's
	 * pay streak is reset, and the current type's grows by one or starts at 1. For example, {A:2,
	 * B:5} with B gives A:0, B:6, while with C it gives A:0, B:0 and a new row C:1.
	 */
	@SuppressWarnings({ "unchecked" })
	public String updateNormalPayContTot(Logger log, HiDataBaseUtil dbUtil,
			Map<String, String> txTypMap, HiRRCCont contInfo, String statFlg,
			HiAmt txAmt, String txFlg) throws HiException {
		String msgCd = null;
		String updCont = null;
		String addCont = null;
		String msgCod = null;
		int ret = 0;
		if (txTypMap.containsKey(contInfo.getTX_TYP())) {
			// The reset also clears the current type, which the next update overwrites. With a
			// single row it is skipped, since that row is the one being incremented.
			if (txTypMap.size() > 1) {// UPDATE OTHER TO ZERO
				updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("NO WDC UPDATE ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP());
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "no wdc update pay records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}
			// UPDATE TOT_PAY
			updCont = "UPDATE RRCTCONT SET TOT_PAY = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";
			String totPay = String.valueOf(NumberUtils.toInt(txTypMap
					.get(contInfo.getTX_TYP())) + 1);
			ret = dbUtil.execUpdateBind(updCont, totPay, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"no wdc update pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		} else {
			// The guard keeps the reset off a user with no rows, where it would update nothing and
			// be reported as a failure.
			if (txTypMap.size() >= 1) {// INSERT OTHER TXTYP IS ZERO
				updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("NO WDC UPDATE ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP());
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, "no wdc update pay records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}

			}
			// INSERT NEW TXTYP
			addCont = "INSERT INTO RRCTCONT(USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,'1','0',TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
			ret = dbUtil.execUpdateBind(addCont, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"no wdc insert pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}
		// msgCd is never assigned, so reaching this point returns null, the success value;
		// failures leave through the earlier returns.
		return msgCd;
	}

	/**
	 * Pay rule for types outside the consumption list. It works like updateNormalPayContTot, but
	 * how WITH_DRAW_CASH is reset depends on whether the current type already has a row.
	 */
	@SuppressWarnings({ "unchecked" })
	public String updateOtherPayContTot(Logger log, HiDataBaseUtil dbUtil,
			Map<String, String> txTypMap, HiRRCCont contInfo, String statFlg,
			HiAmt txAmt, String txFlg) throws HiException {
		String msgCd = null;
		String txTyp = contInfo.getTX_TYP();
		String updCont = null;
		String addCont = null;
		String msgCod = null;
		int ret = 0;
		if (txTypMap.containsKey(contInfo.getTX_TYP())) {
			// The condition holds exactly when the map has a type that is neither the current type
			// nor WITH_DRAW_CASH, so the reset, which spares the WITH_DRAW_CASH row, always
			// changes some other row. For example, {A, WITH_DRAW_CASH} with A skips it, {A, B}
			// with A runs it, and {A, WITH_DRAW_CASH} with WITH_DRAW_CASH resets only A.
			if (txTypMap.size() > 2
					|| (txTypMap.size() > 1
							&& (!txTypMap
									.containsKey(HiRRCConstants.WITH_DRAW_CASH) || txTyp
									.equals(HiRRCConstants.WITH_DRAW_CASH)))) {
				// ExceptWDC CLEAR OTHER TXTYP TOT PAY
				updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP <> ?";
				log.info("OTHER UPDATE PAY ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ HiRRCConstants.WITH_DRAW_CASH + "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP(), HiRRCConstants.WITH_DRAW_CASH);
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, " other update pay records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}
			// UPDATE TOT_PAY
			updCont = "UPDATE RRCTCONT SET TOT_PAY = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";
			String totPay = String.valueOf(NumberUtils.toInt(txTypMap
					.get(contInfo.getTX_TYP())) + 1);
			ret = dbUtil.execUpdateBind(updCont, totPay, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"other update pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		} else {
			// Here the current type has no row, so the test reduces to the map holding a type
			// other than WITH_DRAW_CASH. A user whose only row is WITH_DRAW_CASH keeps that count.
			// When the reset runs it has no type filter and clears WITH_DRAW_CASH too: {B:2,
			// WITH_DRAW_CASH:4} with new type C ends as B:0, WITH_DRAW_CASH:0, C:1.
			if ((txTypMap.size() > 1)
					|| (txTypMap.size() == 1
							&& (!txTypMap
									.containsKey(HiRRCConstants.WITH_DRAW_CASH) || txTyp
									.equals(HiRRCConstants.WITH_DRAW_CASH)))) {
				// INSERT OTHER TXTYP IS ZERO
				updCont = "UPDATE RRCTCONT SET TOT_PAY = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("OTHER UPDATE PAY ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP());
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, " other update pay records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}
			// INSERT NEW TXTYP
			addCont = "INSERT INTO RRCTCONT(USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,'1','0', TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
			ret = dbUtil.execUpdateBind(addCont, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"insert pay records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}
		return msgCd;
	}

	/**
	 * Settlement counterpart of updateNormalPayContTot, working on TOT_STL. It loads the user's
	 * settlement counts, resets every type's TOT_STL when another type exists, then increments or
	 * inserts the current type. No amount or WITH_DRAW_CASH rule applies, and failures use the
	 * pay-side code CONT_PAY_UPD_FAIL.
	 */
	@SuppressWarnings({ "unchecked" })
	public String updateStlContTot(Logger log, HiDataBaseUtil dbUtil,
			HiRRCCont contInfo, String statFlg, HiAmt txAmt, String txFlg)
			throws HiException {
		String msgCd = null;
		String updCont = null;
		String addCont = null;
		String msgCod = null;
		int ret = 0;
		String qryCont = "SELECT * FROM RRCTCONT WHERE USR_NO = ? AND AC_TYP = ? ";
		List<?> contLst = dbUtil.execQueryBind(qryCont, contInfo.getUSR_NO(),
				contInfo.getAC_TYP());
		Map<String, String> txTypMap = new HashMap<String, String>();
		for (int i = 0; i < contLst.size(); i++) {
			String txTyp = (String) ((Map) contLst.get(i)).get("TX_TYP");
			String totVol = null;
			// Values come from TOT_STL, so the pay and settlement streaks of one row are counted
			// independently.
			totVol = (String) ((Map) contLst.get(i)).get("TOT_STL");
			txTypMap.put(txTyp, totVol);
		}
		if (txTypMap.containsKey(contInfo.getTX_TYP())) {
			if (txTypMap.size() > 1) {// UPDATE OTHERS TO ZERO
				updCont = "UPDATE RRCTCONT SET TOT_STL = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("UPDATE STL ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP());
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, " update stl records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}
			}
			// UPDATE TOT_STL
			updCont = "UPDATE RRCTCONT SET TOT_STL = ? ,TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ?";
			// For example, a stored TOT_STL of '3' becomes '4', and a null or non-numeric value
			// becomes '1'.
			String totStl = String.valueOf(NumberUtils.toInt(txTypMap
					.get(contInfo.getTX_TYP())) + 1);
			ret = dbUtil.execUpdateBind(updCont, totStl, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"update stl records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		} else {
			// Guarded as on the pay side: with no rows the reset would update nothing and count as
			// a failure.
			if (txTypMap.size() >= 1) {// INSER OTHER TXTYP TO ZERO
				updCont = "UPDATE RRCTCONT SET TOT_STL = '0',TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? ";
				log.info("UPDATE STL ALL ZERO SQL=" + updCont + "]["
						+ contInfo.getUSR_NO() + "][" + contInfo.getAC_TYP()
						+ "]");
				ret = dbUtil.execUpdateBind(updCont, contInfo.getUSR_NO(),
						contInfo.getAC_TYP());
				if (ret == 0) {
					log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL, " update stl records to zero fail");
					msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
					return msgCod;
				}

			}

			// INSERT NEW TXTYP
			addCont = "INSERT INTO RRCTCONT(USR_NO,AC_TYP,TX_TYP,TOT_PAY,TOT_STL,TM_SMP) VALUES(?,?,?,'0','1',TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
			// The new settlement type starts with TOT_PAY '0' and TOT_STL '1'.
			ret = dbUtil.execUpdateBind(addCont, contInfo.getUSR_NO(),
					contInfo.getAC_TYP(), contInfo.getTX_TYP());
			if (ret == 0) {
				log.info(HiRRCMessageCode.CONT_PAY_UPD_FAIL,
						"insert stl records fail,tx_typ = ["
								+ contInfo.getTX_TYP() + "]");
				msgCod = HiRRCMessageCode.CONT_PAY_UPD_FAIL;
				return msgCod;
			}
		}
		// Reached only when every write succeeded; msgCd is still null.
		return msgCd;
	}

}
