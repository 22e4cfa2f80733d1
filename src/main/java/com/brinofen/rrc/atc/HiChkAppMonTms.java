/*
 * Checks whether a payment pushes the monthly transaction count for any capital type, or for all
 * types together, past its approved limit. Required fields of the INP_DAT node are validated in
 * order, and the first blank one writes its code to MSG_CD and returns false. Otherwise a count
 * map is seeded from the supplied TX_AMT fields, topped up from the RRCTURMO monthly totals for
 * the user or customer, and compared against the limits loaded by HiQueryApproveLmt. A true result
 * means the comparison ran, not that it passed: MSG_CD holds either the over-limit code or the
 * success code, and only success sets RRC_OPER to 0.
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
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 功能:校验单月笔数接口
 */

public class HiChkAppMonTms {
	/**
	 * Reads its inputs from, and writes MSG_CD into, the current message's INP_DAT node, so
	 * callers read the outcome there; params is changed only on the success path.
	 */
	public static boolean ChkAppMonTms(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
		// Each required field is checked in turn, so a request missing several fields reports only
		// the first one's code.
		if (StringUtils.isBlank(payUsrNo)) {
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
					"PAY_USR_NO IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		
		//交易日期
		String txDt = riskInfo.getChildValue("TX_DT");
		// TX_DT is cut to its first six characters to bind against TOT_MONTH; a value shorter than
		// six characters makes substring throw StringIndexOutOfBoundsException instead of
		// returning false.
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL,
					"TX_DT IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		else
			txDt = txDt.substring(0,6);
		
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,
					"PAY_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
	
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR,
					"TX_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}

		// AMT_FLG names the one capital type this transaction counts toward; it is not checked
		// against the supplied amounts, so a flag matching none of them leaves every per-type seed
		// at 0.
		String amtFlg = riskInfo.getChildValue("AMT_FLG");
		if (StringUtils.isBlank(amtFlg)) {
			log.info(HiRRCMessageCode.AMT_FLG_ISNULL, "AMT_FLG is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.AMT_FLG_ISNULL);
			return false;
		}

		// LMT_LVL selects the history query below; a value equal to neither IS_USER nor IS_CI
		// (case ignored) skips the history, so only this request's own counts are compared.
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}

		String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
		if (StringUtils.isBlank(payCiNo)) {
			log.info(HiRRCMessageCode.PAY_CINO_ISNULL,
					"pay_ci_no is null");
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

		// At least one amount must be present; the amounts are never parsed in this check, only
		// tested for blankness.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,
					"input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}

		// cap_typ fixes the order in which types are checked against limits, and txVol holds the
		// running count per type: 1 for the type named by AMT_FLG, 0 for other supplied types, and
		// no entry for absent types.
		ArrayList<String> cap_typ = new ArrayList<String>();
		Map<String, Integer> txVol = new HashMap<String, Integer>();

		if (!StringUtils.isBlank(txAmt1)) {
			cap_typ.add(HiRRCConstants.AMT1);
			if (HiRRCConstants.AMT1.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT1, 1);
			} else {
				txVol.put(HiRRCConstants.AMT1, 0);
			}
		}

		if (!StringUtils.isBlank(txAmt2)) {
			cap_typ.add(HiRRCConstants.AMT2);
			if (HiRRCConstants.AMT2.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT2, 1);
			} else {
				txVol.put(HiRRCConstants.AMT2, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt3)) {
			cap_typ.add(HiRRCConstants.AMT3);
			if (HiRRCConstants.AMT3.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT3, 1);
			} else {
				txVol.put(HiRRCConstants.AMT3, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt4)) {
			cap_typ.add(HiRRCConstants.AMT4);
			if (HiRRCConstants.AMT4.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT4, 1);
			} else {
				txVol.put(HiRRCConstants.AMT4, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt5)) {
			cap_typ.add(HiRRCConstants.AMT5);
			if (HiRRCConstants.AMT5.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT5, 1);
			} else {
				txVol.put(HiRRCConstants.AMT5, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt6)) {
			cap_typ.add(HiRRCConstants.AMT6);
			if (HiRRCConstants.AMT6.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT6, 1);
			} else {
				txVol.put(HiRRCConstants.AMT6, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt7)) {
			cap_typ.add(HiRRCConstants.AMT7);
			if (HiRRCConstants.AMT7.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT7, 1);
			} else {
				txVol.put(HiRRCConstants.AMT7, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt8)) {
			cap_typ.add(HiRRCConstants.AMT8);
			if (HiRRCConstants.AMT8.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT8, 1);
			} else {
				txVol.put(HiRRCConstants.AMT8, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt9)) {
			cap_typ.add(HiRRCConstants.AMT9);
			if (HiRRCConstants.AMT9.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT9, 1);
			} else {
				txVol.put(HiRRCConstants.AMT9, 0);
			}
		}
		if (!StringUtils.isBlank(txAmt10)) {
			cap_typ.add(HiRRCConstants.AMT10);
			if (HiRRCConstants.AMT10.equals(amtFlg)) {
				txVol.put(HiRRCConstants.AMT10, 1);
			} else {
				txVol.put(HiRRCConstants.AMT10, 0);
			}
		}
		// The all-types count always starts at 1 for this transaction and is appended last, so it
		// is checked after every individual type.
		txVol.put(HiRRCConstants.ALL_CAP_TYP, 1);
		cap_typ.add(HiRRCConstants.ALL_CAP_TYP);
		
		//数据库连结
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil(); 
		int j;
		String qryMlyAmt = null;
		List mlyTot = null;
		// By user, the lookup matches user, account type, transaction type and month; by customer,
		// it matches customer, transaction type and month, with no account type.
		if( HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl )){
			qryMlyAmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ?";
			log.info("EXEC SQL="+qryMlyAmt+"]["+payUsrNo+"]["+acTyp+"]["+txTyp+"]["+txDt+"]");
			mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] { payUsrNo,
					acTyp,txTyp,txDt });
		}else if( HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl )){
			qryMlyAmt = "SELECT * FROM RRCTURMO WHERE CI_NO = ? AND TX_TYP = ? AND TOT_MONTH = ? ";
			log.info("EXEC SQL="+qryMlyAmt+"]["+payCiNo+"]["+txTyp+"]["+txDt+"]");
			mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[] { payCiNo,
					txTyp,txDt });
		}
	
		// Every row's MLY_PAY_VOL is added to the all-types count whatever its CAP_TYP, but to a
		// per-type count only when that type was supplied here; NumberUtils.toInt turns a null or
		// non-numeric volume into 0. Example: AMT1 and AMT3 supplied with AMT_FLG equal to AMT3
		// seeds AMT1 0, AMT3 1, total 1; rows AMT1=4, AMT3=2, AMT2=5 then give AMT1 4, AMT3 3,
		// total 12.
		if(mlyTot != null){
			for (j=0;j<mlyTot.size();j++){
				HiRRCUrMo mlyAmtTot = new HiRRCUrMo();

				HiATCUtils.MapToObj((Map) mlyTot.get(j), mlyAmtTot);
				if (txVol.get(HiRRCConstants.ALL_CAP_TYP) != null) {
					txVol.put(HiRRCConstants.ALL_CAP_TYP,(NumberUtils
							.toInt(mlyAmtTot.getMLY_PAY_VOL()) + txVol
							.get(HiRRCConstants.ALL_CAP_TYP)));

				}
				if (HiRRCConstants.AMT1.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT1) != null)) {
					txVol.put(HiRRCConstants.AMT1, new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT1)));
				} else if (HiRRCConstants.AMT2.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT2) != null)) {
					txVol.put(HiRRCConstants.AMT2,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT2)));
				} else if (HiRRCConstants.AMT3.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT3) != null)) {
					txVol.put(HiRRCConstants.AMT3, new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT3)));
				} else if (HiRRCConstants.AMT4.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT4) != null)) {
					txVol.put(HiRRCConstants.AMT4,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT4)));
				} else if (HiRRCConstants.AMT5.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT5) != null) ) {
					txVol.put(HiRRCConstants.AMT5,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT5)));
				} else if (HiRRCConstants.AMT6.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT6) != null) ) {
					txVol.put(HiRRCConstants.AMT6,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT6)));
				} else if (HiRRCConstants.AMT7.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT7) != null)) {
					txVol.put(HiRRCConstants.AMT7,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT7)));
				} else if (HiRRCConstants.AMT8.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT8) != null)) {
					txVol.put(HiRRCConstants.AMT8,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT8)));
				} else if (HiRRCConstants.AMT9.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT9) != null)) {
					txVol.put(HiRRCConstants.AMT9,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT9)));
				} else if (HiRRCConstants.AMT10.equals(mlyAmtTot.getCAP_TYP())
						&& (txVol.get(HiRRCConstants.AMT10) != null)) {
					txVol.put(HiRRCConstants.AMT10,new Integer(NumberUtils
								.toInt(mlyAmtTot.getMLY_PAY_VOL())
								+ txVol.get(HiRRCConstants.AMT10)));
				} 
			}
		}
		

		// Limits come back keyed by capital type, and each inner map is read here only for
		// MLY_PAY_VOL.
		Map<String, Map<String, String>> pay_lmt = HiQueryApproveLmt
				.QueryApproveLmt(dbUtil, acTyp, txTyp, lmtLvl, log);
		int i = 0;
		// The capital types supplied in this request are checked, then the all-types total; a type
		// with no limit row or no MLY_PAY_VOL is left unchecked.
		for (i = 0; i < cap_typ.size(); i++) {
			Integer vol1 = txVol.get(cap_typ.get(i));
			Integer vol2;
			Map<String, String> lmtMap = pay_lmt
					.get(cap_typ.get(i));
			if (lmtMap != null) {
				if (lmtMap.get("MLY_PAY_VOL") != null) {
					// The limit is parsed with new Integer, so a non-numeric MLY_PAY_VOL throws
					// NumberFormatException. Only a count strictly above the limit fails: with a
					// limit of 3, a count of 3 passes and 4 fails.
					vol2 = new Integer(lmtMap.get("MLY_PAY_VOL"));
					if (vol1 != null && vol1.compareTo(vol2) > 0) {
						log.info(HiRRCMessageCode.APPROVE_MLYVOL_OUT_LMT,
								"approve mon vol over limit");
						riskInfo.setChildValue("MSG_CD",
								HiRRCMessageCode.APPROVE_MLYVOL_OUT_LMT);
						// The first type over its limit ends the check with true and without
						// setting RRC_OPER, so later types, including the total, are not examined.
						return true;
					}
				}
			}
		}
		// Reached only when no compared count exceeded its limit.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}
}
