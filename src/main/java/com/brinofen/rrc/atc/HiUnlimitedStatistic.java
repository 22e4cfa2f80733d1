/*
 * Keeps a running total amount per user, account type and capital type in RRCTUNLM and returns the
 * resulting total as AMT in the output data. It reads the current row, then either inserts a first
 * row (add with no row yet) or rewrites TOT_AMT with the amount added or subtracted. Failures and
 * missing input are reported through MSG_CD in the output data rather than by throwing. The SUCC
 * message is added only when the method reaches its end.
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

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HiUnlimitedStatistic {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {		
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);
		HiETF inpDat = root.getChildNode("INP_DAT");
		HiETF outDat = HiATCUtils.getOutputData(ctx);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String acDt = GWA.getChildValue("AC_DT");
		// Without INP_DAT there is nothing to key on, so the method stops with only an output
		// MSG_CD and no SUCC message.
		if(inpDat==null){
			log.info(HiRRCMessageCode.STAT_INPUT_ISNULL, "statistic input is null");	
			outDat.setChildValue("MSG_CD", HiRRCMessageCode.STAT_INPUT_ISNULL);
			return 0;
		}
		String usrNo = inpDat.getChildValue("USR_NO");
		String acTyp = inpDat.getChildValue("AC_TYP");
		String capTyp = inpDat.getChildValue("CAP_TYP");
		String txTyp = inpDat.getChildValue("TX_TYP");
		String txAmt = inpDat.getChildValue("TX_AMT");
		String funCd = inpDat.getChildValue("FUN_CD"); // A: add to total, S: subtract
		// A blank function code is treated as a subtraction, so callers must send "A" explicitly
		// to grow the total.
		if (StringUtils.isBlank(funCd))
		{
			funCd = "S";
		}
		
		String sqlRrctunlm = "SELECT TOT_AMT FROM RRCTUNLM WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ?";
		if(log.isInfoEnabled())
			log.info("Execute SQL:["+sqlRrctunlm+"]["+usrNo+"]["+acTyp+"]["+capTyp+"]");
		List rrctunlmList = dbUtil.execQueryBind(sqlRrctunlm, new String[] { usrNo,acTyp,capTyp});
		// No stored total yet for this key.
		if (rrctunlmList.size() == 0 || rrctunlmList == null) {
			// Only an add creates the row, so a subtract never produces a negative starting total.
			if (funCd.equals("A"))
			{
			/* insert statistic record */
				String insertUnlm = "INSERT INTO RRCTUNLM(USR_NO,AC_TYP,CAP_TYP,TX_TYP,EFF_DT,EXP_DT,TOT_AMT,TM_SMP) VALUES (?,?,?,?,?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
			
	    		if(log.isInfoEnabled())
    				log.info("Execute SQL:["+insertUnlm+"]["+usrNo+"]["+acTyp+"]["+capTyp+"]["+txTyp+"]["+acDt+"]["+txAmt+"]");
	    		// The first total is the transaction amount itself, effective from the GWA
	    		// accounting date with the open-ended expiry "99991231"; for example, adding 100
	    		// with no row stores TOT_AMT 100 and returns AMT "100".
	    		int ret = dbUtil.execUpdateBind(insertUnlm, new String[]{usrNo,acTyp,capTyp,txTyp,acDt,"99991231",txAmt});
				if(ret<=0){
					log.info(HiRRCMessageCode.INSERT_RRCTUNLM_ERROR, "INSERT RRCTUNLM RESULT ERROR");
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.INSERT_RRCTUNLM_ERROR, new String[] {	});
					outDat.setChildValue("MSG_CD", HiRRCMessageCode.INSERT_RRCTUNLM_ERROR);
		    		return 0;
				}
				outDat.setChildValue("AMT", txAmt);
			}
			// Subtracting from a missing total reports zero and writes nothing. A code other than
			// A or S sets no AMT here.
			if (funCd.equals("S"))
				outDat.setChildValue("AMT", "0");
		} else {
			// Only the first row is used; the key columns are expected to identify a single total.
			HashMap rrctunlmMap = (HashMap) rrctunlmList.get(0);
			HiAmt totAmt = new HiAmt((String)rrctunlmMap.get("TOT_AMT"));
			if (funCd.equals("A"))
				totAmt = totAmt.add(new HiAmt(txAmt));
			// For example, a stored 500 with S and TX_AMT 120 becomes 380. A code other than A or
			// S leaves the total unchanged, but the update below still runs and refreshes TM_SMP.
			if (funCd.equals("S"))
				totAmt = totAmt.sub(new HiAmt(txAmt));
			/* update statistic record */
    		String updUnlm = "UPDATE RRCTUNLM SET TOT_AMT = ?,TM_SMP = TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ?";
    		if(log.isInfoEnabled())
    			log.info("Execute SQL:["+updUnlm+"]["+totAmt.toString()+"]["+usrNo+"]["+acTyp+"]["+capTyp+"]");
    		int ret = dbUtil.execUpdateBind(updUnlm, new String[]{totAmt.toString(),usrNo,acTyp,capTyp});
			// A failed update reuses the insert error code, so callers cannot tell the two
			// failures apart by MSG_CD.
			if(ret<=0){
				log.info(HiRRCMessageCode.INSERT_RRCTUNLM_ERROR, "INSERT RRCTUNLM RESULT ERROR");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.INSERT_RRCTUNLM_ERROR, new String[] {	});
				outDat.setChildValue("MSG_CD", HiRRCMessageCode.INSERT_RRCTUNLM_ERROR);
	    		return 0;
			}
			outDat.setChildValue("AMT", totAmt.toString());
				
		}
		// Both early returns on write failure skip this, so SUCC means the stored total and the
		// returned AMT agree.
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[]{});
		return 0;
	}
}
