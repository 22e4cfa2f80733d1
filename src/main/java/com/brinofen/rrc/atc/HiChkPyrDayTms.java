/*
 * Runs a daily payment-count risk check for one transaction held in the message body's INP_DAT
 * node, and reports the outcome in its MSG_CD child. The method first requires a set of input
 * fields, then loads the configured daily count limits for the account type, transaction type,
 * real-name flag and limit level. It then reads the day's stored totals, per user or per customer,
 * and adds this transaction's count. The result is compared against four kinds of limit: all
 * capital types on all channels, all types on this channel, each type on all channels, and each
 * type on this channel.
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

public class HiChkPyrDayTms {

	/**
	 * Returns true when no limit row matches or no limit is exceeded, and sets RRC_OPER to "0" on
	 * `params`. It returns false at the first missing field or exceeded limit, leaving the reason
	 * code in MSG_CD; database failures surface as HiException from the query calls.
	 */
	public static boolean ChkPyrDayTms(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		HiETF riskInfo = root.getChildNode("INP_DAT");

		// With no INP_DAT node there is nowhere to write MSG_CD, so the error goes into the
		// context through addMsg instead.
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[] {});
			return false;
		}

		// Each required field is checked in turn, and only the first blank one is reported; a
		// blank value is null, empty or whitespace only.
		String usrNo = riskInfo.getChildValue("PAY_USR_NO");
		if (StringUtils.isBlank(usrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, " pay user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}

		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "pay ac_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");
		if (StringUtils.isBlank(payRealNmFlg)) {
			log
					.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,
							"pay_read_nm_flg is null");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
			return false;
		}
		String amtFlg = riskInfo.getChildValue("AMT_FLG");
		if (StringUtils.isBlank(amtFlg)) {
			log.info(HiRRCMessageCode.AMT_FLG_ISNULL, "amt_flg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.AMT_FLG_ISNULL);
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
		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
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

		// At least one of the ten amount slots must be filled; an amount's value is used only to
		// decide which capital types this transaction touches.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			riskInfo
					.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// Capital types that have a non-blank amount, in slot order 1 to 10; the per-type limit
		// loop at the end walks this list.
		ArrayList<String> capTyp = new ArrayList();
		// Per-capital-type count on the request's own channel, starting with this transaction's
		// share: 1 for the type named by AMT_FLG, 0 for the others.
		Map txVol = new HashMap();
		// Same keys as txVol, but accumulates history from every channel for the per-type,
		// all-channel limits.
		Map txVolAll = new HashMap();

		if (!StringUtils.isBlank(txAmt1)) {
			capTyp.add(HiRRCConstants.AMT1);
			if (HiRRCConstants.AMT1.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT1, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT1, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt2)) {
			capTyp.add(HiRRCConstants.AMT2);
			if (HiRRCConstants.AMT2.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT2, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT2, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt3)) {
			capTyp.add(HiRRCConstants.AMT3);
			if (HiRRCConstants.AMT3.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT3, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT3, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt4)) {
			capTyp.add(HiRRCConstants.AMT4);
			if (HiRRCConstants.AMT4.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT4, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT4, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt5)) {
			capTyp.add(HiRRCConstants.AMT5);
			if (HiRRCConstants.AMT5.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT5, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT5, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt6)) {
			capTyp.add(HiRRCConstants.AMT6);
			if (HiRRCConstants.AMT6.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT6, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT6, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt7)) {
			capTyp.add(HiRRCConstants.AMT7);
			if (HiRRCConstants.AMT7.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT7, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT7, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt8)) {
			capTyp.add(HiRRCConstants.AMT8);
			if (HiRRCConstants.AMT8.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT8, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT8, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt9)) {
			capTyp.add(HiRRCConstants.AMT9);
			if (HiRRCConstants.AMT9.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT9, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT9, Integer.valueOf(0));
		}
		if (!StringUtils.isBlank(txAmt10)) {
			capTyp.add(HiRRCConstants.AMT10);
			if (HiRRCConstants.AMT10.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT10, Integer.valueOf(1));
			} else
				txVol.put(HiRRCConstants.AMT10, Integer.valueOf(0));
		}
		// The all-types entry counts this transaction once, whichever type AMT_FLG names.
		txVol.put(HiRRCConstants.ALL_CAP_TYP, Integer.valueOf(1));
		// Taken after every seed is in place, so both maps start equal; the Integer values are
		// immutable, so later puts to one map do not change the other.
		txVolAll.putAll(txVol);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		Map dftLmtMap = new HashMap();
		String dftCapTyp = null;
		String dftBusCnl = null;

		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D' AND LMT_LVL = ?";

		log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "]["
				+ payRealNmFlg + "][" + lmtLvl + "]");

		// Returns one Map per row keyed by column name.
		List dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp,
				txTyp, payRealNmFlg, lmtLvl });

		// no limit configured: the check passes
		if (dftLst.size() == 0) {
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			return true;
		}

		// limits keyed by capital type + business channel
		for (int i = 0; i < dftLst.size(); i++) {
			dftCapTyp = (String) ((Map) dftLst.get(i)).get("CAP_TYP");
			dftBusCnl = (String) ((Map) dftLst.get(i)).get("BUS_CNL");
			String dlyPayVol = (String) ((Map) dftLst.get(i))
					.get("DLY_PAY_VOL");
			// Two rows with the same type and channel pair would collide here, and the later row's
			// DLY_PAY_VOL wins.
			dftLmtMap.put(dftCapTyp + dftBusCnl, dlyPayVol);
		}

		List dlyTot = null;
		String qryDlyAmt = null;
		// The limit level selects the history scope: per user and account type, or per customer
		// number. Any other level leaves dlyTot null, so only this transaction's own counts are
		// compared.
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + acTyp + "][" + usrNo
					+ "][" + txTyp + "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { acTyp,
					usrNo, txTyp, txDt });
		} else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE CI_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + payCiNo + "][" + txTyp
					+ "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { payCiNo,
					txTyp, txDt });
		}

		// History summed across all types and channels; it is filled only when an all-type,
		// all-channel limit exists.
		int allCapAllCnlVol = 0;
		// History summed across all types, for rows on the request's channel; it is filled only
		// when an all-type limit exists for that channel.
		int allCapByCnlVol = 0;

		if (dlyTot != null)
			for (int j = 0; j < dlyTot.size(); j++) {
				HiRRCUrDy dlyVolTot = new HiRRCUrDy();
				HiATCUtils.MapToObj((Map) dlyTot.get(j), dlyVolTot);
				// A missing DLY_PAY_VOL counts as 0, and NumberUtils.toInt also yields 0 for text
				// that does not parse.
				String dlyVol = dlyVolTot.getDLY_PAY_VOL() == null ? "0"
						: dlyVolTot.getDLY_PAY_VOL();

				if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null) {
					allCapAllCnlVol += NumberUtils.toInt(dlyVol);
				}

				if ((dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null)
						&& (dlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl))) {
					allCapByCnlVol += NumberUtils.toInt(dlyVol);
				}

				// History for a type is added to txVolAll only when that type has an all-channel
				// limit and appears in this transaction; other rows are skipped.
				if ((dftLmtMap.get(dlyVolTot.getCAP_TYP() + HiRRCConstants.ALL_BUS_CNL) != null)
						&& (txVolAll.get(dlyVolTot.getCAP_TYP()) != null)) {
					txVolAll
							.put(
									dlyVolTot.getCAP_TYP(),
									Integer
											.valueOf(((Integer) txVolAll
													.get(dlyVolTot.getCAP_TYP()))
													.intValue()
													+ NumberUtils
															.toInt(dlyVol)));
				}

				// Unlike the branch above, this one does not check for a limit first. It adds
				// same-channel history for every type in the transaction.
				if ((dlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl))
						&& (txVol.get(dlyVolTot.getCAP_TYP()) != null)) {
					txVol
							.put(
									dlyVolTot.getCAP_TYP(),
									Integer
											.valueOf(((Integer) txVol
													.get(dlyVolTot.getCAP_TYP()))
													.intValue()
													+ NumberUtils
															.toInt(dlyVol)));
				}
			}

		// Adds this transaction's count, the ALL_CAP_TYP entry seeded with 1, to the all-channel
		// total.
		allCapAllCnlVol += ((Integer) txVol.get(HiRRCConstants.ALL_CAP_TYP)).intValue();

		// The check is strictly greater than. With a limit of "5" and earlier rows summing to 4,
		// the total is 4 + 1 = 5 and passes. Earlier rows summing to 5 give 6, which fails.
		if ((dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null)
				&& (allCapAllCnlVol > NumberUtils.toInt((String) dftLmtMap
						.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL)))) {
			log.info(HiRRCMessageCode.DLY_PAY_VOL_OUTLMT,
					"*+*dly pay amt over limit");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.DLY_PAY_VOL_OUTLMT);
			return false;
		}

		// This transaction also counts once toward the same-channel total before its limit is
		// checked.
		allCapByCnlVol += ((Integer) txVol.get(HiRRCConstants.ALL_CAP_TYP)).intValue();

		if ((dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null)
				&& (allCapByCnlVol > NumberUtils.toInt((String) dftLmtMap
						.get(HiRRCConstants.ALL_CAP_TYP + busCnl)))) {
			log.info(HiRRCMessageCode.DLY_PAY_VOL_OUTLMT,
					"*+a dly pay amt over limit");
			riskInfo.setChildValue("MSG_CD",
					HiRRCMessageCode.DLY_PAY_VOL_OUTLMT);
			return false;
		}

		// For each capital type present, the all-channel limit is checked before the same-channel
		// one, and the first breach returns. A type that AMT_FLG does not name adds 0, so only its
		// history is compared.
		for (int k = 0; k < capTyp.size(); k++) {
			String volStr = (String) dftLmtMap.get(capTyp.get(k)
					+ HiRRCConstants.ALL_BUS_CNL);
			// A type with no all-channel limit row skips that check; its txVolAll entry then holds
			// only the seed.
			if (volStr != null) {
				int cfgAmt = NumberUtils.toInt(volStr);
				int txVola = ((Integer) txVolAll.get(capTyp.get(k)))
						.intValue();
				if (txVola > cfgAmt) {
					log.info(HiRRCMessageCode.DLY_PAY_VOL_OUTLMT,
							"a+* dly pay amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DLY_PAY_VOL_OUTLMT);
					return false;
				}
			}

			String volStr1 = (String) dftLmtMap.get(capTyp.get(k)
					+ busCnl);
			if (volStr1 != null) {
				int cfgAmt1 = NumberUtils.toInt(volStr1);
				// txVol always has a key for each entry in capTyp, because both were filled
				// together from the same amount slots.
				int txVolb = ((Integer) txVol.get(capTyp.get(k))).intValue();
				if (txVolb > cfgAmt1) {
					log.info(HiRRCMessageCode.DLY_PAY_VOL_OUTLMT,
							"a+a dly pay amt over limit");
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DLY_PAY_VOL_OUTLMT);
					return false;
				}
			}
		}

		// Reached only when every applicable limit holds, so the result matches the no-limit path
		// above.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);

		return true;
	}
}
