/*
 * Checks a risk request for one user and writes a three-flag status string, plus balance limits,
 * into the output data. Input comes from the INP_DAT node of the current message. Each required
 * field is checked in turn, and the first missing one sets MSG_CD on INP_DAT, queues the same code
 * through HiATCUtils.addMsg and stops. Two bound queries then run on the context's database: a
 * whitelist lookup on RRCTWHIT and a limit lookup on RRCTBLLM. Every path returns 0, so callers
 * must read MSG_CD to tell success from failure.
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
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 查询用户的状态
 *
 */
public class QryUserTxSts {
    public static int execute(HiATLParam argsMap, HiMessageContext ctx)throws HiException {	
    	HiMessage mess = ctx.getCurrentMsg();
    	HiETF root = mess.getETFBody();
    	Logger log = HiLog.getLogger(mess);
    	HiETF riskInfo = root.getChildNode("INP_DAT");   	
    	if(riskInfo==null){
    		riskInfo = root.addNode("INP_DAT");
    		log.info("220026", "INP_DAT is null");
    		riskInfo.setChildValue("MSG_CD","220026");
    		HiATCUtils.addMsg(ctx,"220026",new String[]{});
    		return 0;
    	}
    	HiETF outDat = HiATCUtils.getOutputData(ctx);
    	
    	//判断是按金额还是按笔数
    	String capTyp =riskInfo.getChildValue("CAP_TYP");
    	if(StringUtils.isBlank(capTyp)){
    		if(log.isInfoEnabled())
    			log.info(HiRRCMessageCode.CAP_TYP_ISNULL,"CAP_TYP IS NULL");
    		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.CAP_TYP_ISNULL);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.CAP_TYP_ISNULL,new String[]{});
    		return 0;
    	}
    	String userTxSts="";
    	String isChkMaxBal = riskInfo.getChildValue("IS_CHK_MAX_BAL");
    	System.out.println("1:"+isChkMaxBal);
    	// Both check flags default to "1" when blank. A CAP_TYP equal to AMT1, compared ignoring
    	// case, forces IS_CHK_MAX_BAL to "1" whatever was sent.
    	if(StringUtils.isBlank(isChkMaxBal)){
    		isChkMaxBal = "1";
    	}
    	if(capTyp.equalsIgnoreCase(HiRRCConstants.AMT1)){
    		isChkMaxBal ="1";
    	}
    	System.out.println("2:"+isChkMaxBal);
    	String isChkMinBal = riskInfo.getChildValue("IS_CHK_MIN_BAL");
    	if(StringUtils.isBlank(isChkMinBal)){
    		isChkMinBal = "1";
    	}
    	String isInWhiteLst ="0";
    	String usrNo = riskInfo.getChildValue("USR_NO");
    	if(StringUtils.isBlank(usrNo)){
    		log.info(HiRRCMessageCode.USR_NO_ISNULL,"user no is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.USR_NO_ISNULL);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.USR_NO_ISNULL,new String[]{});
			return 0;
    	}
    	String txTyp = riskInfo.getChildValue("TX_TYP");
    	if(StringUtils.isBlank(txTyp)){
    		log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_TYP_ERR);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_TYP_ERR,new String[]{});
			return 0;
    	}
    	
    	//查询用户是否在交易限额白名单中
    	String qryWhiteLst = "SELECT 'Y' FROM RRCTWHIT WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS ='0'";
    	HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
    	// A row matching the exact TX_TYP or the '*' wildcard, with LST_STS '0', marks the user as
    	// whitelisted. A null or empty result leaves the flag at "0".
    	List<?> lst = dbUtil.execQueryBind(qryWhiteLst, new String[]{usrNo,txTyp});
		if(lst!=null&&lst.size()>0){
			isInWhiteLst="1";
		}
    	
    	// AC_TYP and REAL_NM_FLG are checked only after the whitelist query, so a request missing
    	// them still reaches the database once.
    	String acTyp = riskInfo.getChildValue("AC_TYP");
		if(StringUtils.isBlank(acTyp)){
			if(log.isInfoEnabled())
				log.info(HiRRCMessageCode.AC_TYP_ISNULL,"AC_TYP IS NULL");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.AC_TYP_ISNULL);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.AC_TYP_ISNULL,new String[]{});
			return 0;
		}
		String realNmFlg = riskInfo.getChildValue("REAL_NM_FLG");
		if(StringUtils.isBlank(realNmFlg)){
			if(log.isInfoEnabled())
				log.info(HiRRCMessageCode.REAL_NM_FLG_ISNULL,"REAL_NM_FLG IS NULL");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.REAL_NM_FLG_ISNULL);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.REAL_NM_FLG_ISNULL,new String[]{});
			return 0;
		}
		List<?> balLmtlst = new ArrayList<Object>();
		//查询账户类型(AC_TYP)和交易限制类型(CAP_TYP)查询限额或者笔数
		String qryAmtSql = "SELECT * FROM RRCTBLLM " +
		"WHERE AC_TYP = ? AND CAP_TYP = ? AND REAL_NM_FLG = ?";
		balLmtlst = dbUtil.execQueryBind(qryAmtSql, new String[]{acTyp,capTyp,realNmFlg});
		String maxBalLmt="0";
		String minBalLmt="0";
		if(balLmtlst!=null&&balLmtlst.size()>0){
			// If several rows match, only the first is used, and its MAX_BAL_LMT and MIN_BAL_LMT
			// are copied to the output.
			Map<String,String> map = (Map<String,String>)balLmtlst.get(0);
			maxBalLmt =map.get("MAX_BAL_LMT");
			minBalLmt =map.get("MIN_BAL_LMT");
			outDat.setChildValue("MAX_BAL_LMT", maxBalLmt);  
			outDat.setChildValue("MIN_BAL_LMT", minBalLmt);
		}else{
			// With no limit row, the max flag is forced to "0" and only MIN_BAL_LMT is written, as
			// "0". MAX_BAL_LMT stays unset.
			isChkMaxBal = "0"; 
			outDat.setChildValue("MIN_BAL_LMT", minBalLmt);
		}
		System.out.println("3:"+isChkMaxBal);
		// The flags are joined in the order max, min, whitelist. For example, CAP_TYP AMT1, a
		// blank IS_CHK_MIN_BAL, a whitelisted user and a found limit row give "111". The same
		// request with no limit row gives "011". Input flags longer than one character make the
		// string longer.
		userTxSts+=isChkMaxBal;
		userTxSts+=isChkMinBal;
		userTxSts+=isInWhiteLst;	
		outDat.setChildValue("RRC_USER_STS", userTxSts);
		
		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);

        return 0;
    }
}
