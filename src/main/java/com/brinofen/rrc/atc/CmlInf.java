/*
 * Fills in missing payer and payee CI numbers on the INP_DAT node, then runs the day and then the
 * month user statistic updates with the same arguments and context. CI lookups go through
 * HiQryCiNoFromUrm with the context's database helper, and the resolved numbers are written back
 * to INP_DAT before the statistic calls run.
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

import org.apache.commons.lang.StringUtils;

public class CmlInf {

	/**
	 * Returns 0 on every path. A missing INP_DAT sets MSG_CD on the body root, a blank RSV_FLG
	 * sets it on INP_DAT, and both stop before any lookup or statistic update.
	 */
	public int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiATCUtils.getOutputData(ctx);
		if (inpDat == null) {
			log.info(HiRRCMessageCode.STAT_INPUT_ISNULL,
					"statistic input is null");
			root.setChildValue("MSG_CD", HiRRCMessageCode.STAT_INPUT_ISNULL);
			return 0;
		}
		// 业务类型
		String rsvFlg = inpDat.getChildValue("RSV_FLG");
		if (StringUtils.isBlank(rsvFlg)) {
			log.info(HiRRCMessageCode.RSV_FLG_ISNULL, "RSV_FLG is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.RSV_FLG_ISNULL);
			return 0;
		}
		// 付方用户代码
		String payUsrNo = inpDat.getChildValue("PAY_USR_NO");
		// 付方资金类型
		String payAcTyp = inpDat.getChildValue("PAY_AC_TYP");
		// 付方客户号
		String payCiNo = inpDat.getChildValue("PAY_CI_NO");
		// 收方用户代码
		String stlUsrNo = inpDat.getChildValue("STL_USR_NO");
		// 收方资金类型
		String stlAcTyp = inpDat.getChildValue("STL_AC_TYP");
		// 收方客户号
		String stlCiNo = inpDat.getChildValue("STL_CI_NO");
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		log.info("BEFORE ETF=[" + root.getXmlString() + "]");
		if (StringUtils.isBlank(payCiNo)) {
			// The lookup runs only when the CI number is blank and both user number and account
			// type are non-null; a null lookup result becomes "0". Otherwise the value read, even
			// if blank or null, is written back unchanged.
			if (payUsrNo != null && payAcTyp != null) {
				// 查询CI号
				payCiNo = HiQryCiNoFromUrm
						.QryCiNoFromUrm(payAcTyp, payUsrNo, dbUtil, log);
				if (payCiNo == null) {
					payCiNo = "0";
				}
			}
		}
		inpDat.setChildValue("PAY_CI_NO", payCiNo);
		// 如果收方CI号为空
		if (StringUtils.isBlank(stlCiNo)) {
			// 如果用户标识和账户类型都不为空,则查询用户标识和账户类型的CI号并赋值
			if (stlUsrNo != null && stlAcTyp != null) {
				// 查询CI号
				stlCiNo = HiQryCiNoFromUrm
						.QryCiNoFromUrm(stlAcTyp, stlUsrNo, dbUtil, log);
				if (stlCiNo == null) {
					stlCiNo = "0";
				}
			}
		}
		inpDat.setChildValue("STL_CI_NO", stlCiNo);
		log.info("AFTER ETF=[" + root.getXmlString() + "]");

		// 处理统计信息，可以拆分出两个服务
		log.info("==USER DAY STATISTIC START==");
		// Day statistics always run before month statistics, each receiving the original argsMap
		// and the same context.
		HiCmlUserDayStatistic.UpdateUserDayStatistic(argsMap, ctx);
		log.info("==USER MONTH STATISTIC START==");
		HiCmlUserMonStatistic.UpdateUserMonthStatistic(argsMap, ctx);
		// 最后返回零
		return 0;
	}
	
	
	/**
	 * Updates the day and month user statistics as execute does, without filling in CI numbers.
	 */
	public int UpdateUserStatistic(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		// No INP_DAT, RSV_FLG or CI number handling precedes these calls, so they see the message
		// exactly as the caller left it.
		HiCmlUserDayStatistic.UpdateUserDayStatistic(argsMap, ctx);
		HiCmlUserMonStatistic.UpdateUserMonthStatistic(argsMap, ctx);
		return 0;
	}

}
