/*
 * Looks up whether the payer appears in RRCTWHIT for the request's TX_TYP or on a row whose
 * RRC_TYP is '*', and records the result in MSG_CD on INP_DAT. Both outcomes return true. Only a
 * found entry sets RSK_FCT to "0" on params.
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

public class HiChkWhiteLst {
	
	public static boolean ChkWhiteLst(HiMessageContext ctx, HiRRCParam params) throws HiException {
		
		HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        HiETF riskInfo = root.getChildNode("INP_DAT");
        
        String usrNo = riskInfo.getChildValue("PAY_USR_NO");
        // Only a null PAY_USR_NO fails here; an empty string goes on to the query.
        if(usrNo == null) {
        	log.info(HiRRCMessageCode.USR_NO_ISNULL, "user no is null");
        	riskInfo.setChildValue("MSG_CD",  HiRRCMessageCode.USR_NO_ISNULL);
        	return false;
        }
        String txTyp = HiArgUtils.getStringNotNull(riskInfo, "TX_TYP");
        
        String qryWhiteLst = "";
        qryWhiteLst += "SELECT 'Y' FROM RRCTWHIT WHERE USR_NO = ? AND (TX_TYP = ? OR RRC_TYP = '*')";
        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> lst = dbUtil.execQueryBind(qryWhiteLst, new String[] {usrNo, txTyp});
        // Any returned row counts as a match, and the selected constant is never read.
        if(lst.size() == 0) {
        	riskInfo.setChildValue("MSG_CD",  HiRRCMessageCode.USR_ISNOT_INWHITE);
        	return true;
        } else {
        	riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.USR_IS_INWHITE);
        	params.setRSK_FCT("0");
        	return true;
        }
        
	}

}
