/*
 * Reads pay and settlement limits from the default table RRCTPYLM, or from per-user tables, and
 * writes them into the output data under PAY or STL field names. The static execute matches
 * configuration rows that may use '*' as a wildcard for capital type and business channel. The
 * instance methods share one helper that reads a per-user table chosen by the caller. Every path
 * adds either SUCC or PAY_LMT_ISNULL to the context.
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

public class QryCfgLmt {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		// Keys come from the input node resolved from argsMap, not from a fixed INP_DAT child.
		HiETF cfgInfo = HiATCUtils.getInputData(argsMap, ctx);
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String acTyp = cfgInfo.getChildValue("AC_TYP");
		String capTyp = cfgInfo.getChildValue("CAP_TYP");
		String realNmFlg = cfgInfo.getChildValue("REAL_NM_FLG");
		String txTyp = cfgInfo.getChildValue("TX_TYP");
		String busCnl = cfgInfo.getChildValue("BUS_CNL");

		// A row whose CAP_TYP or BUS_CNL is '*' matches any requested value, so one query can
		// return both a specific row and a wildcard row.
		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND (CAP_TYP = ?  OR CAP_TYP = '*')AND TX_TYP = ? AND REAL_NM_FLG = ? AND (BUS_CNL = ? OR BUS_CNL = '*')";
		
		log.info("QUERY SQL= [" + qryDftLmt + "][" + acTyp + "][" + capTyp + "][" + txTyp + "][" + realNmFlg + "][" + busCnl + "]");
		List lst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, capTyp ,txTyp, realNmFlg, busCnl});
		// No output fields are set on a miss, so callers must check the message rather than rely
		// on defaults.
		if(lst.size()==0){
			log.info(HiRRCMessageCode.PAY_LMT_ISNULL, "pay limit record is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_LMT_ISNULL, new String[]{});
			return 0;
		}
		// Rows are written in the order returned, with no ORDER BY; if a specific row and a '*'
		// row share a side, whichever comes later overwrites the other's values.
		for(int i=0;i<lst.size();i++){
			
			String maxTxAmt = (String) ((Map) lst.get(i)).get("MAX_TX_AMT");
			String minTxAmt = (String) ((Map) lst.get(i)).get("MIN_TX_AMT");
			String dlyAmt = (String) ((Map) lst.get(i)).get("DLY_AMT");
			String dlyVol = (String) ((Map) lst.get(i)).get("DLY_PAY_VOL");
			String mlyAmt = (String) ((Map) lst.get(i)).get("MLY_AMT");
			String mlyVol = (String) ((Map) lst.get(i)).get("MLY_PAY_VOL");
			String ptyFlg = (String) ((Map)lst.get(i)).get("DC_PTY_FLG");
			
			// The comparison ignores case, so "d" also selects the pay side. Rows with any other
			// DC_PTY_FLG are skipped.
			if("D".equalsIgnoreCase(ptyFlg)){
				outDat.setChildValue("MAX_PAY_AMT", maxTxAmt);
				outDat.setChildValue("MIN_PAY_AMT", minTxAmt);
				outDat.setChildValue("DLY_PAY_AMT", dlyAmt);
				outDat.setChildValue("DLY_PAY_VOL", dlyVol);
				outDat.setChildValue("MLY_PAY_AMT", mlyAmt);
				outDat.setChildValue("MLY_PAY_VOL", mlyVol);
			}else if("C".equalsIgnoreCase(ptyFlg)){
				outDat.setChildValue("MAX_STL_AMT", maxTxAmt);
				outDat.setChildValue("MIN_STL_AMT", minTxAmt);
				outDat.setChildValue("DLY_STL_AMT", dlyAmt);
				outDat.setChildValue("DLY_STL_VOL", dlyVol);
				outDat.setChildValue("MLY_STL_AMT", mlyAmt);
				outDat.setChildValue("MLY_STL_VOL", mlyVol);
			}
		}

		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
		
		return 0;
	}

	/**
	 * Unlike execute, these entry points are instance methods. Pay limits come from RRCTURPY and
	 * settlement limits from RRCTURAR.
	 */
	public int QryUserDefPayLmt(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		return QryUserDefLmt(argsMap, ctx, "RRCTURPY", "PAY");
	}
	public int QryUserDefStlLmt(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		return QryUserDefLmt(argsMap, ctx, "RRCTURAR", "STL");
	}

	/**
	 * The table name is concatenated into the SQL; it only ever receives the two constants passed
	 * by the methods above.
	 */
	private int QryUserDefLmt(HiATLParam argsMap, HiMessageContext ctx, String table, String side) throws HiException{
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		HiETF usrInfo = HiATCUtils.getInputData(argsMap, ctx);
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		String qryUsrLmt = "SELECT * FROM " + table + " WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND CAP_TYP = ?";
		List lst = ctx.getDataBaseUtil().execQueryBind(qryUsrLmt, new String[] { usrInfo.getChildValue("AC_TYP"),
				usrInfo.getChildValue("USR_NO"), usrInfo.getChildValue("TX_TYP"), usrInfo.getChildValue("CAP_TYP") });
		// Both sides report PAY_LMT_ISNULL on a miss.
		if(lst.size()==0){
			log.info(HiRRCMessageCode.PAY_LMT_ISNULL, "user " + side + " limit record is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_LMT_ISNULL, new String[]{});
			return 0;
		}
		Map map = (Map) lst.get(0);
		// Output keys are built from side, e.g. "STL" gives MAX_STL_AMT and DLY_STL_VOL. The
		// volume columns are always read as *_PAY_VOL, and no minimum is copied, unlike execute.
		outDat.setChildValue("MAX_" + side + "_AMT", (String) map.get("MAX_TX_AMT"));
		outDat.setChildValue("DLY_" + side + "_AMT", (String) map.get("DLY_AMT"));
		outDat.setChildValue("DLY_" + side + "_VOL", (String) map.get("DLY_PAY_VOL"));
		outDat.setChildValue("MLY_" + side + "_AMT", (String) map.get("MLY_AMT"));
		outDat.setChildValue("MLY_" + side + "_VOL", (String) map.get("MLY_PAY_VOL"));
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
		return 0;
	}
}
