/*
 * Decides whether a payment request stays within daily amount limits for a user, account type and
 * transaction type, optionally split by capital type and business channel. The method checks the
 * request fields under INP_DAT, sums up to ten per-type amounts, and loads the default limit rows
 * from RRCTPYLM. The first of those rows decides two things: whether checking is per type or over
 * a combined total, and whether it is per channel or across all channels. It then adds today's
 * recorded amounts from RRCTURDY, compares each sum with its limit, and writes the outcome code
 * into MSG_CD.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;
import com.brinofen.rrc.entity.HiRRCUrDy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
* 日累计线上线下
*/

public class HiChkPyeDayLmtByCnl {


	/**
	 * Returns true and sets RRC_OPER to "0" when no checked sum exceeds its limit; each rejection
	 * logs and returns false, and all but the missing-INP_DAT case write their code into MSG_CD.
	 * Example: TX_AMT1=100 and TX_AMT3=50 arrive on channel "02", with limit rows (1,02,500) and
	 * (3,*,120) and day rows of 300 for type 1 and 80 for type 3. The sums are 400 and 130. 400 is
	 * within 500, but type 3 has no "02" row, so it falls back to its "*" row, and 130 exceeds
	 * 120, so the call fails.
	 */
	public static boolean ChkPyeDayLmtByCnl(HiMessageContext ctx,
			HiRRCParam params) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();//应用跟节点
		Logger log = HiLog.getLogger(mess);
		
		HiETF riskInfo = root.getChildNode("INP_DAT");
		// With no INP_DAT node there is nowhere to write MSG_CD, so the code is attached to the
		// context through HiATCUtils instead.
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026");
			return false;
		}
		String usrNo = riskInfo.getChildValue("STL_USR_NO");
		// Only null is rejected for the user number; unlike the fields below, an empty value
		// passes this check.
		if (usrNo == null) {
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
		} 
		
		String acTyp = riskInfo.getChildValue("STL_AC_TYP");
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
		}
		
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		
		String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
		if (StringUtils.isBlank(stlRealNmFlg)) {
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL, "stlRealNmFlg is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return false;
		}
		
		String txDt = riskInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		
		String busCnl = riskInfo.getChildValue("BUS_CNL");
		if (StringUtils.isBlank(busCnl)) {
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		
		String txAmt1 = riskInfo.getChildValue("TX_AMT1");
		String txAmt2 = riskInfo.getChildValue("TX_AMT2");
		String txAmt3 = riskInfo.getChildValue("TX_AMT3");
		String txAmt4 = riskInfo.getChildValue("TX_AMT4");
		String txAmt5 = riskInfo.getChildValue("TX_AMT5");
		String txAmt6 = riskInfo.getChildValue("TX_AMT6");
		String txAmt7 = riskInfo.getChildValue("TX_AMT7");
		String txAmt8 = riskInfo.getChildValue("TX_AMT8");
		String txAmt9 = riskInfo.getChildValue("TX_AMT9");
		String txAmt10 = riskInfo.getChildValue("TX_AMT10");
		// At least one of the ten amount fields must be non-blank; each field's index becomes the
		// capital-type key used by the limit lookup.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3)
				&& StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		// capTyp lists the types to check in index order, txAmt holds each type's running sum, and
		// its "*" entry holds the total of all request amounts for combined-total mode.
		ArrayList<String> capTyp = new ArrayList<String>();
		Map<String,HiAmt> txAmt = new HashMap<String,HiAmt>();
		HiAmt txAmtTot = new HiAmt(0);
		if(!StringUtils.isBlank(txAmt1)){
			capTyp.add("1");
			txAmt.put("1", new HiAmt(txAmt1));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
		}
		if(!StringUtils.isBlank(txAmt2)){
			capTyp.add("2");
			txAmt.put("2", new HiAmt(txAmt2));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		}
		if(!StringUtils.isBlank(txAmt3)){
			capTyp.add("3");
			txAmt.put("3", new HiAmt(txAmt3));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		}
		if(!StringUtils.isBlank(txAmt4)){
			capTyp.add("4");
			txAmt.put("4", new HiAmt(txAmt4));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		}
		if(!StringUtils.isBlank(txAmt5)){
			capTyp.add("5");
			txAmt.put("5", new HiAmt(txAmt5));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		}
		if(!StringUtils.isBlank(txAmt6)){
			capTyp.add("6");
			txAmt.put("6", new HiAmt(txAmt6));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		}
		if(!StringUtils.isBlank(txAmt7)){
			capTyp.add("7");
			txAmt.put("7", new HiAmt(txAmt7));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
		}
		if(!StringUtils.isBlank(txAmt8)){
			capTyp.add("8");
			txAmt.put("8", new HiAmt(txAmt8));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		}
		if(!StringUtils.isBlank(txAmt9)){
			capTyp.add("9");
			txAmt.put("9", new HiAmt(txAmt9));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		}
		if(!StringUtils.isBlank(txAmt10)){
			capTyp.add("10");
			txAmt.put("10", new HiAmt(txAmt10));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		}
		txAmt.put("*", txAmtTot);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		Map<String,String> dftLmtMap = new HashMap<String,String>();
		String dftCapTyp = null;
		String dftBusCnl = null;
		//默认
		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C' ORDER BY CAP_TYP,BUS_CNL ASC";
		log.info("EXEC SQL="+ qryDftLmt + "][" + acTyp + "][" + txTyp + "][" + stlRealNmFlg + "]");
		// Rows come back ordered by capital type and then channel, and the first row's values
		// choose the checking mode below.
		List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[]{acTyp ,txTyp,stlRealNmFlg});
		if(dftLst.size() == 0){
			log.info(HiRRCMessageCode.DFT_LMT_ISNULL, "default limit is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DFT_LMT_ISNULL);
			return false; 
		}
		for(int i = 0; i < dftLst.size(); i++){
			dftCapTyp = ((Map<String,String>)dftLst.get(i)).get("CAP_TYP");
			dftBusCnl = ((Map<String,String>)dftLst.get(i)).get("BUS_CNL");
			String dlyAmt = ((Map<String,String>)dftLst.get(i)).get("DLY_AMT");
			// The key is a plain concatenation of capital type and channel, so type "1" on channel
			// "02" is stored as "102", and a type row for all channels as "1*".
			dftLmtMap.put(dftCapTyp + dftBusCnl, dlyAmt);
		} 
		// Only the first row decides the mode. A "*" capital type switches to one check of the
		// combined total. A "*" channel widens the day lookup to all channels and makes the later
		// limit keys end in "*".
		dftCapTyp = ((Map<String,String>)dftLst.get(0)).get("CAP_TYP");
		dftBusCnl = ((Map<String,String>)dftLst.get(0)).get("BUS_CNL");
		boolean capAll = false;
		boolean cnlAll = false;
		if(dftCapTyp.equals("*")){
			capTyp.clear();
			capTyp.add("*");
			capAll = true;
		}
		if(dftBusCnl.equals("*")){
			busCnl = "*";
			cnlAll = true;
		}
		List<?> dlyTot = null;
		String qryDlyAmt = null;
		// In all-channel mode the day rows are not filtered by channel, so amounts already
		// recorded on any channel count toward the sums.
		if(cnlAll ){
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ?";
			log.info("EXEC SQL="+ qryDlyAmt + "][" + acTyp + "][" + usrNo + "][" + txTyp + "][" + txDt + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[]{acTyp ,usrNo,txTyp,txDt});
		}else{
			qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ? AND BUS_CNL = ?";
			log.info("EXEC SQL="+ qryDlyAmt + "][" + acTyp + "][" + usrNo + "][" + txTyp + "][" + txDt + "][" + busCnl + "]");
			dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[]{acTyp ,usrNo,txTyp,txDt,busCnl});
		}
		for(int j = 0; j < dlyTot.size(); j++){
			HiRRCUrDy dlyAmtTot = new HiRRCUrDy();
			HiATCUtils.MapToObj((Map<String,String>)dlyTot.get(j),dlyAmtTot);
			// A day row with no settled amount counts as zero.
			String dlyAmt = dlyAmtTot.getDLY_STL_AMT() == null? "0" : dlyAmtTot.getDLY_STL_AMT(); 
			if(capAll){
				txAmt.put("*", txAmt.get("*").add(new HiAmt(dlyAmt)));
			}else{
				// In per-type mode, a day row counts only when this request carries an amount for
				// the same capital type. The row's accumulated amount is added to that type's sum.
				if("1".equals(dlyAmtTot.getCAP_TYP()) && !StringUtils.isBlank(txAmt1)){
					txAmt.put("1",txAmt.get("1").add(new HiAmt(dlyAmt)));
				}else if("2".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt2)){
					txAmt.put("2", txAmt.get("2").add(new HiAmt(dlyAmt)));
				}else if("3".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt3)){
					txAmt.put("3",txAmt.get("3").add(new HiAmt(dlyAmt)));
				}else if("4".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt4)){
					txAmt.put("4", txAmt.get("4").add(new HiAmt(dlyAmt)));
				}else if("5".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt5)){
					txAmt.put("5",txAmt.get("5").add(new HiAmt(dlyAmt)));
				}else if("6".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt6)){
					txAmt.put("6", txAmt.get("6").add(new HiAmt(dlyAmt)));
				}else if("7".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt7)){
					txAmt.put("7",txAmt.get("7").add(new HiAmt(dlyAmt)));
				}else if("8".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt8)){
					txAmt.put("8",txAmt.get("8").add(new HiAmt(dlyAmt)));
				}else if("9".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt9)){
					txAmt.put("9",txAmt.get("9").add(new HiAmt(dlyAmt)));
				}else if("10".equals(dlyAmtTot.getCAP_TYP())  && !StringUtils.isBlank(txAmt10)){
					txAmt.put("10",txAmt.get("10").add(new HiAmt(dlyAmt)));
				}
			}
		}
		// For each type the channel-specific limit is tried first and the type's "*" channel row
		// second; a type with neither row is not checked. In combined mode the only key is "*", so
		// the lookups are "*"+channel and then "**".
		for(int k = 0; k < capTyp.size(); k++){ 
			String amtStr = dftLmtMap.get(capTyp.get(k) + busCnl);
			if(amtStr != null || (amtStr = dftLmtMap.get(capTyp.get(k) + "*")) != null){
				HiAmt cfgAmt = new HiAmt(amtStr);
				HiAmt txAmta = txAmt.get(capTyp.get(k));
				// The limit is inclusive: a sum equal to the configured amount passes, only a
				// larger one fails, and the first failing type ends the check.
				if(txAmta.compareTo(cfgAmt) > 0){
					log.info(HiRRCMessageCode.DLY_AMT_OUT_LMT, "dly pay amt over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_AMT_OUT_LMT);
					return false;
				}
			}
		}
		// Reached when no checked sum exceeded its limit, including when no type had a matching
		// limit row.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}

}
