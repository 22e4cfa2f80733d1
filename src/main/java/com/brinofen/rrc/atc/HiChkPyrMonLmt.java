/*
 * Checks whether a payer's amounts in this request, added to the totals already recorded for the
 * same month, stay within configured monthly limits. Request fields come from the INP_DAT node of
 * the current message. The first blank required field writes its message code to MSG_CD and
 * returns false. Limits are read from RRCTPYLM and keyed by CAP_TYP plus BUS_CNL, and month totals
 * from RRCTURMO by user or by CI_NO, depending on LMT_LVL. The first limit exceeded fails the
 * check; passing them all sets RRC_OPER to "0" and MSG_CD to the success code.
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
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkPyrMonLmt {
	/**
	 * Returns true when no limit applies or none is exceeded, and false otherwise. On every false
	 * return except a missing INP_DAT node, the reason is left in INP_DAT/MSG_CD. params is
	 * changed only on the success paths.
	 */
	public static boolean ChkPyrMonLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {

		HiMessage mess = ctx.getCurrentMsg();

		HiETF root = mess.getETFBody();

		Logger log = HiLog.getLogger(mess);

		HiETF riskInfo = root.getChildNode("INP_DAT");
		if (riskInfo == null) {

			// Without INP_DAT there is no node to write MSG_CD into, so this case reports through
			// HiATCUtils.addMsg.
			log.info("220026", "INP_DAT is null");

			HiATCUtils.addMsg(ctx, "220026", new String[] {});

            return false;
		}
		/**get pay usrno*/
		String usrNo = riskInfo.getChildValue("PAY_USR_NO");

		if (StringUtils.isBlank(usrNo)) {

			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, " pay user no is null");

			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);

			return false;
		}
		/**get ac type*/
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");

		if (StringUtils.isBlank(acTyp)) {

			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "pay ac_typ is null");

			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);

			return false;
		}
		/**get tx type*/
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if(StringUtils.isBlank(txTyp)){
			 log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			 
			 return false ;
		 }
		/**get tx date*/
		String txDt = riskInfo.getChildValue("TX_DT");
		if(StringUtils.isBlank(txDt)){
			 log.info(HiRRCMessageCode.TX_DT_ISNULL,"tx_dt is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			 
			 return false ;
		 }
		 // The first six characters of TX_DT form the month key compared with TOT_MONTH in
		 // RRCTURMO.
		 String txMo  = txDt.substring(0, 6);
		 
		 /**get real name flag*/
		 String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");
		 
		 if(StringUtils.isBlank(payRealNmFlg)){
			 
			 log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,"pay_read_nm_flg is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
			 
			 return false;
		 }
		 /**get bus channel*/
		 String busCnl = riskInfo.getChildValue("BUS_CNL");
		 
		 if(StringUtils.isBlank(busCnl)){
			 
			 log.info(HiRRCMessageCode.BUS_CNL_ISNULL,"bus_cnl is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			 
			 return false;
		 }
		 /**get limit level*/
		 String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		  
		 if(StringUtils.isBlank(lmtLvl)){
			 
			 log.info(HiRRCMessageCode.LMT_LVL_ISNULL,"lmt_lvl is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			 
			 return false;
		  }
		 /**get CI number*/
		 String  payCiNo  = riskInfo.getChildValue("PAY_CI_NO");
		 
		 if(StringUtils.isBlank(payCiNo)){
			 
			 log.info(HiRRCMessageCode.PAY_CINO_ISNULL,"pay_ci_no is null");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
			 
			 return false;
		 } 
		 /**get input amount*/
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
		 
		 // At least one of the ten amount fields must be filled in; blank slots in between are
		 // allowed and simply skipped.
		 if(StringUtils.isBlank(txAmt1)&&StringUtils.isBlank(txAmt2)&&StringUtils.isBlank(txAmt3)
				 &&StringUtils.isBlank(txAmt4)&&StringUtils.isBlank(txAmt5)&&StringUtils.isBlank(txAmt6)
				 &&StringUtils.isBlank(txAmt7)&&StringUtils.isBlank(txAmt8)&&StringUtils.isBlank(txAmt9)
				 &&StringUtils.isBlank(txAmt10)){
			 
				 log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			 
				 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
			 
				 return false;
		 }
		 /**init map store amt*/
		 List capTyp = new ArrayList();
		 // Starts as this request's amount per CAP_TYP, then gains history rows from the request's
		 // own BUS_CNL, which gives totals per channel.
		 Map<String,HiAmt> txAmt      = new HashMap<String,HiAmt>();	
		 // Same starting amounts as txAmt, then gains history rows from every channel, which gives
		 // totals across channels.
		 Map<String,HiAmt> txAmtAll   = new HashMap<String,HiAmt>();
		 HiAmt txAmtTot = new HiAmt(0);
		 
		 if(!StringUtils.isBlank(txAmt1)){
			 capTyp.add(HiRRCConstants.AMT1);
			 txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
			 // add returns the sum, so the result is assigned back; amounts 100 and 50 give a
			 // total of 150.
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
			 
		 }
		 if(!StringUtils.isBlank(txAmt2)){
			 capTyp.add(HiRRCConstants.AMT2); 
			 txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		 }
		 if(!StringUtils.isBlank(txAmt3)){
			 capTyp.add(HiRRCConstants.AMT3); 
			 txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		 }
		 if(!StringUtils.isBlank(txAmt4)){
			 capTyp.add(HiRRCConstants.AMT4); 
			 txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		 }
		 if(!StringUtils.isBlank(txAmt5)){
			 capTyp.add(HiRRCConstants.AMT5); 
			 txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		 }
		 if(!StringUtils.isBlank(txAmt6)){
			 capTyp.add(HiRRCConstants.AMT6); 
			 txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		 }
		 if(!StringUtils.isBlank(txAmt7)){
			 capTyp.add(HiRRCConstants.AMT7); 
			 txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt7)); 
		 }
		 if(!StringUtils.isBlank(txAmt8)){   
			 capTyp.add(HiRRCConstants.AMT8);
			 txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		 }
		 if(!StringUtils.isBlank(txAmt9)){
			 capTyp.add(HiRRCConstants.AMT9);
			 txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		 }
		 if(!StringUtils.isBlank(txAmt10)){
			 capTyp.add(HiRRCConstants.AMT10);
			 txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
			 txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		 }
		 // The request total is stored under ALL_CAP_TYP, so the combined limit goes through the
		 // same lookups as a single CAP_TYP.
		 txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
		 
		 capTyp.add(HiRRCConstants.ALL_CAP_TYP);
		 
		 txAmtAll.putAll(txAmt);
		 
		 HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		 /**get default config data*/
		 Map<String,String>  dftLmtMap = new HashMap<String,String>();
		 
		 String dftCapTyp = null;
		 
		 String dftBusCnl = null;
		 
		 String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D' AND LMT_LVL = ?";
		 
		 log.info("EXEC SQL=" + qryDftLmt + "]["+acTyp+"]["+txTyp+"]["+payRealNmFlg+"]["+lmtLvl+"]");
		 
		 // Only debit-side rows (DC_PTY_FLG 'D') matching account type, transaction type,
		 // real-name flag and limit level are read.
		 List dftLst = dbUtil.execQueryBind(qryDftLmt, new String[]{acTyp,txTyp,payRealNmFlg,lmtLvl});
		 
		 // With no limit configured for this combination, the payment passes without any month
		 // totals being read.
		 if(dftLst.size() == 0){
			 
			 params.setRRC_OPER("0");
			 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
					
			 return true;
		 }
		 for(int i=0;i<dftLst.size();i++){
			  
			  dftCapTyp = (String) ((Map)dftLst.get(i)).get("CAP_TYP");
			  dftBusCnl = (String) ((Map)dftLst.get(i)).get("BUS_CNL");
			  String mlyAmt = (String) ((Map)dftLst.get(i)).get("MLY_AMT");
			  // Each key joins CAP_TYP and BUS_CNL with no separator. If two rows give the same
			  // key, the later row's MLY_AMT replaces the earlier one.
			  dftLmtMap.put(dftCapTyp + dftBusCnl, mlyAmt);
			 
		 }
		 
		 List mlyTot = null;
		 
		 String qryMlyAmt = null;
		 
		 // Both comparisons ignore case. A LMT_LVL matching neither constant leaves mlyTot null,
		 // and then only this request's amounts are checked against the limits.
		 if(HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl)){
			 
			 qryMlyAmt = "SELECT * FROM RRCTURMO WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_MONTH = ?";
			 
			 log.info("EXEC SQL=" + qryMlyAmt + "]["+acTyp+"]["+usrNo+"]["+txTyp+"]["+txMo+"]");
			 
			 mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[]{acTyp,usrNo,txTyp,txMo});
		
		 }else if(HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl)){
			 
			 qryMlyAmt = "SELECT * FROM RRCTURMO WHERE CI_NO = ? AND TX_TYP = ? AND TOT_MONTH = ? ";
			 
			 log.info("EXEC SQL="+ qryMlyAmt + "]["+ payCiNo + "]["+txTyp+"]["+ txMo + "]");
			 
			 mlyTot = dbUtil.execQueryBind(qryMlyAmt, new String[]{payCiNo,txTyp,txMo});
		 }
		 
			 // The month total over all CAP_TYP values and all channels, including this request,
			 // checked against the ALL_CAP_TYP plus ALL_BUS_CNL limit.
			 HiAmt allCapAllCnlAmt = new HiAmt(0);
			 
			 // The same total restricted to the request's BUS_CNL, checked against the ALL_CAP_TYP
			 // plus busCnl limit.
			 HiAmt allCapByCnlAmt  = new HiAmt(0);
		 
			 if(mlyTot != null)
			 for(int j=0;j<mlyTot.size();j++){
				 
				 HiRRCUrMo mlyAmtTot = new HiRRCUrMo();
					
				 HiATCUtils.MapToObj((Map)mlyTot.get(j), mlyAmtTot);
				 
				 // A row with no MLY_PAY_AMT counts as zero instead of failing to parse.
				 String mlyAmt = mlyAmtTot.getMLY_PAY_AMT() == null ? "0" : mlyAmtTot.getMLY_PAY_AMT();
				
				 // Every row is counted here whatever its CAP_TYP or channel, but only when that
				 // combined limit exists.
				 if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL) != null){ 
					 allCapAllCnlAmt = allCapAllCnlAmt.add(new HiAmt(mlyAmt));
				 }
				 if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) != null&&
						 mlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)){
					 allCapByCnlAmt = allCapByCnlAmt.add(new HiAmt(mlyAmt));
				 }
				
				 // History is added to txAmtAll only for CAP_TYP values present in this request.
				 // Other types are never checked, so their totals are not needed.
				 HiAmt amtByCapAllCnl = txAmtAll.get(mlyAmtTot.getCAP_TYP());
				 
				 if(dftLmtMap.get(mlyAmtTot.getCAP_TYP()+HiRRCConstants.ALL_BUS_CNL) != null&&
						 amtByCapAllCnl != null){
					 txAmtAll.put(mlyAmtTot.getCAP_TYP(),amtByCapAllCnl.add(new HiAmt(mlyAmt)));
				 }
				 // This runs even when no channel limit exists for the CAP_TYP, because txAmt's
				 // ALL_CAP_TYP entry is also read by the combined checks below.
				 if(mlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl) && 
							 txAmt.get(mlyAmtTot.getCAP_TYP()) != null){
					
							 txAmt.put(mlyAmtTot.getCAP_TYP(), txAmt.get(mlyAmtTot.getCAP_TYP()).add(new HiAmt(mlyAmt)));
				 }
				 
			 }
			 // Adds txAmt's ALL_CAP_TYP entry, which is the request total plus any same-channel
			 // history rows recorded under that CAP_TYP. For example, with history 700, a limit of
			 // 1000 passes a request of 300 but fails one of 301.
			 allCapAllCnlAmt = allCapAllCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
			 
			 // Only a strictly greater amount fails; reaching the limit exactly is allowed.
			 if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL) != null&&
					 allCapAllCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL)))>0){
				 
				 log.info(HiRRCMessageCode.MLY_PAY_AMT_OUTLMT,"*+*mly pay amt over limit");
				 
				 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT);	
				 
				 return false;
			 }
			 
			 // Same check as above, but limited to the request's channel. It runs only after the
			 // all-channel check has passed.
			 allCapByCnlAmt = allCapByCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
			 
			 if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) != null&&
					 allCapByCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl))) > 0){
				 
				 log.info(HiRRCMessageCode.MLY_PAY_AMT_OUTLMT,"*+a mly pay amt over limit");
				 
				 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT);	
				 
				 return false;
			 }
			 
			 // For each CAP_TYP in the request, the all-channel limit is checked first and then
			 // the limit for the request's channel. The first excess stops the loop.
			 for(int k=0;k<capTyp.size();k++){
				 
				  String amtStr = dftLmtMap.get(capTyp.get(k)+HiRRCConstants.ALL_BUS_CNL);
				  
				 if(amtStr != null){
					 
					 HiAmt cfgAmt = new HiAmt(amtStr);
					 
					 // Never null, because every entry in capTyp was also put into txAmt before
					 // txAmtAll copied it.
					 HiAmt txAmta = txAmtAll.get(capTyp.get(k));
					 
					     if(txAmta.compareTo(cfgAmt) > 0){
					    	 
					    	 log.info(HiRRCMessageCode.MLY_PAY_AMT_OUTLMT,"a+* pay amt over limit");
						
					    	 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT);
					    	 
					         return false;
					     }
				 }
					  // This check is independent of the one above, so a CAP_TYP can be limited
					  // per channel, across all channels, or both.
					  String amtStr1 = dftLmtMap.get(capTyp.get(k)+busCnl);
					 
					  if(amtStr1 != null){
						
						  HiAmt cfgAmt1 = new HiAmt(amtStr1);
					     
						  HiAmt txAmtb = txAmt.get(capTyp.get(k));
					    
						  if(txAmtb.compareTo(cfgAmt1) > 0){
					    	 
							  log.info(HiRRCMessageCode.MLY_PAY_AMT_OUTLMT,"a+a mly pay amt over limit");
						
							  riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT);
					    	 
							  return false;
					     }
					}
			  }

			 // Reached only when every configured limit holds; RRC_OPER "0" is the same value set
			 // on the no-limit path.
			 params.setRRC_OPER("0");
				 
			 riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
			 
		   return true;
	   }
}
