/*
 * Looks up active blacklist rows for a person or company, identified by PSN_CRP_NO and PSN_CRP_FLG
 * from INP_DAT, and copies them into the output data. BLACK_STS tells whether any row was found,
 * and each found row becomes a numbered child node. Every return gives 0, and SUCC is the code
 * added whenever the lookup runs.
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

/*
 * 源系统名:RRC
 * 子系统名:支付风控RRC
 * 模块名: 黑灰名单检查
 */

public class ChkAllBlackLst {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		HiETF riskInfo = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);

		String psnCrpNo = riskInfo.getChildValue("PSN_CRP_NO");
		if (StringUtils.isBlank(psnCrpNo)) {
			log.error(HiRRCMessageCode.PSNCRP_NO_ISNULL, "PSN_CRP_NO is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL,
					new String[] {});
			return 0;
		}

		String psnCrpFlg = riskInfo.getChildValue("PSN_CRP_FLG");
		if (StringUtils.isBlank(psnCrpFlg)) {
			log.error(HiRRCMessageCode.PSNCRP_FLG_ISNULL, "PSN_CRP_FLG is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL,
					new String[] {});
			return 0;
		}

		// Only rows with LST_STS 0, the status the insert writes, are returned. User number and
		// transaction type are not filtered, and START_DT and END_DT are not compared with any
		// date, only copied out.
		String qryBlackLst = "SELECT * FROM RRCTBLAK WHERE PSN_CRP_NO = ? "
			    + " AND PSN_CRP_FLG = ? AND LST_STS = '0'";
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		List lst = dbUtil.execQueryBind(qryBlackLst, new String[] { psnCrpNo, psnCrpFlg });

		// With no match, only BLACK_STS N is written; BLACK_NUM is set only when rows exist.
		if (lst.size() == 0) {
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
			outDat.setChildValue("BLACK_STS", "N");
			return 0;
		}
		for(int i=0; i < lst.size(); i++){
			Map map = (Map)lst.get(i);
			String inDtBlk = (String)map.get("IN_DT");
			String inRsnBlk = (String)map.get("IN_RSN");
			String startDt = (String)map.get("START_DT");
			String endDt = (String)map.get("END_DT");
			String txTyp = (String)map.get("TX_TYP");
			
			// Nodes are numbered from 1 in the order the database returns the rows, so two rows
			// give BLACK_1 and BLACK_2 with BLACK_NUM 2. Each column is renamed with a _BLK
			// suffix, except TX_TYP.
			HiETF black = outDat.addNode("BLACK_" + (i+1));
			black.setChildValue("IN_DT_BLK", inDtBlk);
			black.setChildValue("IN_RSN_BLK", inRsnBlk);
			black.setChildValue("TX_TYP", txTyp);
			black.setChildValue("START_DT_BLK", startDt);
			black.setChildValue("END_DT_BLK", endDt);
		}
		outDat.setChildValue("BLACK_NUM", String.valueOf(lst.size()));
		outDat.setChildValue("BLACK_STS", "Y");
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
		return 0;
	}
}
