/*
 * Copies every RRCTRULE row, ordered by RUL_TYP, into the current message body, with one child
 * value per column. REC_NUM records the row count, and the method returns 0 whenever the query
 * succeeds.
 */
package com.brinofen.rrc.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 查询所有规则
 * 
 */
public class HiQueryAllRules {
	
	public static int QueryAllRules(HiATLParam argsMap, HiMessageContext ctx)
	throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		
		String qryRules = "SELECT * FROM RRCTRULE ORDER BY RUL_TYP";
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		List<?> ruleLst = dbUtil.execQueryBind(qryRules, new String[]{});
		Map<?, ?> map = null;
		Map.Entry recEntry = null;
		Iterator iter = null;
		HiETF rec = null;
		for(int i = 0; i < ruleLst.size(); i++) {
			map = (Map) ruleLst.get(i);
			iter = map.entrySet().iterator();
			// Numbering starts at 1, so three rows give REC_1, REC_2 and REC_3.
			rec = root.addNode("REC_" + (i+1));
			while(iter.hasNext()) {
				recEntry = (Map.Entry) iter.next();
				// The casts require each column name and value to be a String or null.
				rec.setChildValue((String)recEntry.getKey(), (String)recEntry.getValue());
			}
		}
		root.setChildValue("REC_NUM", String.valueOf(ruleLst.size()));

		return 0;
	}
}
