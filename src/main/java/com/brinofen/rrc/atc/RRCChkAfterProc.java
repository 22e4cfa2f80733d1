/*
 * Hands the current message body to another service for background handling without waiting for a
 * result. A new message addressed to OBJSVR carries the same ETF body and the TX_CD code in STC.
 * It goes to HiRouterOut.asyncProcess, and the method returns 0 as soon as it is handed off.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.dispatcher.HiRouterOut;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

/**
 * 启动风险管理后台异步风险处理
 */
public class RRCChkAfterProc {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		String objSvr = HiArgUtils.getStringNotNull(argsMap, "OBJSVR");//目标服务
		String txCd=HiArgUtils.getStringNotNull(argsMap, "TX_CD");//目标交易码
		
		HiMessage newMess = new HiMessage(objSvr, "PLTIN0");
		
		newMess.setBody(root);
		
		newMess.setHeadItem("STC", txCd);
		
		newMess.setHeadItem("SDT", objSvr);
		
		// STF, STM and ETM are copied from the incoming message, while the other head items are
		// fixed values or come from the arguments.
		newMess.setHeadItem("STF", mess.getHeadItem("STF"));
		
		newMess.setHeadItem("ECT", "text/etf");
				
		newMess.setHeadItem("STM", mess.getObjectHeadItem("STM"));
		
		newMess.setHeadItem("ETM", mess.getObjectHeadItem("ETM"));

		newMess.setHeadItem("SCH", "rq");
		
		newMess.setHeadItem("NTF", "1");
		
		if(log.isInfo2Enabled()){
		   log.info("NewMess["+newMess+"]");	
		}
		
		HiRouterOut.asyncProcess(newMess);
		
		return 0;
	}

}
