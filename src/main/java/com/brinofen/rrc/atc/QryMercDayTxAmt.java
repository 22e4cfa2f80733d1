/*
 * Adds up the daily settlement amounts recorded in RRCTURDY for one user on one day and returns
 * the sum as MERC_DAY_AMT. An empty result gives the zero amount, and SUCC is always added.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import java.util.List;
import java.util.Map;

public class QryMercDayTxAmt {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		String grpNm = argsMap.get("GrpNam");
		if (grpNm == null) {
			grpNm = "REC";
		}
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		String usrNo = HiArgUtils.getStringNotNull(inpDat, "USR_NO");
		String txDt = HiArgUtils.getStringNotNull(inpDat, "TX_DT");
		// Both USR_NO and TX_DT are required, and TX_DT is matched against TOT_DAY.
		String stLmtSql = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND TOT_DAY = ?";
		List lst = dbUtil.execQueryBind(stLmtSql, new String[] { usrNo, txDt });
		// Starting from zero means a day with no rows yields a zero total, not a missing field.
		HiAmt dayAmt = new HiAmt(0);
		for (int i = 0; i < lst.size(); i++) {
			Map map = (Map) lst.get(i);
			// Each row's DLY_STL_AMT is added in turn; for example, rows of 100.00 and 50.50 give
			// 150.50.
			dayAmt = new HiAmt((String) map.get("DLY_STL_AMT")).add(dayAmt);
		}
		outDat.setChildValue("MERC_DAY_AMT", dayAmt.toString());
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {	});
		return 0;
	}

}
