/*
 * Decides whether a user number is on the active black list for a given transaction type, using
 * USR_NO and TX_TYP from INP_DAT. A blank field adds its error code and returns before querying. A
 * match adds USR_ALREADY_INBLACK and no match adds SUCC. No output fields are written and 0 is
 * returned on each path, so the message code alone carries the result.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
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

public class ChkBlackLst {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		HiETF riskInfo = root.getChildNode("INP_DAT");
		
		String usrNo = riskInfo.getChildValue("USR_NO");
		if (StringUtils.isBlank(usrNo)) {
			log.error(HiRRCMessageCode.USR_NO_ISNULL, "user no is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_NO_ISNULL);
			return 0;
		}

		String txTyp = riskInfo.getChildValue("TX_TYP");
		if(StringUtils.isBlank(txTyp)){
			log.error(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR);
			return 0;
		}
		
		// A row whose TX_TYP is '*' matches any transaction type. Only the row count matters, so a
		// constant 'Y' is selected instead of real columns.
		String qryBlackLst = "SELECT 'Y' FROM RRCTBLAK WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS = '0'";
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> lst = dbUtil.execQueryBind(qryBlackLst, 
        		new String[]{usrNo,txTyp});
		
        if(lst.size() == 0){
        	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);// "用户不在黑名单中"
        	return 0;
        }
		
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_ALREADY_INBLACK);// "用户在黑名单中"
		return 0;
	}

}
