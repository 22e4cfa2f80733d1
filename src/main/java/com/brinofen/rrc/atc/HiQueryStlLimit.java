/*
 * Builds payee-side limits per capital type. QueryStlLimit reads the user's RRCTURAR rows for one
 * transaction type and keys the text of the lmt_typ column by CAP_TYP. For capital types left
 * uncovered, it falls back to RRCTPYLM defaults with DC_PTY_FLG 'C'. QueryAllStlLimit sums the
 * user's RRCTURAR amounts across all transaction types and uses no defaults.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiQueryStlLimit {
	public static Map<String, String> QueryStlLimit(String stlUsrNo, ArrayList<String> capTyp,String acTyp, String realNmFlg, String txTyp, HiDataBaseUtil dbUtil,String lmt_typ)
			throws HiException {
		Map<String, String> stlLmt = new HashMap<String, String>();
		//收款限制、限额
		List<String> capTypLst = new ArrayList<String>();
		// QUERY FROM USER
		String qryUsrLmt = "SELECT * FROM RRCTURAR WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ?";
		List<?> usrLst = dbUtil.execQueryBind(qryUsrLmt, new String[] { acTyp,stlUsrNo, txTyp });
		
		for (int j = 0; j < usrLst.size(); j++) {
			stlLmt.put(((Map<String, String>) usrLst.get(j)).get("CAP_TYP"),
					((Map<String, String>) usrLst.get(j)).get(lmt_typ.toUpperCase()));
			capTypLst.add(((Map<String, String>) usrLst.get(j)).get("CAP_TYP"));
		}
		//账号户存在该账户类型的用户级交易量中则无须从级别参数表中查询
		if(!capTypLst.containsAll(capTyp))
		{
			// This runs only when at least one requested capital type has no user row; for
			// example, capTyp [A, B] with user rows only for A loads the defaults, and B then
			// takes its default.
			String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C'";
			List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp, realNmFlg });
			for (int i = 0; i < dftLst.size(); i++) {
				// User entries that are already present are kept; only capital types still mapped
				// to null take the default value.
				if(stlLmt.get(((Map<String, String>) dftLst.get(i)).get("CAP_TYP"))==null)
				{
					stlLmt.put(((Map<String, String>) dftLst.get(i)).get("CAP_TYP"),
					((Map<String, String>) dftLst.get(i)).get(lmt_typ.toUpperCase()));
					capTypLst.add(((Map<String, String>) dftLst.get(i)).get("CAP_TYP"));
				}
			}

		}
		return stlLmt;
	}
	
	/**
	 * Sums the lmt_typ column over all of the user's transaction types, per capital type. Rows
	 * without a value add nothing.
	 */
	public static Map<String,HiAmt> QueryAllStlLimit(String stlUsrNo,String acTyp,ArrayList<String> cap_typ,HiDataBaseUtil dbUtil,String lmt_typ)throws HiException {
		Map<String,HiAmt> allStlLmt = new HashMap<String,HiAmt>();
		String qryAllLmt = "SELECT * FROM RRCTURAR WHERE AC_TYP = ? AND USR_NO = ? ORDER BY CAP_TYP";
		List<?> lst = dbUtil.execQueryBind(qryAllLmt, new String[] { acTyp,stlUsrNo });
		for(int i = 0;i<lst.size();i++){
			String key = ((Map<String, String>) lst.get(i)).get("CAP_TYP");
			String value = ((Map<String, String>) lst.get(i)).get(lmt_typ.toUpperCase());
			// For example, rows of 100 and 30 for one CAP_TYP give 130, while a row with a null
			// value leaves the total unchanged or absent.
			if(allStlLmt.get(key)==null&&value!=null)
				allStlLmt.put(key,new HiAmt(value));
			else if(value!=null)
			allStlLmt.put(key,new HiAmt(value).add(allStlLmt.get(key)));	
		}	

		return allStlLmt;
	}
}
