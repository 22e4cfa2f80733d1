/*
 * Looks up the maximum and minimum balance limits in RRCTBLLM for an account type, capital type
 * and real-name flag, and copies them into the output data. When no row matches, both limits are
 * returned as "0" with BAL_LMT_ISNULL. The status code is written onto the input node as MSG_CD
 * and is also added as a context message.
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

import java.util.List;
import java.util.Map;

public class QryAccountAmtLmt {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		// All three keys are required; they are fetched through getStringNotNull before the query
		// runs.
		String acTyp = HiArgUtils.getStringNotNull(inpDat, "AC_TYP");
		String realNmFlg = HiArgUtils.getStringNotNull(inpDat, "REAL_NM_FLG");
		String capTyp = HiArgUtils.getStringNotNull(inpDat, "CAP_TYP");
		String qryAmtSql = "SELECT * FROM RRCTBLLM WHERE AC_TYP = ? AND CAP_TYP = ? AND REAL_NM_FLG = ?";
		List lst = dbUtil.execQueryBind(qryAmtSql, new String[] { acTyp, capTyp , realNmFlg });
		// Zero limits are returned instead of leaving the fields absent, so callers always find
		// both keys.
		if(lst.size()==0){
			log.info(HiRRCMessageCode.BAL_LMT_ISNULL, "limit balance is null");	
			// MSG_CD goes onto INP_DAT here, not onto the output data as in the sibling statistic
			// class.
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.BAL_LMT_ISNULL);
			outDat.setChildValue("MAX_BAL_LMT","0");
			outDat.setChildValue("MIN_BAL_LMT","0");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.BAL_LMT_ISNULL, new String[]{});
			return 0;
		}
		// Only the first matching row is used if several share the same three keys.
		Map map = (Map)lst.get(0);
		String maxBalLmt = (String)map.get("MAX_BAL_LMT");
		String minBalLmt = (String)map.get("MIN_BAL_LMT");
		outDat.setChildValue("MAX_BAL_LMT",maxBalLmt);
		outDat.setChildValue("MIN_BAL_LMT",minBalLmt);
		inpDat.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
		return 0;
	}

}
