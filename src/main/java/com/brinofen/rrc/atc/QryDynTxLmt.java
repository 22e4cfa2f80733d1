/*
 * Lists the dynamic transaction limits stored in RRCTTXLM for a user and copies every column of
 * each row back into the input node. LMT_ID and CAP_TYP narrow the query only when they are
 * present. MSG_CD is set to SUCC on the input node, and no context message is added.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QryDynTxLmt {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {		
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF inpDat = root.getChildNode("INP_DAT");
		// USR_NO is required; the other two filters are optional.
		String usrNo = HiArgUtils.getStringNotNull(inpDat, "USR_NO");
		String lmtId = inpDat.getChildValue("LMT_ID");
		String capTyp = inpDat.getChildValue("CAP_TYP");
		ArrayList param = new ArrayList();
		String stLmtSql = "SELECT * FROM RRCTTXLM WHERE USR_NO = ?";
		param.add(usrNo);
		// Each optional filter appends its clause and its bind value together, so the placeholders
		// and the parameter list stay in the same order.
		if (lmtId != null) {
			stLmtSql += " AND LMT_ID = ?";
			param.add(lmtId);
		}
		if (capTyp != null) {
			stLmtSql += " AND CAP_TYP = ?";
			param.add(capTyp);
		}
		List lst = dbUtil.execQueryBind(stLmtSql, param);
		int i = 0;
		for (i = 0; i < lst.size(); i++) {
			Map map = (Map) lst.get(i);
			Map.Entry recEntry = null;
			// Rows become DYNLMT_1, DYNLMT_2 and so on under INP_DAT, and every column is copied
			// as a string.
			HiETF rec = inpDat.addNode("DYNLMT_" + (i + 1));
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				recEntry = (Map.Entry) iter.next();
				rec.setChildValue((String) recEntry.getKey(), (String) recEntry 
						.getValue());
			}
		}
		// After the loop i equals the row count, e.g. two rows give DYNLMT_NUM "2"; no rows give
		// "0".
		inpDat.setChildValue("DYNLMT_NUM", String.valueOf(i));
		inpDat.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return 0;
	}
}
