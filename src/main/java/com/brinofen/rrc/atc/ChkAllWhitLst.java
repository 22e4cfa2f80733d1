/*
 * Looks up every active white-list row for a customer number and number type, across all
 * transaction types, and copies each row into the output data. The input fields come from the
 * INP_DAT node of the current message body. A blank number or type adds its error code to the
 * context and returns before any query runs. With no match the output gets WHITE_STS "N";
 * otherwise it gets one numbered node per row, a count and WHITE_STS "Y". Each path returns 0, so
 * callers read the outcome from the added message code and the output fields.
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ChkAllWhitLst {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		HiETF riskInfo = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		
		String psnCrpNo = riskInfo.getChildValue("PSN_CRP_NO");
		if(StringUtils.isBlank(psnCrpNo)){
			log.error(HiRRCMessageCode.PSNCRP_NO_ISNULL, "PSN_CRP_NO is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL);
			return 0;
		}
		
		String psnCrpFlg = riskInfo.getChildValue("PSN_CRP_FLG");
		if(StringUtils.isBlank(psnCrpFlg)){
			log.error(HiRRCMessageCode.PSNCRP_FLG_ISNULL, "PSN_CRP_FLG is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL);
			return 0;
		}
		
		// Only rows with LST_STS '0' match. There is no TX_TYP filter, so rows for every
		// transaction type come back.
		String qryWhiteLst = "SELECT * FROM RRCTWHIT WHERE PSN_CRP_NO = ? AND PSN_CRP_FLG = ? AND LST_STS = '0'";
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> lst = dbUtil.execQueryBind(qryWhiteLst, 
        		new String[]{psnCrpNo,psnCrpFlg});
        
        if(lst.size() == 0){
        	// Not being listed is not an error here: SUCC is still added, and only WHITE_STS tells
        	// the two cases apart.
        	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);//"用户不在白名单中"
        	outDat.setChildValue("WHITE_STS", "N");
        	return 0;
        }
		
        
        for(int i = 0 ; i < lst.size(); i++){
        	
        	Map<String, String> map = (Map<String, String>)lst.get(i);
            String inDtWht = map.get("IN_DT");
            String inRsnWht = map.get("IN_RSN");
            String startDt = map.get("START_DT");
            String endDt = map.get("END_DT");
            String txTyp = map.get("TX_TYP");
            
            // Nodes are numbered from 1, so three rows give WHITE_1, WHITE_2 and WHITE_3 with
            // WHITE_NUM "3", and each node keeps its own row's TX_TYP.
            HiETF white = 
            	outDat.addNode("WHITE_" + (i+1));
            white.setChildValue("IN_DT_WHT", inDtWht);
            white.setChildValue("TX_TYP", txTyp);
            white.setChildValue("IN_RSN_WHT", inRsnWht);
            white.setChildValue("START_DT_WHT", startDt);
            white.setChildValue("END_DT_WHT", endDt);
        }
        
    	outDat.setChildValue("WHITE_NUM", String.valueOf(lst.size()));
    	outDat.setChildValue("WHITE_STS", "Y");
    	
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);// "用户在白名单中"
		return 0;
	}

}
