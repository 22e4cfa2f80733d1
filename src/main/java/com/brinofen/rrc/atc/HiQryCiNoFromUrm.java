/*
 * Resolves a user's CI_NO from the personal-user table when acTyp is PERSON, or from the merchant
 * table when it is MERCH; any other type runs no query. The result is null when no query runs,
 * when the query does not return exactly one row, or when it fails, and a failure is only logged.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.rrc.HiRRCConstants;

import java.util.List;
import java.util.Map;

public class HiQryCiNoFromUrm {
	public static String QryCiNoFromUrm(String acTyp, String usrNo,HiDataBaseUtil dbUtil, Logger log){
		String CiNo = null;
		String qryCiNo = null;
		if (HiRRCConstants.PERSON.equals(acTyp)) {
			qryCiNo = "SELECT CI_NO FROM URMTPINF WHERE USR_NO = ?";
		} else if (HiRRCConstants.MERCH.equals(acTyp)) {
			qryCiNo = "SELECT CI_NO FROM URMTMINF WHERE USR_NO = ?";
		}
		try {
			if (qryCiNo != null) {
				List lst = dbUtil.execQueryBind(qryCiNo, new String[] { usrNo });
				if (lst != null && lst.size() == 1) {
					CiNo = (String)((Map)lst.get(0)).get("CI_NO");
				}
			}
		} catch (HiException e) {
			log.error(e, e);
		}
		return CiNo;
	}

}
