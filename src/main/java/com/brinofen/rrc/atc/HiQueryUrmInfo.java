/*
 * Looks up single user attributes in the personal (URMTPINF) and merchant (URMTMINF) tables, each
 * keyed by USR_NO. The three single-column lookups return null unless their query yields exactly
 * one row, and query failures propagate as HiException. QueryUserType combines both tables: it
 * reads PSN_CRP_FLG, then turns "0" into "1000" and "1" into "800" followed by the merchant's
 * MERC_CLS.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;

import java.util.List;
import java.util.Map;

/**
 * 查询USER相关信息
 * 
 * CRED_LVL -- QueryMercStlCredLvl 商户结算信用等级 PAY_CRED_LVL -- QueryUserPayCredLvl 用户付款信用等级
 * PSN_CRP_FLG -- QueryUserType 输出值：个人返回1000，商户返回800加商户类别(MERC_CLS)
 * MERC_TRD_CLS -- QueryMercTradCls 商户行业类别
 * 
 */
public class HiQueryUrmInfo {

	public static String QueryMercStlCredLvl(HiDataBaseUtil dbUtil,
			String usrNo, Logger log) throws HiException {
		String stLmtSql = "SELECT CRED_LVL FROM URMTMINF WHERE USR_NO = ?";
		List<?> lst = dbUtil.execQueryBind(stLmtSql, new String[] { usrNo });
		if (lst.size() != 1) {
			return null;
		} else {
			return ((Map<String, String>) lst.get(0)).get("CRED_LVL");
		}
	}

	public static String QueryUserPayCredLvl(HiDataBaseUtil dbUtil,
			String usrNo, Logger log) throws HiException {
		String stLmtSql = "SELECT PAY_CRED_LVL FROM URMTPINF WHERE USR_NO = ?";
		List<?> lst = dbUtil.execQueryBind(stLmtSql, new String[] { usrNo });
		if (lst.size() != 1) {
			return null;
		} else {
			return ((Map<String, String>) lst.get(0))
					.get("PAY_CRED_LVL");
		}
	}

	public static String QueryUserType(HiDataBaseUtil dbUtil, String usrNo,
			Logger log) throws HiException {
		String psnCrpFlgSql = "SELECT PSN_CRP_FLG FROM URMTPINF WHERE USR_NO = ?";
		List<?> lst = dbUtil
				.execQueryBind(psnCrpFlgSql, new String[] { usrNo });
		String psnCrpFlg = null;
		if (lst.size() == 1) {
			psnCrpFlg = ((Map<String, String>) lst.get(0))
					.get("PSN_CRP_FLG");
		}
		if ("1".equals(psnCrpFlg)) // 0:个人 1:商户
		{
			String mercClsSql = "SELECT MERC_CLS FROM URMTMINF WHERE USR_NO = ?";
			List<?> lst1 = dbUtil
					.execQueryBind(mercClsSql, new String[] { usrNo });
			// If the merchant row is missing or duplicated, the flag "1" is returned unchanged.
			if (lst1.size() == 1) {
				// Plain string concatenation, so MERC_CLS "05" gives "80005".
				psnCrpFlg = "800"
						+ ((Map<String, String>) lst1.get(0))
								.get("MERC_CLS");
			}
		} else if ("0".equals(psnCrpFlg)) {
			psnCrpFlg = "1000";
		}
		// Flags other than "0" and "1", and the null from a missing or duplicated person row, come
		// back unchanged.
		return psnCrpFlg;
	}

	public static String QueryMercTradCls(HiDataBaseUtil dbUtil, String usrNo,
			Logger log) throws HiException {
		String stLmtSql = "SELECT MERC_TRD_CLS FROM URMTMINF WHERE USR_NO = ?";
		List<?> lst = dbUtil.execQueryBind(stLmtSql, new String[] { usrNo });
		if (lst.size() != 1) {
			return null;
		}
		return ((Map<String, String>) lst.get(0)).get("MERC_TRD_CLS");
	}
}
