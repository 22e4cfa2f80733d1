/*
 * Fetches the RRCTEVAL rows for a list of transaction journal numbers and copies each row into a
 * numbered group under the output data. The input carries a count TX_JRN_NUM and fields TX_JRN_1
 * to TX_JRN_n, which become one OR-joined query with one placeholder each. The group name comes
 * from the GrpNam argument and defaults to REC. A missing INP_DAT is reported with
 * EVALRET_INPUT_ISNULL.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class QryRskRet {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		// The group name prefixes both the record nodes and the count field, so callers reading
		// the output must use the same GrpNam.
		String grpNm = argsMap.get("GrpNam");
		if (grpNm == null) {
			grpNm = "REC";
		}
		HiETF inpData = root.getChildNode("INP_DAT");
		HiETF outData = HiATCUtils.getOutputData(ctx);
		
		if(inpData==null){
			log.info(HiRRCMessageCode.EVALRET_INPUT_ISNULL, "input data is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.EVALRET_INPUT_ISNULL, new String[]{});
			return 0;
		}
		String txJrnNumStr = HiArgUtils.getStringNotNull(inpData, "TX_JRN_NUM");
		// NumberUtils.toInt yields 0 for text that does not parse.
		int txJrnNum = NumberUtils.toInt(txJrnNumStr);
		ArrayList<String> txJrn = new ArrayList<String>();
		String evalSql = "SELECT * FROM RRCTEVAL WHERE TX_JRN = ?";

		// The query already has one placeholder, so the loop adds n-1 more and collects TX_JRN_1
		// to TX_JRN_(n-1). For n = 3 it adds two "or" clauses and two values.
		for (int i = 0; i < txJrnNum - 1; i++) {
			txJrn.add( HiArgUtils.getStringNotNull(inpData, "TX_JRN_" + (i + 1)));
			evalSql = evalSql + " or tx_jrn = ? ";
		}

		// The last value is added after the loop so the value count matches the placeholders; for
		// n = 1 only TX_JRN_1 is bound.
		txJrn.add( HiArgUtils.getStringNotNull(inpData, "TX_JRN_" + txJrnNum));
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		List lst = dbUtil.execQueryBind(evalSql, txJrn);
		int i = 0;
		for (i = 0; i < lst.size(); i++) {
			Map map = (Map) lst.get(i);
			Map.Entry recEntry = null;
			// With the default group name, rows become REC_1, REC_2 and so on, with every column
			// copied.
			HiETF rec = outData.addNode(grpNm + "_" + (i + 1));
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				recEntry = (Map.Entry) iter.next();
				rec.setChildValue((String) recEntry.getKey(), (String) recEntry
						.getValue());
			}
		}
		// i holds the number of rows copied, so the count is "0" when nothing matched.
		outData.setChildValue(grpNm + "_NUM", String.valueOf(i));
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
		return 0;
	}
}
