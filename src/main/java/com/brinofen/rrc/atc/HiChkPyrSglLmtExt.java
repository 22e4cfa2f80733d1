/*
 * Checks one payment against the payer's configured single-transaction limits. It reads the
 * request fields from the INP_DAT node and rejects the payment if a required field is missing. It
 * then gathers up to ten amounts by capital type, plus their total, and derives the payee's
 * merchant level. Next it loads matching debit-side limit rows and compares the amounts against
 * them. Every outcome writes a message code into MSG_CD on that same node: false means rejected or
 * incomplete input, and true means passed with RRC_OPER set to "0".
 */
package com.brinofen.rrc.atc;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkPyrSglLmtExt {

	/**
	 * Checks run in a fixed order and the first failure returns. The order is required fields,
	 * then the total against wildcard-channel limits, then the total against the request channel's
	 * limits, then each capital type.
	 */
	public static boolean ChkPyrSglLmtExt(HiMessageContext ctx,HiRRCParam params) throws HiException{
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		// All inputs are read from this child node, and the result code is written back into it as
		// MSG_CD.
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String stlUsrNo = riskInfo.getChildValue("STL_USR_NO");			       
	    // The two user numbers are rejected only when absent (null), so an empty value passes
	    // here. The later fields use isBlank, which also rejects empty or whitespace-only values.
	    if(stlUsrNo == null){
	    	log.info(HiRRCMessageCode.STL_USRNO_ISNULL," stl user no is null");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_USRNO_ISNULL);
	    	return false;
	    }
	        
	    String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
	    if(payUsrNo == null){
	    	log.info(HiRRCMessageCode.PAY_USRNO_ISNULL," pay user no is null");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_USRNO_ISNULL);
	    	return false;
	       	}
	       		    
	    String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
	    if(StringUtils.isBlank(acTyp)){
	    	log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,"pay ac_typ is null");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AC_TYP_ISNULL);
	    	return false;
	    }
	    
	    String txTyp = riskInfo.getChildValue("TX_TYP");
	    if(StringUtils.isBlank(txTyp)){
	    	log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_TYP_ERR);
	    	return false;
	    }
	    
	    String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");
	    if(StringUtils.isBlank(payRealNmFlg)){
	    	log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,"pay_read_nm_flg is null");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
	    	return false;
	    }
	    
	    String busCnl = riskInfo.getChildValue("BUS_CNL");
	    if(StringUtils.isBlank(busCnl)){
	    	log.info(HiRRCMessageCode.BUS_CNL_ISNULL,"bus_cnl is null");
		    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.BUS_CNL_ISNULL);
		    return false;
	    }
	    
	    String lmtLvl =riskInfo.getChildValue("LMT_LVL");
	    if(StringUtils.isBlank(lmtLvl)){
	    	log.info(HiRRCMessageCode.LMT_LVL_ISNULL,"lmt_lvl is null");
		    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.LMT_LVL_ISNULL);
		    return false;
	    }
	    
	    String payCiNo = riskInfo.getChildValue("PAY_CI_NO");
	    if(StringUtils.isBlank(payCiNo)){
	    	log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
		    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_CINO_ISNULL);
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
	        	    
	    // At least one of the ten amount slots must be non-blank; which slots are filled does not
	    // matter.
	    if(StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) &&
	    		StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) &&
	    		StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) &&
	    		StringUtils.isBlank(txAmt10)){
	    	log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
	    }
	    
		// capTyp keeps the filled slots in slot order, and txAmt maps each slot's constant to its
		// parsed amount. For example, TX_AMT1 "100" and TX_AMT3 "50" give capTyp [AMT1, AMT3] and
		// a running total of 150.
		ArrayList<String> capTyp = new ArrayList<String>();
		Map <String,HiAmt> txAmt = new HashMap<String,HiAmt>();
	    HiAmt txAmtTot = new HiAmt(0);	    	    	    
	    if(!StringUtils.isBlank(txAmt1)){
	    	capTyp.add(HiRRCConstants.AMT1); 
	    	txAmt.put(HiRRCConstants.AMT1,new HiAmt(txAmt1));
	    	txAmtTot = txAmtTot.add(new HiAmt(txAmt1)); 
	    }
	    if(!StringUtils.isBlank(txAmt2)){
		    capTyp.add(HiRRCConstants.AMT2); 
	        txAmt.put(HiRRCConstants.AMT2,new HiAmt(txAmt2));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
	    }
	    if(!StringUtils.isBlank(txAmt3)){
		    capTyp.add(HiRRCConstants.AMT3);
	    	txAmt.put(HiRRCConstants.AMT3,new HiAmt(txAmt3));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
	    }
	    if(!StringUtils.isBlank(txAmt4)){
		    capTyp.add(HiRRCConstants.AMT4); 
		    txAmt.put(HiRRCConstants.AMT4,new HiAmt(txAmt4));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt4)); 
	    }
	    if(!StringUtils.isBlank(txAmt5)){
	    	capTyp.add(HiRRCConstants.AMT5);
	    	txAmt.put(HiRRCConstants.AMT5,new HiAmt(txAmt5));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt5));		    
	    }
	    if(!StringUtils.isBlank(txAmt6)){
		    capTyp.add(HiRRCConstants.AMT6); 
		    txAmt.put(HiRRCConstants.AMT6,new HiAmt(txAmt6));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt6)); 
	    }
	    if(!StringUtils.isBlank(txAmt7)){
		    capTyp.add(HiRRCConstants.AMT7);
		    txAmt.put(HiRRCConstants.AMT7,new HiAmt(txAmt7));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt7));		    
	    }
	    if(!StringUtils.isBlank(txAmt8)){
		    capTyp.add(HiRRCConstants.AMT8); 
	    	txAmt.put(HiRRCConstants.AMT8,new HiAmt(txAmt8));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt8));		    
	    }
	    if(!StringUtils.isBlank(txAmt9)){
		    capTyp.add(HiRRCConstants.AMT9); 
	    	txAmt.put(HiRRCConstants.AMT9,new HiAmt(txAmt9));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt9));		    
	    }
	    if(!StringUtils.isBlank(txAmt10)){
		    capTyp.add(HiRRCConstants.AMT10);
		    txAmt.put(HiRRCConstants.AMT10,new HiAmt(txAmt10));
		    txAmtTot = txAmtTot.add(new HiAmt(txAmt10));		    
	    }
	    
	    // The total is stored under ALL_CAP_TYP and appended last to capTyp. That lets the
	    // per-type loop below also check the total against any rows configured for ALL_CAP_TYP.
	    txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
	    capTyp.add(HiRRCConstants.ALL_CAP_TYP);
	    
	    HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
	    
	    //取收款方商户等级
	    String qryMercLvl = "SELECT * FROM URMTMINF WHERE USR_NO = ?";
	    log.info("EXEC SQL="+qryMercLvl+"]["+stlUsrNo+"]");
	    List<?> merclvlLst = dbUtil.execQueryBind(qryMercLvl,new String[]{stlUsrNo});
	    // The level defaults to "99999". It keeps the stored CRED_LVL only when exactly one user
	    // row is found and that level is one of the four listed codes. Zero or several rows, or
	    // any other level, fall back to "99999".
	    String mercLvl = "99999";
	    if(merclvlLst != null && merclvlLst.size()==1){        		
	    	mercLvl =(String)((Map<?,?>)merclvlLst.get(0)).get("CRED_LVL");
	    	if(!"00001".equals(mercLvl)&&!"00002".equals(mercLvl)&&!"00003".equals(mercLvl)&&!"00004".equals(mercLvl)){
	    		mercLvl = "99999";
	    	}     		
	    }else{
	    	mercLvl = "99999";
	    }
	    
	    //表定义最大限额
	    Map <String,String> dftMaxLmtMap = new HashMap<String,String>(); 
	    //表定义最小限额
	    Map <String,String> dftMinLmtMap = new HashMap<String,String>(); 

	    String dftCapTyp = null;
	    String dftBusCnl = null;
	    // Only debit-side rows (DC_PTY_FLG 'D') are loaded. They must match the payer's account
	    // type, transaction type, real-name flag, limit level and the merchant level derived
	    // above.
	    String qryDftLmt = "SELECT * FROM RRCTPYLM "
	    		    + "WHERE AC_TYP = ? "
	    		    + "AND TX_TYP = ? "
	    		    + "AND REAL_NM_FLG = ? "
	    		    + "AND DC_PTY_FLG = 'D' "
	    		    + "AND LMT_LVL = ? "
	    		    + "AND MERC_LVL = ?";
	    log.info("EXEC SQL=" + qryDftLmt+ "][" +acTyp +"][" +txTyp +"]["+payRealNmFlg+"][" + lmtLvl+"][" +mercLvl +"]");
	    List<?> dftLst = dbUtil.execQueryBind(qryDftLmt,new String[]{acTyp,txTyp,payRealNmFlg,lmtLvl,mercLvl});
	    // When no limit row matches, the payment passes as if unrestricted.
	    if (dftLst.size()==0){
	    	params.setRRC_OPER("0");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
	    	return true;	
	    }else{
	    	// Each row is keyed by CAP_TYP concatenated with BUS_CNL. A later row with the same
	    	// pair overwrites an earlier one, and a null MAX_TX_AMT or MIN_TX_AMT is stored as
	    	// null.
	    	for(int i=0;i<dftLst.size();i++){
	    		Map<?,?> dftMap = (Map<?,?>)dftLst.get(i);
	    		dftCapTyp = (String)dftMap.get("CAP_TYP");
	    		dftBusCnl = (String)dftMap.get("BUS_CNL");	        
	    		String maxAmt = (String)((Map<?,?>)dftLst.get(i)).get("MAX_TX_AMT");
	    		String minAmt = (String)((Map<?,?>)dftLst.get(i)).get("MIN_TX_AMT");	        
	    		dftMaxLmtMap.put(dftCapTyp+dftBusCnl,maxAmt);
	    		dftMinLmtMap.put(dftCapTyp+dftBusCnl,minAmt);
	    	}	    	
	    }

	    // The total is first checked against the row whose capital type and channel are both the
	    // "all" wildcards. Each bound applies on its own, only when present, and equality with a
	    // bound passes.
	    if (dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL) != null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL))) > 0){
	    	log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"*+* single pay amt over high");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_HIGH);
	    	return false;
	    }
	    if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL) != null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+HiRRCConstants.ALL_BUS_CNL)))< 0){
	    	log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"*+* single pay amt over low");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_LOW);
	    	return false;
	    }
	    
	    // The total is then checked against the row for all capital types on the request's own
	    // BUS_CNL. Both this check and the wildcard one can reject the same payment.
	    if (dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) !=null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl))) > 0){
	    	log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"*+a single pay amt over high");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_HIGH);
	    	return false;
	    }        
	    if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) !=null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl ))) < 0){
	    	log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"*+a single pay amt over low");
	    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_LOW);
	    	return false;
	    }        
	    // Each filled slot, and the total last, is checked first against its wildcard-channel row
	    // and then against its request-channel row. Unlike the checks above, a row constrains here
	    // only when both its max and min are non-null. For example, AMT1 = 100 with a row max "80"
	    // and min "1" gives PAY_AMT_OUT_HIGH.
	    for(int k=0;k<capTyp.size();k++){
	    	String amtMaxStr = dftMaxLmtMap.get(capTyp.get(k)+HiRRCConstants.ALL_BUS_CNL);
	        String amtMinStr =dftMinLmtMap.get(capTyp.get(k)+HiRRCConstants.ALL_BUS_CNL);
            // If a row has only one bound set, that row is skipped entirely in this loop.
            if (amtMaxStr != null && amtMinStr !=null){
            	HiAmt cfgMaxAmt = new HiAmt(amtMaxStr);
	    	    HiAmt cfgMinAmt = new HiAmt(amtMinStr);
	    	    HiAmt payTxAmt = txAmt.get(capTyp.get(k));
	            if (payTxAmt.compareTo(cfgMaxAmt)>0){
	            	log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"a+* single pay amt over high limit");
		        	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_HIGH);
		        	return false;
		        }	        
	            if(payTxAmt.compareTo(cfgMinAmt)<0){
	            	log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"a+* single pay amt over low limit");
	                    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_LOW);
	        	    	return false;		        
	           } 	        
            }
	        	        
            // The request-channel row is checked even after the wildcard-channel row for the same
            // slot has passed, so both limits must hold.
            String amtMaxStr1 = dftMaxLmtMap.get(capTyp.get(k)+busCnl);
            String amtMinStr1 = dftMinLmtMap.get(capTyp.get(k)+busCnl);	        
            if (amtMaxStr1 != null && amtMinStr1 != null){
            	HiAmt cfgMaxAmt1 = new HiAmt(amtMaxStr1);
	    	    HiAmt cfgMinAmt1 = new HiAmt(amtMinStr1);
	    	    HiAmt payTxAmt1 = txAmt.get(capTyp.get(k));
            	if (payTxAmt1.compareTo(cfgMaxAmt1)>0){
                    log.info(HiRRCMessageCode.PAY_AMT_OUT_HIGH,"a+a single pay amt over high limit");
                    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_HIGH);
                    return false;
            	}       
            	if (payTxAmt1.compareTo(cfgMinAmt1)< 0){
            		log.info(HiRRCMessageCode.PAY_AMT_OUT_LOW,"a+a single pay amt over low limit");
                    riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AMT_OUT_LOW);
                    return false;		        
            	}	      
	        }       
	    } 	        	       
	    // Reached only when no present bound was crossed. This gives the same outcome as the
	    // no-rows case above.
	    params.setRRC_OPER("0");
    	riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
    	return true;	       
	}
}
