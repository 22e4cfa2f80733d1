/*
 * Looks up a user's account and returns its current balances keyed by capital type. The first
 * ACMTACIN row for the user supplies the account number and status. A status of "1" stops the
 * lookup; otherwise each ACMTACBL row for that account maps CAP_TYP to CUR_AC_BAL. Callers get
 * null, not an empty map, when there is no account, the status is "1", or there are no balance
 * rows.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiQryAccountBalInfo {
	public static HashMap<String, String> QryAccountBalInfo(HiDataBaseUtil dbUtil, Logger log, String usrNo) throws HiException {
		HashMap<String, String> capBalMap = new HashMap<String, String>();
		String qryAcinfo = "SELECT AC_NO,AC_STS FROM ACMTACIN WHERE USR_NO = ?";
		if (log.isDebugEnabled()) {
			log.info("Execute SQL:[" + qryAcinfo + "][" + usrNo + "]");
		}
		List mainAcInfoList = dbUtil.execQueryBind(qryAcinfo, new String[] { usrNo });
		if (null == mainAcInfoList || mainAcInfoList.size() == 0) {
			return null;
		}
		// Only the first row is used, even if the user has several accounts.
		Map acInfoMap = (Map) mainAcInfoList.get(0);
		String acNo = (String) acInfoMap.get("AC_NO");
		String acSts = (String) acInfoMap.get("AC_STS");
		if (StringUtils.equals(acSts, "1")) {
			return null;
		}
		// QUERY BAL
		String sqlAcBal = "SELECT * FROM ACMTACBL WHERE AC_NO = ?";
		if (log.isDebugEnabled()) {
			log.info("Execute SQL:[" + sqlAcBal + "][" + acNo + "]");
		}
		List<?> balList = dbUtil.execQueryBind(sqlAcBal, new String[] { acNo });
		if (balList == null || balList.size() == 0) {
			return null;
		}

		for (int i = 0; i < balList.size(); i++) {
			String capTyp = (String) ((Map) balList.get(i)).get("CAP_TYP");
			String bal = (String) ((Map) balList.get(i)).get("CUR_AC_BAL");
			// A later row with the same CAP_TYP overwrites an earlier one.
			capBalMap.put(capTyp, bal);
		}

		if (capBalMap.size() == 0) {
			return null;
		}
		return capBalMap;
	}
}
