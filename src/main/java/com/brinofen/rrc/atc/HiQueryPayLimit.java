/*
 * Builds payer-side limits per capital type from user-specific rows in RRCTURPY, falling back to
 * level defaults in RRCTPYLM with DC_PTY_FLG 'D'. QueryPayLimit covers one transaction type and
 * returns the raw text of the column named by lmt_typ. It uses a default only for a capital type
 * that the user rows lack. QueryAllPayLimit spans every transaction type and sums the amounts into
 * a HiAmt per capital type.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiQueryPayLimit {
	public static Map<String, String> QueryPayLimit(String payUsrNo,ArrayList<String> cap_typ, String acTyp, String txTyp,String realNmFlg, HiDataBaseUtil dbUtil, String lmt_typ,String busCnl)
			throws HiException {
		Map<String, String> payLmt = new HashMap<String, String>();
		// QUERY FROM USER
		String qryUsrLmt = "SELECT * FROM RRCTURPY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ?";
		List<?> usrLst = dbUtil.execQueryBind(qryUsrLmt, new String[] { acTyp,payUsrNo, txTyp });
		List<String> capTypLst = new ArrayList<String>();
		for (int j = 0; j < usrLst.size(); j++) {
			payLmt.put(((Map<String, String>) usrLst.get(j)).get("CAP_TYP"),
					((Map<String, String>) usrLst.get(j)).get(lmt_typ.toUpperCase()));
			capTypLst.add(((Map<String, String>) usrLst.get(j)).get("CAP_TYP"));
		}
		
		
	//	账号户存在该账户类型的用户级交易量中则无须从级别参数表中查询
		if(!capTypLst.containsAll(cap_typ)){
			// Defaults are queried only when some capital type in cap_typ has no user row; if
			// every one is covered, the user values are returned as they are.
			String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D' AND BUS_CNL = ?";
			List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp, realNmFlg ,busCnl});
			for (int i = 0; i < dftLst.size(); i++) {
				// A default fills only a capital type whose entry is still null, so user rows take
				// precedence; a user row whose limit column is null also counts as absent here.
				if (payLmt.get(((Map<String, String>) dftLst.get(i)).get("CAP_TYP")) == null) {
					payLmt.put(((Map<String, String>) dftLst.get(i)).get("CAP_TYP"),
					((Map<String, String>) dftLst.get(i)).get(lmt_typ.toUpperCase()));
					capTypLst.add(((Map<String, String>) dftLst.get(i)).get("CAP_TYP"));
				}
			}

		}
		
		return payLmt;
	}
	
	
	public static Map<String, HiAmt> QueryAllPayLimit(String payUsrNo,ArrayList<String> cap_typ, String acTyp,String realNmFlg, HiDataBaseUtil dbUtil, String lmt_typ,String busCnl)
			throws HiException {
		Map<String, HiAmt> payLmt = new HashMap<String, HiAmt>();
		// QUERY FROM USER
		String qryUsrLmt = "SELECT * FROM RRCTURPY WHERE AC_TYP = ? AND USR_NO = ?";
		List<?> usrLst = dbUtil.execQueryBind(qryUsrLmt, new String[] { acTyp,payUsrNo});
		
		List<String> capTxTyp = new ArrayList<String>();
		for (int j = 0; j < usrLst.size(); j++) {
			String capTyp = ((Map<String, String>) usrLst.get(j)).get("CAP_TYP");
			String txTyp = ((Map<String, String>) usrLst.get(j)).get("TX_TYP");
			String amtLmt = ((Map<String, String>) usrLst.get(j)).get(lmt_typ.toUpperCase());
			// Each user row's capital type and transaction type are remembered together as one
			// key, so the defaults for that exact pair are skipped below.
			capTxTyp.add(capTyp+txTyp);
			if(payLmt.get(capTyp)==null)
				payLmt.put(capTyp, new HiAmt(amtLmt));
			else{
				// Several transaction types under one capital type add up; for example, user rows
				// of 100 and 50 for the same CAP_TYP give 150.
				payLmt.put(capTyp, new HiAmt(amtLmt).add(payLmt.get(capTyp)));
			}
		}
		
		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG='D' AND BUS_CNL = ?";
		List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, realNmFlg,busCnl});
		for (int i = 0; i < dftLst.size(); i++) {
			String dftCapTyp = ((Map<String, String>) dftLst.get(i)).get("CAP_TYP");
			String dftTxTyp = ((Map<String, String>) dftLst.get(i)).get("TX_TYP");
			String amtLmt = ((Map<String, String>) dftLst.get(i)).get(lmt_typ.toUpperCase());
			// Defaults count only for pairs the user has no row for, and their amounts add to the
			// same per-capital-type total.
			if(!capTxTyp.contains(dftCapTyp+dftTxTyp)){
				if(payLmt.get(dftCapTyp)==null)
					payLmt.put(dftCapTyp, new HiAmt(amtLmt));
				else{
					payLmt.put(dftCapTyp, new HiAmt(amtLmt).add(payLmt.get(dftCapTyp)));
				}
			}

		}
		return payLmt;
	}
}
