/*
 * Checks whether the paying user in INP_DAT has an active blacklist row for this transaction type.
 * The result goes into the MSG_CD child, and RRC_OPER is set to "0" only when no row matches.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;

import java.util.List;

public class HiChkBlackLst {
	public static boolean ChkBlackLstIn(HiMessageContext ctx,
			HiRRCParam params) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String usrNo = riskInfo.getChildValue("PAY_USR_NO");
		// A missing PAY_USR_NO stops the check before any query, and it is the only path that
		// returns false.
		if (usrNo == null) {
			log.info(HiRRCMessageCode.USR_NO_ISNULL, "user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.USR_NO_ISNULL);
			return false;
		}
		String txTyp = HiArgUtils.getStringNotNull(riskInfo, "TX_TYP");
		// Only rows with LST_STS '0' count, and a row whose TX_TYP is '*' matches every
		// transaction type.
		String qryBlackLst = "SELECT 'Y' FROM RRCTBLAK WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS= '0'";
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// 根据usrNo与txTyp 查询Black表
		List<?> lst = dbUtil.execQueryBind(qryBlackLst, new String[] { usrNo, txTyp });
		if (lst.size() == 0) {  //不存在于黑名单中
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			params.setRRC_OPER("0");
			return true;
		} else {
			// A blacklist hit still returns true and leaves RRC_OPER unset, so callers tell the
			// outcomes apart by MSG_CD.
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.USR_ALREADY_INBLACK);
			return true;
		}
	}

}
