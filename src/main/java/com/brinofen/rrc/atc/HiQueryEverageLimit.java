/*
 * Reads the user's RRCTURST rows for one transaction type and maps each CAP_TYP to the value of
 * the column named by lmt_typ, upper-cased. A column that is absent gives null for that key, and
 * later rows with the same CAP_TYP overwrite earlier ones.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据具体要求查询用户每日最大转出金额(日均)
 */
public class HiQueryEverageLimit {
	public static Map<String, String> QueryEverageLimit(String usr_no,String tx_typ, HiDataBaseUtil dbUtil,String lmt_typ) throws HiException {
		Map<String, String> evelmt = new HashMap<String, String>();
		// QUERY FROM USER  日均转出上限
		String qryUsrLmt = "SELECT * FROM RRCTURST WHERE USR_NO = ? AND TX_TYP = ?";
		List<?> usrLst = dbUtil.execQueryBind(qryUsrLmt, new String[] { usr_no, tx_typ});
		for (int j = 0; j < usrLst.size(); j++) {
			evelmt.put(((Map<String, String>) usrLst.get(j)).get("CAP_TYP"), ((Map<String, String>) usrLst.get(j)).get(lmt_typ.toUpperCase()));
		}
		return evelmt;
	}
}
