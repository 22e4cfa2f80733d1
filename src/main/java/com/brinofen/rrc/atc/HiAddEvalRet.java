/*
 * Records a risk-evaluation result. It reads the request fields under INP_DAT and fills defaults
 * for the optional ones. It rejects a request that lacks both user numbers or a transaction type.
 * Only when the operation total is positive does it insert one RRCTEVAL row, with the output
 * data's XML as RISK_DETAIL. execute returns 0 on every path, so callers must read the outcome
 * from INP_DAT's MSG_CD or from the message code added to the context.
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
import org.apache.commons.lang.math.NumberUtils;

public class HiAddEvalRet {

    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
            throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);

        HiETF riskInfo = root.getChildNode("INP_DAT");
        // The output data is fetched before validation because its XML string becomes the last
        // bound value of the insert.
        HiETF outDat = HiATCUtils.getOutputData(ctx);
       
        // With no INP_DAT node there is nowhere to write MSG_CD, so this path only logs and adds
        // code 220026 to the context.
        if (riskInfo == null) {
            log.error("220026", "INP_DAT is null");
            HiATCUtils.addMsg(ctx, "220026", new String[0]);
            return 0;
        }

        String rrcOperTotStr = riskInfo.getChildValue("RRC_OPER_TOT");	// 风控操作
        if (StringUtils.isBlank(rrcOperTotStr))
            rrcOperTotStr = "0";
        // NumberUtils.toInt yields 0 for text that is not an integer, so "abc" ends up the same as
        // a blank value; this number alone decides whether a row is inserted below.
        int rrcOperTot = NumberUtils.toInt(rrcOperTotStr);
        // RSK_LVL_TOT and RUL_NUM stay strings: a blank value becomes "0", but neither is checked
        // as a number before binding.
        String rskLvlTotStr = riskInfo.getChildValue("RSK_LVL_TOT");//风险等级
        if (StringUtils.isBlank(rskLvlTotStr)) 
            rskLvlTotStr = "0";
        
        String ruleNumStr = riskInfo.getChildValue("RUL_NUM");//风控规则返回
        if (StringUtils.isBlank(ruleNumStr)) 
        	ruleNumStr = "0";
        

        String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");	// 付款后用户编号 
        String stlUsrNo = riskInfo.getChildValue("STL_USR_NO");	// 收款后用户编号
        
        // At least one side must be identified; a missing side is stored as user number "0"
        // further down.
        if (StringUtils.isBlank(payUsrNo) && StringUtils.isBlank(stlUsrNo)){
        	HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_NO_ISNULL, new String[0]);
    		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.USR_NO_ISNULL);
    		log.info(HiRRCMessageCode.USR_NO_ISNULL, "pay_usr_no or stl_usr_no must input");
    		return 0;
        }
        
        if(StringUtils.isBlank(payUsrNo)) {
        	payUsrNo = "0";
        }
        
        // Blank account types, like a blank TX_DT, are stored as a single space rather than null.
        String payAcTyp = riskInfo.getChildValue("PAY_AC_TYP"); // 付款第三方帐户类型
		if(StringUtils.isBlank(payAcTyp)) {
			payAcTyp = " ";
		}
        if(StringUtils.isBlank(stlUsrNo)) {
        	stlUsrNo = "0";
        }
		String stlAcTyp = riskInfo.getChildValue("STL_AC_TYP"); // 收款第三方帐户类型
		if(StringUtils.isBlank(stlAcTyp)) {
			stlAcTyp = " ";
		}
		// TX_TYP is checked after the user numbers, so a request missing both user numbers and the
		// type reports USR_NO_ISNULL.
		String txTyp = riskInfo.getChildValue("TX_TYP"); // 交易类型
		if(StringUtils.isBlank(txTyp)){
			log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_TYP_ERR,new String[0]);
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_TYP_ERR);
			return 0;
		} 
		String txDt = riskInfo.getChildValue("TX_DT"); // 工作日期
		if(StringUtils.isBlank(txDt))
			txDt = " ";
		
		String txJrn = riskInfo.getChildValue("TX_JRN");// 交易流水
		if(StringUtils.isBlank(txJrn))
			txJrn = "0";

		String txAmt1	= riskInfo.getChildValue("TX_AMT1");	// 交易金额1
		String txAmt2	= riskInfo.getChildValue("TX_AMT2");	// 交易金额2
		String txAmt3	= riskInfo.getChildValue("TX_AMT3");	// 交易金额3
		String txAmt4	= riskInfo.getChildValue("TX_AMT4");	// 交易金额4
		String txAmt5	= riskInfo.getChildValue("TX_AMT5");	// 交易金额5
		String txAmt6	= riskInfo.getChildValue("TX_AMT6");	// 交易金额6
		String txAmt7	= riskInfo.getChildValue("TX_AMT7");	// 交易金额7
		String txAmt8	= riskInfo.getChildValue("TX_AMT8");	// 交易金额8
		String txAmt9	= riskInfo.getChildValue("TX_AMT9");	// 交易金额9
		String txAmt10	= riskInfo.getChildValue("TX_AMT10");	// 交易金额10
		
		// Only null amounts become "0.00"; a present but empty or blank amount is bound unchanged.
		String amt1Eval = (txAmt1 == null) ? "0.00" : txAmt1;
		String amt2Eval = (txAmt2 == null) ? "0.00" : txAmt2;
		String amt3Eval = (txAmt3 == null) ? "0.00" : txAmt3;
		String amt4Eval = (txAmt4 == null) ? "0.00" : txAmt4;
		String amt5Eval = (txAmt5 == null) ? "0.00" : txAmt5;
		String amt6Eval = (txAmt6 == null) ? "0.00" : txAmt6;
		String amt7Eval = (txAmt7 == null) ? "0.00" : txAmt7;
		String amt8Eval = (txAmt8 == null) ? "0.00" : txAmt8;
		String amt9Eval = (txAmt9 == null) ? "0.00" : txAmt9;
		String amt10Eval = (txAmt10 == null) ? "0.00" : txAmt10;
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		// Example: RRC_OPER_TOT "3" gives 3, so the row is written. "0", blank or non-numeric
		// input gives 0, the insert is skipped, and the request still ends with SUCC.
		if (rrcOperTot > 0) {
			try {
				// The 22 placeholders take the 22 array values below in column order; TM_SMP is
				// filled by the database from SYSDATE as a 14-digit timestamp, so a new column
				// needs the list, the placeholders and the array changed together.
				String evalSql = "INSERT INTO RRCTEVAL"
						+ "(TX_JRN,TX_DT,TX_TYP,TX_AMT1,TX_AMT2,TX_AMT3,TX_AMT4,TX_AMT5,"
						+ "TX_AMT6,TX_AMT7,TX_AMT8,TX_AMT9,TX_AMT10,PAY_USR_NO,PAY_AC_TYP,STL_USR_NO,STL_AC_TYP,"
						+ "RRC_OPER,MSG_CD,RSK_LVL_TOT,RUL_NUM,RISK_DETAIL,TM_SMP"
						+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";

				log.info("EXECTUTE SQL[" + evalSql + "][" + txJrn + "][" + txDt
						+ "][" + txTyp + "][" + amt1Eval + "][" + amt2Eval
						+ "][" + amt3Eval + "][" + amt4Eval + "][" + amt5Eval
						+ "][" + amt6Eval + "][" + amt7Eval + "][" + amt8Eval
						+ "][" + amt9Eval + "][" + amt10Eval + "][" + payUsrNo
						+ "][" + payAcTyp + "][" + stlUsrNo + "][" + stlAcTyp
						+ "][" + String.valueOf(rrcOperTot) + "]["
						+ riskInfo.getChildValue("MSG_CD") + "]["
						+ rskLvlTotStr + "]" + "[" + ruleNumStr + "]" + "[" + outDat.getXmlString()+"]");
				// The MSG_CD bound here is whatever the caller put in INP_DAT, read before this
				// method overwrites it with its own result code.
				int ret = dbUtil.execUpdateBind(evalSql, new String[] { txJrn,
						txDt, txTyp, amt1Eval, amt2Eval, amt3Eval, amt4Eval,
						amt5Eval, amt6Eval, amt7Eval, amt8Eval, amt9Eval,
						amt10Eval, payUsrNo, payAcTyp, stlUsrNo, stlAcTyp,
						String.valueOf(rrcOperTot),
						riskInfo.getChildValue("MSG_CD"), rskLvlTotStr,
						ruleNumStr, outDat.getXmlString()});
				// A zero update count and a HiException are both reported as INSERT_EVALRET_ERR,
				// and both skip the SUCC code below.
				if (ret == 0) {
					log.info(HiRRCMessageCode.INSERT_EVALRET_ERR,
							"insert evaluation result error");
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.INSERT_EVALRET_ERR,
							new String[0]);
					riskInfo.setChildValue("MSG_CD",
							HiRRCMessageCode.INSERT_EVALRET_ERR);
					return 0;
				}
			} catch (HiException e) {
				log.info(HiRRCMessageCode.INSERT_EVALRET_ERR,
						"insert evaluation result error");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.INSERT_EVALRET_ERR,
						new String[0]);
				riskInfo.setChildValue("MSG_CD",
						HiRRCMessageCode.INSERT_EVALRET_ERR);
				return 0;
			}
		}
		// 成功
		HiATCUtils.addMsg(ctx,HiRRCMessageCode.SUCC,new String[0]);
		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
        return 0;
    }
}
