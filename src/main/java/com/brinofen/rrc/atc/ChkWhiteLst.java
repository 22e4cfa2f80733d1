/*
 * Checks whether a user number is on the active white list for a transaction type. Unlike the
 * other checks here, it writes the result code into the MSG_CD field of the INP_DAT node itself
 * instead of adding a message to the context. A missing user number or a blank TX_TYP sets the
 * matching error code and returns. No match sets USR_ISNOT_INWHITE and a match sets SUCC; 0 is
 * returned in each case.
 */
package com.brinofen.rrc.atc;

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

import org.apache.commons.lang.StringUtils;

public class ChkWhiteLst {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		HiETF riskInfo = root.getChildNode("INP_DAT");
		
		String usrNo = riskInfo.getChildValue("USR_NO");
		// Only a null user number is rejected here; an empty or all-space value still goes on to
		// the query.
		if (usrNo == null) {
			log.info(HiRRCMessageCode.USR_NO_ISNULL, "user no is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.USR_NO_ISNULL);
			return 0;
		}

		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_TYP_ERR);
			return 0;
		}

		String qryWhiteLst = "SELECT 'Y' FROM RRCTWHIT WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS ='0'";
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> lst = dbUtil.execQueryBind(qryWhiteLst, 
        		new String[]{usrNo,txTyp});
        if(lst.size() == 0){
        	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.USR_ISNOT_INWHITE);
        	return 0;
        }
		
		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
		return 0;
	}

}
