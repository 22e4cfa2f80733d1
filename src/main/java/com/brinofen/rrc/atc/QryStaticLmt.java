/*
 * Builds a user's effective pay limits. It first lists the user's own rows from RRCTURPY, then
 * adds the default rows from RRCTPYLM for the account type whose capital type and transaction type
 * the user has not overridden. All rows go into one numbered group under the output data, named by
 * GrpNam and defaulting to REC. No count field is written.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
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

public class QryStaticLmt {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		String grpNm = argsMap.get("GrpNam");
		if (grpNm == null) {
			grpNm = "REC";
		}
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		String usrNo = HiArgUtils.getStringNotNull(inpDat, "USR_NO");
		String acTyp = HiArgUtils.getStringNotNull(inpDat, "AC_TYP");
		// Holds the CAP_TYP+RRC_TYP pairs that already have a user row, so the matching defaults
		// can be skipped.
		ArrayList capTxTyp = new ArrayList();
		String stLmtSql = "SELECT * FROM RRCTURPY WHERE USR_NO = ?";
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// User rows are numbered first, from 1.
		List lst = dbUtil.execQueryBind(stLmtSql, new String[] { usrNo });
		int i = 0;
		for (i = 0; i < lst.size(); i++) {
			Map map = (Map) lst.get(i);
			Map.Entry recEntry = null;
			HiETF rec = outDat.addNode(grpNm + "_" + (i + 1));
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				recEntry = (Map.Entry) iter.next();
				rec.setChildValue((String) recEntry.getKey(), (String) recEntry
						.getValue());
			}
			// The pair is recorded after the row is copied; it serves only for the duplicate check
			// below.
			String capTyp = (String) map.get("CAP_TYP");
			String txTyp = (String) map.get("RRC_TYP");
			capTxTyp.add(capTyp+txTyp);
		}
		// Defaults are read for the account type alone, and the user-specific rows take priority
		// over them.
		String dftStLmtSql = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ?";
		List lstDft = dbUtil.execQueryBind(dftStLmtSql, new String[] { acTyp });
		int recNum = 0;
		for(int j=0;j<lstDft.size();j++){
			Map mapDft = (Map) lstDft.get(j);
			String capTypDft = (String) mapDft.get("CAP_TYP");
        	String txTypDft = (String) mapDft.get("RRC_TYP");
        	// Defaults are kept only for combinations with no user row.
        	if(!capTxTyp.contains(capTypDft+txTypDft)){
        		Map.Entry recEntryDft = null;
        		// Numbering continues after the user rows; for example, with 2 user rows the kept
        		// defaults become REC_3, REC_4 and so on, and skipped defaults leave no gaps.
        		HiETF rec = outDat.addNode(grpNm + "_" + (recNum + i+1));
    			for (Iterator iter = mapDft.entrySet().iterator(); iter.hasNext();) {
    				recEntryDft = (Map.Entry) iter.next();
    				rec.setChildValue((String) recEntryDft.getKey()
    						, (String) recEntryDft.getValue());
    		}
    		// recNum counts only the defaults actually added, which is what keeps the numbering
    		// continuous.
    		recNum++;
        	}
		}
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
        return 0;
	}
}
