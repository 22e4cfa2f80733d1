/*
 * Adds a blacklist row to RRCTBLAK for a user and transaction type read from the INP_DAT node of
 * the current message. Required fields are checked first and optional ones are padded. Existing
 * rows for the same user are then read, both to decide whether to stop early and to pick the next
 * BLACK_ID, before the insert runs. Every return gives 0; the outcome reaches the caller only
 * through the message code added with HiATCUtils.addMsg, either SUCC or an error code.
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
import org.apache.commons.lang.math.NumberUtils;

/*
 * 源系统名:RRC
 * 子系统名:黑灰名单处理
 * 模块名: 新增黑名单
 */

public class AddBlackLst {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		HiETF blackInfo = root.getChildNode("INP_DAT");
		HiATCUtils.getOutputData(ctx);
		if (blackInfo == null) {
			log.error("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[] {});
			return 0;
		}

		// USR_NO, TX_TYP, PSN_CRP_FLG and PSN_CRP_NO are required, and a blank one ends the call
		// with its own error code; the remaining inputs are optional.
		String usrNo = blackInfo.getChildValue("USR_NO");
		if (StringUtils.isBlank(usrNo)) {
			log.error(HiRRCMessageCode.USR_NO_ISNULL, "user no is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_NO_ISNULL,
					new String[] {});
			return 0;
		}
		String txTyp = blackInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.error(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR, new String[] {});
			return 0;
		}

		// Blank optional text fields are stored as a single space and a blank TX_JRN as 0, so
		// every value bound into the insert is non-blank.
		String operId = blackInfo.getChildValue("OPR_ID");
		if (StringUtils.isBlank(operId)) {
			operId = " ";
		}

		String txDt = blackInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			txDt = " ";
		}

		String inRsn = blackInfo.getChildValue("IN_RSN");
		if (StringUtils.isBlank(inRsn)) {
			inRsn = " ";
		}

		String startDt = blackInfo.getChildValue("START_DT");
		if (StringUtils.isBlank(startDt)) {
			startDt = " ";
		}

		String endDt = blackInfo.getChildValue("END_DT");
		if (StringUtils.isBlank(endDt)) {
			endDt = " ";
		}

		String txJrn = blackInfo.getChildValue("TX_JRN");
		if (StringUtils.isBlank(txJrn)) {
			txJrn = "0";
		}

		String psnCrpFlg = blackInfo.getChildValue("PSN_CRP_FLG");
		if (StringUtils.isBlank(psnCrpFlg)) {
			log.error(HiRRCMessageCode.PSNCRP_FLG_ISNULL, "PSN_CRP_FLG IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL,
					new String[] {});
			return 0;
		}

		String psnCrpNo = blackInfo.getChildValue("PSN_CRP_NO");
		if (StringUtils.isBlank(psnCrpNo)) {
			log.error(HiRRCMessageCode.PSNCRP_NO_ISNULL, "PSN_CRP_NO IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL,
					new String[] {});
			return 0;
		}

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		/**
		 * 查询用户是否已经被拉入了黑名单
		 */

		String qryUsrBlack = "SELECT * FROM RRCTBLAK WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') ORDER BY BLACK_ID DESC";
		log.info("EXEC SQL:" + qryUsrBlack + "][" + usrNo + "][" + txTyp + "]");

		// Rows for this user match either the requested type or the wildcard type '*', whatever
		// their LST_STS.
		List blackLst = dbUtil
				.execQueryBind(qryUsrBlack, new String[] { usrNo, txTyp });

		int blackId = 0; // 黑名单ID号
		// A row with LMT_LVL 0 stops the loop, because the user already counts as blacklisted:
		// SUCC is reported and nothing is inserted. Otherwise the loop keeps the largest BLACK_ID,
		// with NumberUtils.toInt turning a missing or non-numeric id into 0.
		for (int i = 0; i < blackLst.size(); i++) {
			String lmtLvl = (String) ((Map) blackLst.get(i)).get("LMT_LVL");
			if ("0".equals(lmtLvl)) {
				log.info(HiRRCMessageCode.SUCC, "user[" + usrNo
						+ "] and tx_typ [" + txTyp + "] is in black list");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
				return 0;
			}
			String blackIdStr = (String) ((Map) blackLst.get(i))
					.get("BLACK_ID");
			blackId = NumberUtils.toInt(blackIdStr) > blackId ? NumberUtils
					.toInt(blackIdStr) : blackId;
		}
		// The new id is one above the largest found: ids 3 and 7 give 8, and no rows give 1.
		blackId += 1;

		/**
		 * 将用户拉入黑名单
		 */

		String updUsrBlack = "INSERT INTO RRCTBLAK(USR_NO,TX_TYP,BLACK_ID,PSN_CRP_FLG,PSN_CRP_NO,IN_DT,IN_RSN,TX_JRN,OPR_ID,START_DT,END_DT,LST_STS,TM_SMP) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,'0',TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
		log.info("EXEC SQL:" + updUsrBlack + "][" + usrNo + "][" + txTyp
				+ "][" + blackId + "][" + psnCrpFlg + "][" + psnCrpNo + "]["
				+ txDt + "][" + inRsn + "][" + txJrn + "][" + operId + "]["
				+ startDt + "][" + endDt + "]");

		int ret = 0;
		try {
			// The bind order follows the column list, so TX_DT fills IN_DT. LST_STS is fixed at
			// '0', and TM_SMP comes from the database clock as a 14-digit timestamp, so neither
			// takes a bind value.
			ret = dbUtil.execUpdateBind(updUsrBlack, new String[] { usrNo,
					txTyp, String.valueOf(blackId), psnCrpFlg, psnCrpNo, txDt,
					inRsn, txJrn, operId, startDt, endDt });
			// A count of 0 means no row was inserted, and it is reported with the same code as a
			// database exception.
			if (ret == 0) {
				log.error(HiRRCMessageCode.ADD_BLACKLST_ERR,
						"add balcklist fail");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.ADD_BLACKLST_ERR,
						new String[] {});
				return 0;
			}
		} catch (HiException e) {
			log.error(e, e);
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.ADD_BLACKLST_ERR,
					new String[] {});
			return 0;
		}

		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
		return 0;
	}
}
