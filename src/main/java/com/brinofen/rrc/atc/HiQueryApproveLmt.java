/*
 * Loads the approval limits set in RRCTAPLM for one account type, transaction type and limit
 * level, and indexes each whole row by its CAP_TYP. The map is never null; no matching rows give
 * an empty map.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiQueryApproveLmt {
	/**
	 * 
	 * @param dbUtil
	 * @param acTyp
	 *            账户类型
	 * @param txTyp
	 *            交易类型
	 * @param lmtLvl
	 *            限制范围：用户级 or 客户级
	 * @return 按资金类型分组的审批限额集合
	 * @throws HiException
	 */
	public static HashMap<String, Map<String, String>> QueryApproveLmt(
			HiDataBaseUtil dbUtil, String acTyp, String txTyp, String lmtLvl, Logger log)
			throws HiException {
		String stLmtSql = "SELECT * FROM RRCTAPLM WHERE AC_TYP = ? AND TX_TYP = ? AND LMT_LVL = ?";
		log.info("EXEC SQL=" + stLmtSql + "][" + acTyp + "][" + txTyp + "]["
				+ lmtLvl + "]");
		HashMap<String, Map<String, String>> lmtMap = new HashMap<String, Map<String, String>>();
		List<?> lst = dbUtil.execQueryBind(stLmtSql, new String[] { acTyp,
				txTyp, lmtLvl });
		if (lst != null && lst.size() > 0) {
			String capTyp = null;
			for (int i = 0; i < lst.size(); i++) {
				capTyp = ((Map<String, String>) lst.get(i))
						.get("CAP_TYP");
				// If two rows share a CAP_TYP, the later one replaces the earlier, so each capital
				// type keeps exactly one row.
				lmtMap.put(capTyp, (Map<String, String>) lst.get(i));
			}
		}
		return lmtMap;
	}
}
