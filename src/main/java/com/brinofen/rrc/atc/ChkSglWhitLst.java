/*
 * Checks whether a customer number of a given number type is on the active white list for one
 * transaction type. If it is, the entry's dates and reason are copied into the output data.
 * PSN_CRP_NO, PSN_CRP_FLG and TX_TYP come from INP_DAT, and the first blank one adds its error
 * code and returns before querying. SUCC is added either way, so WHITE_STS "Y" or "N" is the only
 * sign of membership. 0 is returned on every path.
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

public class ChkSglWhitLst {

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		HiETF riskInfo = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		
		String psnCrpNo = riskInfo.getChildValue("PSN_CRP_NO");
		if(StringUtils.isBlank(psnCrpNo)){
			log.info(HiRRCMessageCode.PSNCRP_NO_ISNULL, "PSN_CRP_NO is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL);
			return 0;
		}
		
		String psnCrpFlg = riskInfo.getChildValue("PSN_CRP_FLG");
		if(StringUtils.isBlank(psnCrpFlg)){
			log.info(HiRRCMessageCode.PSNCRP_FLG_ISNULL, "PSN_CRP_FLG is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL);
			return 0;
		}
		
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if(StringUtils.isBlank(txTyp)){
			log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR);
			return 0;
		}
		
		// Rows with TX_TYP '*' cover every transaction type, and only entries with LST_STS '0'
		// count as active.
		String qryWhiteLst = "SELECT * FROM RRCTWHIT WHERE PSN_CRP_NO = ? AND PSN_CRP_FLG = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS = '0'";
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        List<?> lst = dbUtil.execQueryBind(qryWhiteLst, 
        		new String[]{psnCrpNo,psnCrpFlg,txTyp});
        
        if(lst.size() == 0){
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);// "无异常"
        	outDat.setChildValue("WHITE_STS", "N");
        	return 0;
        }
		
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);//"用户在白名单中"
		
        // If several rows match, only the first row in the returned list fills the output fields.
        // The query sets no order, so a wildcard row and a specific row may come back in either
        // order.
        Map<String, String> map = (Map<String, String>)lst.get(0);
        String inDtWht = map.get("IN_DT");
        String inRsnWht = map.get("IN_RSN");
        String startDt = map.get("START_DT");
        String endDt = map.get("END_DT");
        
        outDat.setChildValue("WHITE_STS", "Y");
        outDat.setChildValue("IN_DT_WHT", inDtWht);
        outDat.setChildValue("IN_RSN_WHT", inRsnWht);
        outDat.setChildValue("START_DT_WHT", startDt);
        outDat.setChildValue("END_DT_WHT", endDt);
		return 0;
	}

}
