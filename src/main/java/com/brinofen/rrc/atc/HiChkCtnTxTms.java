/*
 * Checks the paying user's consecutive-transaction count against a configured maximum. It
 * validates PAY_USR_NO, TX_TYP and PAY_AC_TYP, then reads the limit from RRCTCTLM under the
 * WITHDW_MAX_CNT parameter. It then reads the user's counter row from rrctcont for the same
 * account and transaction type, and compares the stored count plus this transaction with the
 * limit. The outcome goes into MSG_CD, and RRC_OPER is set to "0" only when the check passes or is
 * skipped.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCCont;
import com.brinofen.rrc.entity.HiRRCParam;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiChkCtnTxTms {
	
	public static boolean ChkCtnTxTms(HiMessageContext ctx,HiRRCParam params) throws HiException{
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root  = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		String usrNo = riskInfo.getChildValue("PAY_USR_NO");
		// Missing input fields return false; every other outcome, including an exceeded limit,
		// returns true.
		if(usrNo == null){
			log.info(HiRRCMessageCode.PAY_USRNO_ISNULL," pay user no is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_USRNO_ISNULL);
			return false;
		}
		String txTyp = riskInfo.getChildValue("TX_TYP"); 
		if(StringUtils.isBlank(txTyp)){
			log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
		if(StringUtils.isBlank(acTyp)){
			log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,"PAY_AC_TYP is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AC_TYP_ISNULL);
			return false;
		}
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String qryPayContCfg = "SELECT * FROM RRCTCTLM WHERE PARM_ID = ?";
		List<?> contLstCfg = dbUtil.execQueryBind(qryPayContCfg, new String[]{HiRRCConstants.WITHDW_MAX_CNT}); // 标准取现最大连续次数
		
		// Only the first config row is used; with no row the limit is null and the check is
		// skipped further down.
		String payContStr = contLstCfg.size() == 0 ? null : (String) ((Map<?, ?>)contLstCfg.get(0)).get("PARM_VAL");
		String contPay = "select * from rrctcont where usr_no = ? and ac_typ = ? and tx_typ = ?";
	
		List<?> contPayLst = dbUtil.execQueryBind(contPay, new String[]{usrNo,acTyp,txTyp});
		HiRRCCont contPayObj = new HiRRCCont();
		if (contPayLst.size() == 0) {
			// 没有找到，表明该用户没有相关的累计笔数信息
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
			return true;
		}
		// Only the first counter row is copied, and this happens before the blank-limit test, so
		// both queries always run.
		HiATCUtils.MapToObj((Map<?, ?>)contPayLst.get(0), contPayObj);
		// A missing or blank configured limit turns the check off.
		if(StringUtils.isBlank(payContStr)){
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
			return true;
		}
		// NumberUtils.toInt yields 0 for a null or non-numeric value, so a non-numeric PARM_VAL
		// makes every user with a counter row exceed the limit.
		int txCntCfg =  NumberUtils.toInt(payContStr); // 限制标准连续次数
		int txCount = NumberUtils.toInt(contPayObj.getTOT_PAY())+1; //用户累计取现次数  + 1
		// Example: limit 3 and TOT_PAY "3" give 4 > 3, so the limit is exceeded; TOT_PAY "2" gives
		// 3, which passes because only a strictly larger count fails.
		if(txCntCfg < txCount){
			log.info(HiRRCMessageCode.CONT_PAY_VOL_OUTLMT,"continous pay times over limit");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.CONT_PAY_VOL_OUTLMT);
			return true;
		} else {
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
			return true;
		}
		
	}

}
