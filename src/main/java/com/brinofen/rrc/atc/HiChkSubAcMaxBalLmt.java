/*
 * Compares the total amount TX_AMT_TOT from INP_DAT with a maximum-balance limit read from
 * RRCTBLLM for the settlement account type and real-name flag. The static method validates four
 * required fields and queries the limit rows whose CAP_TYP is '1' or '*'. The limit is applied
 * only when exactly one row comes back. Over-limit is reported through MSG_CD and MAX_BAL_LMT on
 * INP_DAT while the method still returns true. Only the within-limit path sets RRC_OPER to "0".
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkSubAcMaxBalLmt {
	public static boolean ChkSubAcMaxBalLmt(HiMessageContext ctx, HiRRCParam params) throws HiException {
		
		HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        //STL_USR_NO
        //STL_AC_TYP
        //STL_REAL_NM_FLG
        //TX_AMT_TOT
        HiETF riskInfo = root.getChildNode("INP_DAT");
        // A missing INP_DAT is reported through HiATCUtils.addMsg on the context, since there is
        // no node to write MSG_CD into.
        if(riskInfo == null) {
        	log.info("220026", "INP_DAT is null");
        	HiATCUtils.addMsg(ctx, "220026");
        	return false;
        }
        // STL_USR_NO is only checked for presence; the limit query below does not bind it.
        String stlUsrNo = riskInfo.getChildValue("STL_USR_NO");
        if(StringUtils.isBlank(stlUsrNo)) {
        	log.info(HiRRCMessageCode.STL_USRNO_ISNULL, "STL_USR_NO IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
        }
        String acTyp = riskInfo.getChildValue("STL_AC_TYP");
        if(StringUtils.isBlank(acTyp)) {
        	log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "STL_AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
        }
        String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
        if(StringUtils.isBlank(stlRealNmFlg)) {
        	log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL, "stlRealNmFlg is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
        	return false;
        }

        String txAmtTot = riskInfo.getChildValue("TX_AMT_TOT");
        if(StringUtils.isBlank(txAmtTot)) {
        	log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
        	return false;
        }

        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> balAmt = null;
        Map<String, String> lmtMap = null;
        String qryBalAmt = "";
        qryBalAmt += "SELECT * FROM RRCTBLLM WHERE AC_TYP = ? AND (CAP_TYP = '1' OR CAP_TYP = '*') AND REAL_NM_FLG = ?";
        
        balAmt = dbUtil.execQueryBind(qryBalAmt, new String[] {acTyp, stlRealNmFlg});
        
        HiAmt amt1 = new HiAmt(txAmtTot);
        // Zero rows, more than one row, or a row without MAX_BAL_LMT all leave the total unchecked
        // and fall through to the success path.
        if(balAmt != null && balAmt.size() == 1) {
        	lmtMap = (Map<String, String>)balAmt.get(0);
        	if(lmtMap == null || lmtMap.get("MAX_BAL_LMT") == null) {
        		//do nothing
        	} else {
        		HiAmt amt2 = new HiAmt(lmtMap.get("MAX_BAL_LMT"));
        		// The comparison is strict, so a total equal to the limit passes. Example: a limit
        		// of 1000 with a total of 1000 passes, while 1000.01 is reported.
        		if(amt1 != null && amt1.compareTo(amt2) > 0) {
        			log.info(HiRRCMessageCode.BAL_OUT_MAX_LMT, "sub ac max balance over limit");
        			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BAL_OUT_MAX_LMT);
        			// Copies the exceeded limit onto INP_DAT next to MSG_CD. This exit does not
        			// set RRC_OPER.
        			riskInfo.setChildValue("MAX_BAL_LMT", lmtMap.get("MAX_BAL_LMT"));
        			return true;
        		}
        	}
        }
        
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
	}
}
