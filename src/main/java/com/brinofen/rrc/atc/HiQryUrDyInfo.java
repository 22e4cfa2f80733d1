package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.entity.HiRRCUrDy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class HiQryUrDyInfo {
	/**
	 * Sums the day's DLY_STL_AMT rows for a user (IS_USER) or a customer (IS_CI). Any other lmtLvl
	 * queries nothing. The totals are added into the caller's txVol in place: per capital type,
	 * this channel's under the capital type and all channels' under the capital type followed by
	 * ALL_BUS_CNL; over all types, under ALL_CAP_TYP and ALL_CAP_TYP + ALL_BUS_CNL.
	 */
	List QryUrDyInfo(String lmtLvl, HiDataBaseUtil dbUtil, Logger log,
			HashMap dftLmtMap, Map<String, Integer> txVol, String ciNo,
			String acTyp, String usrNo, String busCnl, String txTyp,
			String txDt) throws HiException {
		List<?> dlyTot = null;
		String qryDlyAmt = null;
		if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + acTyp + "][" + usrNo
					+ "][" + txTyp + "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { acTyp,
					usrNo, txTyp, txDt });
		} else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)) {
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE CI_NO = ? AND TX_TYP = ? AND TOT_DAY = ? ";
			log.info("EXEC SQL=" + qryDlyAmt + "][" + ciNo + "][" + txTyp
					+ "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { ciNo,
					txTyp, txDt });
		}

		// 初始化各累计交易量
		int allCapAllCnlVol = 0; // 所有账户类型所有渠道累计交易量
		int allCapByCnlVol = 0; // 所有账户类型按渠道累计交易量

		// 累加每日交易量
		if (dlyTot != null) {
			HiRRCUrDy dlyAmtTot;
			String dlyAmt;
			for (int j = 0; j < dlyTot.size(); j++) {
				dlyAmtTot = new HiRRCUrDy();
				HiATCUtils.MapToObj((Map)dlyTot.get(j), dlyAmtTot);
				dlyAmt = dlyAmtTot.getDLY_STL_AMT();
				// A row with no amount counts as zero. NumberUtils.toInt also turns non-numeric
				// text into 0.
				if (dlyAmt == null) {
					dlyAmt = "0";
				}
				// 全部账户类型按全部渠道
				if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP
						+ HiRRCConstants.ALL_BUS_CNL) != null) {
					allCapAllCnlVol += NumberUtils.toInt(dlyAmt);
				}
				
				// 全部账户类型按渠道
				if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null) {
					if (dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)) {
						allCapByCnlVol += NumberUtils.toInt(dlyAmt);
					}
				}
				
				//单一账户类型各渠道累计
				if (dftLmtMap.get(dlyAmtTot.getCAP_TYP()+HiRRCConstants.ALL_BUS_CNL) != null) {
					// txVol must already hold an entry for this capital type and all channels.
					txVol.put(dlyAmtTot.getCAP_TYP()+HiRRCConstants.ALL_BUS_CNL, txVol.get(dlyAmtTot.getCAP_TYP()+HiRRCConstants.ALL_BUS_CNL)+ NumberUtils.toInt(dlyAmt));
				}
				
				//各账户类型各渠道
				if (dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)) {
					if (txVol.get(dlyAmtTot.getCAP_TYP())!= null) {
						txVol.put(dlyAmtTot.getCAP_TYP(), txVol.get(dlyAmtTot.getCAP_TYP())+ NumberUtils.toInt(dlyAmt));
					}
				}
			}
		}
		// The all-type totals go to the caller's entries where their limits exist.
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null) {
			txVol.put(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL, txVol.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) + allCapAllCnlVol);
		}
		if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null) {
			txVol.put(HiRRCConstants.ALL_CAP_TYP, txVol.get(HiRRCConstants.ALL_CAP_TYP) + allCapByCnlVol);
		}
		return null;
	}

}
