/*
 * Records one transaction against a per-user dynamic limit total kept in RRCTTXLM and logs it as a
 * detail row in RRCTLMDT. The static execute reads its fields from the INP_DAT node and stops at
 * the first required field that is blank. It then locks the matching RRCTTXLM row with select for
 * update. With no row, it inserts a new total and a first detail row. With a row, it adjusts the
 * stored amount by TOT_STS, rewrites it, and inserts a detail row holding the before and after
 * totals.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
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

/**
 * Holds no state; all work goes through the static execute, which uses only what the message
 * context supplies.
 */
public class CmlDynTxLmt {

	/**
	 * argsMap is not read here. The return value is 0 on every path, success or failure, so
	 * callers must read MSG_CD on INP_DAT or the code passed to HiATCUtils.addMsg to learn the
	 * outcome.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		// The message must carry an INP_DAT node, since it is used directly both as the input and
		// as the place MSG_CD and MSG_DAT are written back.
		HiETF dynInfo = root.getChildNode("INP_DAT");

		// 用户标识
		String usrNo = dynInfo.getChildValue("USR_NO");

		// Each required field is checked in turn with isBlank, so whitespace-only values count as
		// missing. The first missing one sets MSG_CD to DYN_INPUT_ISNULL and MSG_DAT to the field
		// name, then ends the call before any database work.
		if (StringUtils.isBlank(usrNo)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "USR_NO is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "USR_NO IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		// 账户类型
		String acTyp = dynInfo.getChildValue("AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "AC_TYP is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "AC_TYP IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		// 资金类型
		String capTyp = dynInfo.getChildValue("CAP_TYP");
		if (StringUtils.isBlank(capTyp)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "CAP_TYP is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "CAP_TYP IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		// 交易金额
		String lmtAmt = dynInfo.getChildValue("LMT_AMT");
		if (StringUtils.isBlank(lmtAmt)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "LMT_AMT is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "LMT_AMT IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		// 交易类型
		String txTyp = dynInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "TX_TYP is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "TX_TYP IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}

		String totDesc = dynInfo.getChildValue("TOT_DESC");
		// TOT_DESC is optional; only null or empty becomes a single space, so a whitespace-only
		// value passes through unchanged.
		if (StringUtils.isEmpty(totDesc)) {
			totDesc = " ";
		}
		String txJrnNo = dynInfo.getChildValue("JRN_NO");
		if (StringUtils.isBlank(txJrnNo)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "JRN_NO is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "JRN_NO IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String txJrnSeq = dynInfo.getChildValue("JRN_SEQ");
		if (StringUtils.isBlank(txJrnSeq)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "JRN_SEQ is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "JRN_SEQ IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String txDt = dynInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "TX_DT is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "TX_DT IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String txTm = dynInfo.getChildValue("TX_TM");
		if (StringUtils.isBlank(txTm)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "TX_TM is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "TX_TM IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String lmtId = dynInfo.getChildValue("LMT_ID");
		if (StringUtils.isBlank(lmtId)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "LMT_ID is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "LMT_ID IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String lmtFlg = dynInfo.getChildValue("LMT_FLG");
		if (StringUtils.isBlank(lmtFlg)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "LMT_FLG is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "LMT_FLG IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		String totSts = dynInfo.getChildValue("TOT_STS");
		if (StringUtils.isBlank(totSts)) {
			log.info(HiRRCMessageCode.DYN_INPUT_ISNULL, "TOT_STS is null");
			dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.DYN_INPUT_ISNULL);
			dynInfo.setChildValue("MSG_DAT", "TOT_STS IS NULL");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_INPUT_ISNULL,
					new String[] {});
			return 0;
		}
		// 查询本客户本类型资金的动态限额
		String qryDynLmt = "select lmt_amt from rrcttxlm where usr_no = ? and ac_typ = ? and cap_typ = ? and lmt_id= ? for update";
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		List lst = dbUtil.execQueryBind(qryDynLmt, new String[] { usrNo,
				acTyp, capTyp, lmtId });

		// An empty result means no total exists yet for this key, so one is created rather than
		// updated.
		if (lst.size() == 0) {
			String totLmtAmt;
			// 之前无动态限额
			// 初始化成功时,总限额=本次转汇金额,初始化失败时总限额=0
			totLmtAmt = "0";
			// Only TOT_STS "0" seeds the new total with this amount; any other status starts it at
			// 0. Example: LMT_AMT 200 with TOT_STS "0" stores 200, with "1" stores 0.
			if ("0".equals(totSts)) {
				totLmtAmt = lmtAmt;
			}

			// 原来无动态限额,增加一记录
			String addDynLmt = "INSERT INTO RRCTTXLM(LMT_ID,USR_NO,AC_TYP,CAP_TYP,LMT_FLG,"
					+ "LMT_AMT,TM_SMP) VALUES(?,?,?,?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
			log.info("ADD DYNAMIC SQL:[" + addDynLmt + "][" + lmtId + "]["
					+ usrNo + "][" + acTyp + "][" + capTyp + "][" + lmtFlg
					+ "][" + totLmtAmt + "]");
			try {
				int ret = dbUtil.execUpdateBind(addDynLmt, new String[] {
						lmtId, usrNo, acTyp, capTyp, lmtFlg, totLmtAmt });
				// execUpdateBind returning 0 is taken as no row written and is reported the same
				// way as a thrown HiException.
				if (ret == 0) {
					log.info(HiRRCMessageCode.DYN_LMT_ADD_FAIL,
							"add dynatic limit amt fail");
					dynInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DYN_LMT_ADD_FAIL);
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_LMT_ADD_FAIL,
							new String[] {});
					return 0;
				}
			} catch (HiException e) {
				log.info(HiRRCMessageCode.DYN_LMT_ADD_FAIL,
						"add dynatic limit amt fail");
				dynInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.DYN_LMT_ADD_FAIL);
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_LMT_ADD_FAIL,
						new String[] {});
				return 0;
			}
			// 首先找到动态管理与真实信息不符的记录
			String qryAllDynDetail = "SELECT 'Y' FROM RRCTLMDT WHERE LMT_ID = ? AND USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? ";
			List allRrcTypLst;

			try {
				allRrcTypLst = dbUtil.execQueryBind(qryAllDynDetail,
						new String[] { lmtId, usrNo, acTyp, capTyp });
				if (allRrcTypLst.size() > 0) {
					log.info(HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH,
							"dynamic total amt and detail not match");
					dynInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH);
					HiATCUtils.addMsg(ctx,
							HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH,
							new String[] {});
					return 0;
				}
			} catch (HiException e) {
				log.info(HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH,
						"dynamic total amt and detail not match");
				dynInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH);
				HiATCUtils.addMsg(ctx,
						HiRRCMessageCode.DYNAMT_TOT_DETAIL_NOTMATCH,
						new String[] {});
				return 0;
			}
			// BF_TOT_AMT is fixed at '0' because there was no earlier total; AF_TOT_AMT gets the
			// seeded total and TOT_AMT the transaction amount.
			String addDynDetail = "INSERT INTO RRCTLMDT(SYS_DT,SYS_TM,JRN_NO,JRN_SEQ,USR_NO,AC_TYP,CAP_TYP,"
					+ "LMT_ID,TX_TYP,TOT_DESC,BF_TOT_AMT,AF_TOT_AMT,TOT_AMT,TOT_STS,TM_SMP) VALUES"
					+ "(?,?,?,?,?,?,?,?,?,?,'0',?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
			log.info("ADD DYNAMIC DETAIL SQL:[" + addDynDetail + "][" + txDt
					+ "][" + txTm + "][" + txJrnNo + "][" + txJrnSeq + "]["
					+ usrNo + "][" + acTyp + "][" + capTyp + "][" + lmtId
					+ "][" + txTyp + "][" + totDesc + "][" + totLmtAmt + "]["
					+ lmtAmt + "][" + totSts + "]");
			// Nothing in this method removes the total row inserted above when this detail insert
			// fails; only DYN_DTL_ADD_FAIL is reported.
			try {
				int ret1 = dbUtil.execUpdateBind(addDynDetail, new String[] {
						txDt, txTm, txJrnNo, txJrnSeq, usrNo, acTyp, capTyp,
						lmtId, txTyp, totDesc, totLmtAmt, lmtAmt, totSts });
				log.info("add dynatic limit amt detail fail return cod ="
						+ ret1);
				if (ret1 == 0) {
					log.info(HiRRCMessageCode.DYN_DTL_ADD_FAIL,
							"add dynatic limit amt detail fail");
					dynInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DYN_DTL_ADD_FAIL);
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_DTL_ADD_FAIL,
							new String[] {});
					return 0;
				}
			} catch (HiException e) {
				log.info(HiRRCMessageCode.DYN_DTL_ADD_FAIL,
						"add dynatic limit amt detail fail");
				dynInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.DYN_DTL_ADD_FAIL);
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_DTL_ADD_FAIL,
						new String[] {});
				return 0;
			}

		} else {
			// 此客户此渠道此资金类型已经存在动态管理信息
			String totAmt = (String) ((Map) lst.get(0)).get("LMT_AMT");
			// lmtTotAmt starts as the stored value and keeps it when TOT_STS is neither "0" nor
			// "1".
			String lmtTotAmt = totAmt;
			// TOT_STS "1" takes LMT_AMT off the stored total, clamping a result below zero to "0",
			// and "0" adds it. Any other status leaves the amount as is but still refreshes TM_SMP
			// and writes a detail row. Example: stored 500 with LMT_AMT 200 gives 300 for "1" and
			// 700 for "0"; LMT_AMT 800 with "1" gives 0.
			if ("1".equals(totSts)) {
				HiAmt amt = new HiAmt(totAmt).sub(new HiAmt(lmtAmt));
				if (amt.compareTo(new HiAmt(0)) < 0) {
					lmtTotAmt = "0";// 负数置零
				} else {
					lmtTotAmt = amt.toString();
				}
			} else if ("0".equals(totSts)) {
				lmtTotAmt = new HiAmt(lmtAmt).add(new HiAmt(totAmt)).toString();
			}
			// The update uses the same key as the locking query, so it rewrites the row read
			// above.
			String updDynLmt = "UPDATE RRCTTXLM SET LMT_AMT = ?, TM_SMP = TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') "
					+ "WHERE LMT_ID = ? AND USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ?";
			log.info("UPDATE DYNAMIC　SQL:[" + updDynLmt + "][" + lmtTotAmt
					+ "][" + lmtId + "][" + usrNo + "][" + acTyp + "]["
					+ capTyp + "]");
			try {
				int ret2 = dbUtil.execUpdateBind(updDynLmt, new String[] {
						lmtTotAmt, lmtId, usrNo, acTyp, capTyp });
				if (ret2 == 0) {
					log.info(HiRRCMessageCode.DYN_LMT_UPD_FAIL,
							"update dynatic limit amt fail");
					dynInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DYN_LMT_UPD_FAIL);
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_LMT_UPD_FAIL,
							new String[] {});
					return 0;
				}
			} catch (HiException e) {
				log.info(HiRRCMessageCode.DYN_LMT_UPD_FAIL,
						"update dynatic limit amt fail");
				dynInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.DYN_LMT_UPD_FAIL);
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_LMT_UPD_FAIL,
						new String[] {});
				return 0;
			}

			// This detail row records the stored amount before the change, the new total after it,
			// and the transaction amount, so each row's before value matches the previous row's
			// after value for the same key.
			String addDynDetail = "INSERT INTO RRCTLMDT(SYS_DT,SYS_TM,JRN_NO,JRN_SEQ,USR_NO,AC_TYP,"
					+ "CAP_TYP,LMT_ID,TX_TYP,TOT_DESC,BF_TOT_AMT,AF_TOT_AMT,TOT_AMT,TOT_STS,"
					+ "TM_SMP) VALUES" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
			log.info("ADD EXIST DYNAMIC DETAIL SQL:[" + addDynDetail + txDt
					+ "][" + txTm + "][" + txJrnNo + "][" + txJrnSeq + "]["
					+ usrNo + "][" + acTyp + "][" + capTyp + "][" + lmtId
					+ "][" + txTyp + "][" + totDesc + "][" + totAmt + "]["
					+ lmtTotAmt + "][" + lmtAmt + "][" + totSts + "]");
			try {
				int ret3 = dbUtil.execUpdateBind(addDynDetail, new String[] {
						txDt, txTm, txJrnNo, txJrnSeq, usrNo, acTyp, capTyp,
						lmtId, txTyp, totDesc, totAmt, lmtTotAmt, lmtAmt,
						totSts });
				if (ret3 == 0) {
					log.info(HiRRCMessageCode.DYN_DTL_ADD_FAIL,
							"add exist dynatic limit amt detail fail");
					dynInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.DYN_DTL_ADD_FAIL);
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_DTL_ADD_FAIL,
							new String[] {});
					return 0;
				}
			} catch (HiException e) {
				// Only this handler logs the caught exception itself before reporting the failure
				// code.
				log.info(e, e);
				log.info(HiRRCMessageCode.DYN_DTL_ADD_FAIL,
						"add exist dynatic limit amt detail fail");
				dynInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.DYN_DTL_ADD_FAIL);
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.DYN_DTL_ADD_FAIL,
						new String[] {});
				return 0;
			}
		}

		// Reached only when both the total write and the detail insert succeeded, in either
		// branch.
		dynInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
		return 0;
	}
}
