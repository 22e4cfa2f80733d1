/*
 * Computes how much a user, or every user under a customer, may still transact for a transaction
 * code. It reads its inputs from the INP_DAT node and writes CHARGE_AMT, CHARGE_AMT_FLG and
 * related fields into the output node. After validating the inputs it reads the TOT_AMT amount,
 * finds the single limit level tied to the transaction code and reads the balance cap, then takes
 * the smallest configured daily, monthly and per-transaction limits for that level. It sums the
 * day's and month's used counters and subtracts them from the limits; if any remainder drops below
 * zero the output amount falls back to TOT_AMT, otherwise it is the smallest remainder. Every
 * return statement yields 0, so callers read the outcome from the messages and nodes rather than
 * the return value.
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
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCUrDy;
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only the static execute entry point and no fields, so every value lives in the locals of
 * one invocation.
 */
public class QryChargableAmtLmt {
  
   /**
    * @throws HiException
    * Usage: 根据交易码所属的限额级别，取出用户/客户的最小限额，
    *        扣减已交易金额后得出可用限额
    * 类结构：
    *       execute 主方法
    * 输入：
    *       普通：USR_NO 用户编号, 
    *            CI_NO 客户编号,
    *            AC_TYP 账户类型,
    *            CAP_TYP 资金类型,
    *            TX_CD 交易码,
    *            TX_TYP 接入服务,
    *            TX_DT 交易日期,
    *            BUS_CNL 业务渠道,
    *            REAL_NM_FLG 实名标识,
    *            LMT_LVL 限额级别
    * 输出：
    *       用户级别：CHARGE_AMT 可用限额
    *              DLY_TOT_AMT 日交易金额
    *              DLY_TOT_VOL 日交易笔数
    *              MLY_TOT_AMT 月交易金额
    *              MLY_TOT_VOL 月交易笔数
    *              AC_BAL 账户余额
    *              CHARGE_AMT_FLG 可用标志
    *              USR_NO 用户编号
    *       客户级别：CHARGE_AMT 可用限额
    *                  CHARGE_AMT_FLG 可用标志
    *                  USR_NUM 用户数
    *                  USER_n 各用户的 USR_NO、DLY_LMT_AMT、DLY_LMT_VOL、
    *                         MLY_LMT_AMT、MLY_LMT_VOL、AC_BAL
    */
    public static int execute(HiATLParam argsMap,HiMessageContext ctx) throws HiException{
        
    	// The current message supplies both the ETF body holding the input node and the logger;
    	// the context supplies the database helper used by every query below.
    	HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
    	Logger log = HiLog.getLogger(mess);
    	HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
    	
    	// A missing INP_DAT is reported through HiATCUtils.addMsg, whereas each later input check
    	// writes its code into INP_DAT's MSG_CD child instead, since INP_DAT exists by then.
    	HiETF inpDat = root.getChildNode("INP_DAT") ;
    	if(null == inpDat){
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[]{});
			return 0;
		}
        // outDat is fetched before validation, but nothing is written to it until a limit result
        // is known, so a failed input check leaves it untouched.
        HiETF outDat = HiATCUtils.getOutputData(ctx);
        String usrNo = inpDat.getChildValue("USR_NO");
        // USR_NO, CI_NO, CAP_TYP and TX_CD are rejected only when absent (null), so an empty
        // string passes. AC_TYP, TX_TYP, REAL_NM_FLG, TX_DT and BUS_CNL use StringUtils.isBlank
        // and also reject empty or whitespace-only values.
        if(usrNo == null) {
            log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
            return 0;
        }
        
        String ciNo = inpDat.getChildValue("CI_NO");
        if(ciNo == null) {
            log.info(HiRRCMessageCode.STL_CINO_ISNULL,"stl ci no is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_CINO_ISNULL);
            return 0;
        }
        
        String acTyp = inpDat.getChildValue("AC_TYP");
        if(StringUtils.isBlank(acTyp)) {
            log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
            return 0;
        }
        
        String capTyp = inpDat.getChildValue("CAP_TYP");
        if(capTyp == null) {
            log.info(HiRRCMessageCode.CAP_TYP_ISNULL,"stl cap typ is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.CAP_TYP_ISNULL);
            return 0;
        }        
        
        String txCd = inpDat.getChildValue("TX_CD");
        if(txCd == null) {
            log.info(HiRRCMessageCode.TX_CD_ISNULL,"stl tx cd is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_CD_ISNULL);
            return 0;
        }
        
        String txTyp = inpDat.getChildValue("TX_TYP");
        if(StringUtils.isBlank(txTyp))
        {
            log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
            return 0;
        }
        
        String realNmFlg = inpDat.getChildValue("REAL_NM_FLG");
        if(StringUtils.isBlank(realNmFlg)) {
            log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL,"stlRealNmFlg is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
            return 0;
        }
        
        // 交易日期
        String txDt = inpDat.getChildValue("TX_DT");
        // TX_DT must have at least six characters because its first six become the month key txMo
        // matched against RRCTURMO.TOT_MONTH; a shorter value makes substring throw
        // StringIndexOutOfBoundsException.
        if(StringUtils.isBlank(txDt)) {
        	log.info(HiRRCMessageCode.TX_DT_ISNULL,"tx_dt is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
            return 0;
        }
        
        // 交易月份
        String txMo = txDt.substring(0, 6);
        
        String busCnl = inpDat.getChildValue("BUS_CNL");
        if(StringUtils.isBlank(busCnl)) {
        	log.info(HiRRCMessageCode.BUS_CNL_ISNULL,"bus_cnl is null");
            inpDat.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
            return 0;
        }
        
        // 限额级别
        String lmtLvl = inpDat.getChildValue("LMT_LVL");
        if (StringUtils.isBlank(lmtLvl)) {
        	lmtLvl = HiRRCConstants.IS_USER;
        }
        
        // RRCTUNLM 中配置的总额度
        HiAmt totAmt = new HiAmt(0);
        
        /*
         * select from RRCTUNLM
         * 按用户-账户-资金类型所属限额，累加进各项可用限额
         * */
        
        String sqlRrctunlm = "SELECT TOT_AMT FROM RRCTUNLM WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ?" ;
        // TOT_AMT stays zero when no row matches this user, account type and fund type. Otherwise
        // it is added to every remaining daily and monthly amount and to each per-transaction
        // limit, and it becomes CHARGE_AMT when a check fails.
        if(log.isInfoEnabled()){
      	  log.info("Execute SQL:["+sqlRrctunlm+"]["+usrNo+"]["+acTyp+"]["+capTyp+"]");
        }
        List rrctunlmList = dbUtil.execQueryBind(sqlRrctunlm, new String[]{usrNo, acTyp, capTyp}) ;
	    if(rrctunlmList != null && rrctunlmList.size() != 0)
		{	HashMap rrctunlmMap = (HashMap)rrctunlmList.get(0);
		    // Only the first returned row is read, and the HiAmt is built from the column's string
		    // value.
		    totAmt = new HiAmt((String)rrctunlmMap.get("TOT_AMT"));
		    log.info("TOT_AMT: "+totAmt);
		}
	    
	    /*
    	 * select from RRCTRURC
    	 * */
	    String qryLmtLvl = "SELECT DISTINCT LMT_LVL FROM RRCTRURC WHERE RRC_TYP IN(SELECT RRC_TYP FROM RRCTTPRL WHERE TX_CD = ?)" ;
	    // The transaction code maps to risk types in RRCTTPRL, and DISTINCT collapses their limit
	    // levels in RRCTRURC. Exactly one level is needed to compute a limit; zero or several
	    // levels fall to the final else.
	    List<?> lmtLst = dbUtil.execQueryBind(qryLmtLvl, new String[]{txCd}) ;
	    String lmtLvlStr = "" ;
	    // 交易只对应单个限额级别时才进行限额计算
	    if(lmtLst!=null && lmtLst.size()==1){
	    	// This level from the database, compared with HiRRCConstants.IS_USER below, is what
	    	// chooses between the user-level and customer-level branches.
	    	lmtLvlStr = (String) ((Map<?, ?>)lmtLst.get(0)).get("LMT_LVL") ;
	    	
	    	// 获取余额最大限制
	    	//  先获取余额最大限制,MAX_TX_AMT限制额度和余额最大限制中的最小值
	    	HiAmt balLmt = new HiAmt(999999999);
	    	// isBalFlg records whether a balance rule matched the account type, fund type and
	    	// real-name flag. It gates the balance lookup and, together with isPylmFlg, the early
	    	// exit when no rule of either kind exists.
	    	boolean isBalFlg = false;
	    	String qryBalLmt = "SELECT * FROM RRCTBLLM WHERE AC_TYP = ? AND CAP_TYP = ? AND REAL_NM_FLG = ?" ;
		    List<?> balLmtLst = dbUtil.execQueryBind(qryBalLmt, new String[]{acTyp,capTyp,realNmFlg}) ;
		    // Only a single matching balance rule counts; zero or several rows leave isBalFlg
		    // false and balLmt at 999999999.
		    if(balLmtLst!=null && balLmtLst.size()==1){
		    	String balLmtStr = (String)((Map<?, ?>)balLmtLst.get(0)).get("MAX_BAL_LMT");
				// A matching row with a blank MAX_BAL_LMT still sets isBalFlg but keeps balLmt at
				// its starting value.
				if(!StringUtils.isBlank(balLmtStr))
				{
					balLmt = new HiAmt(balLmtStr);
				}
				isBalFlg = true;
		    }
		    // 查询余额
		    HiAmt acBal = new HiAmt(0);
		    HiAmt balLmtSub = new HiAmt(0);
		    if(isBalFlg){
		    	// The balance is looked up for the requesting user, and the entry keyed by the
		    	// fund type is used; a null map or a blank entry leaves acBal at zero.
		    	HashMap acBalInfo = HiQryAccountBalInfo.QryAccountBalInfo(dbUtil,log,usrNo);
				if(acBalInfo != null)
				{
					String acBalStr = (String)acBalInfo.get(capTyp);
					if(!StringUtils.isBlank(acBalStr))
					{
						acBal = new HiAmt(acBalStr);
					}
				}	
		    }
		    // Headroom under the balance cap: a cap of 20000 with a balance of 18000 gives 2000.
		    // Without a balance rule this is 999999999 minus zero.
		    balLmtSub = balLmt.sub(new HiAmt[]{acBal});
		    
		    // 用户级别
		    if (HiRRCConstants.IS_USER.equals(lmtLvlStr)) {
		    	
		    	// USR_NO is written before any user-level return, so every user-level result
		    	// carries it.
		    	outDat.setChildValue("USR_NO", usrNo);
		    	
		    	// Each amount limit starts at 999999999 and each count at 999999, so the first
		    	// smaller configured value replaces it; a field left blank in every rule keeps
		    	// this starting value.
		    	HiAmt maxLmt = new HiAmt(999999999);
		    	HiAmt dlyLmt = new HiAmt(999999999);
		    	int dlyVol = 999999;
		    	HiAmt mlyLmt = new HiAmt(999999999);
		    	int mlyVol = 999999;
		    	boolean isPylmFlg = false;
		    	
		    	/*
		    	 * select from RRCTPYLM
		    	 */
			    String qryPayLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND (CAP_TYP = ? OR CAP_TYP = '*') AND TX_TYP = ? AND REAL_NM_FLG = ? AND (BUS_CNL = ? OR BUS_CNL = '*') AND LMT_LVL = '1'" ;
			    // LMT_LVL '1' selects user-level payment rules. Rows with '*' as fund type or
			    // channel match any value, so several rows can apply, and each limit takes the
			    // smallest value across them.
			    List<?> payLst = dbUtil.execQueryBind(qryPayLmt, new String[]{acTyp,capTyp,txTyp,realNmFlg,busCnl}) ;	
			    
			    // The debit/credit flag comes only from the first matched rule and is "C" when
			    // none match. "D" switches the counters to the PAY columns and the final minimum
			    // to the account balance; any other value uses the STL columns and the balance-cap
			    // headroom.
			    String dcPtyFlg = "C" ;
			    if(payLst!=null && payLst.size()!=0){
			    	
			    	// 借贷标志
			    	dcPtyFlg = (String)((Map<?, ?>)payLst.get(0)).get("DC_PTY_FLG");
			    	
			    	// 各项限额取所有配置中的最小值
			    	for(int i=0;i<payLst.size();i++){
				    	// 限制日交易金额
					    String dlyLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("DLY_AMT") ;
				    	// Blank fields are skipped, so a rule can constrain some limits and leave
				    	// others at their starting values.
				    	if(!StringUtils.isBlank(dlyLmtStr))
						{
							 HiAmt dlyLmt1 = new HiAmt(dlyLmtStr);
							 if(dlyLmt1.compareTo(dlyLmt) < 0)
							 {
								 dlyLmt = dlyLmt1;
							 }
						}
				    	
				    	// 限制日交易笔数 
					    String dlyVolStr = (String)((Map<?, ?>)payLst.get(i)).get("DLY_PAY_VOL") ;
				    	if(!StringUtils.isBlank(dlyVolStr))
						{
							 // A non-numeric DLY_PAY_VOL makes the Integer constructor throw
							 // NumberFormatException, and this method does not catch it.
							 int dlyVol1 = new Integer(dlyVolStr);
							 if(dlyVol1 < dlyVol)
							 {
								 dlyVol = dlyVol1;
							 }
						}
				    	
				    	// 限制月交易金额
					    String mlyLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("MLY_AMT") ;
				    	if(!StringUtils.isBlank(mlyLmtStr))
						{
							 HiAmt mlyLmt1 = new HiAmt(mlyLmtStr);
							 if(mlyLmt1.compareTo(mlyLmt) < 0)
							 {
								 mlyLmt = mlyLmt1;
							 }
						}
				    	
				    	// 限制月交易笔数 
					    String mlyVolStr = (String)((Map<?, ?>)payLst.get(i)).get("MLY_PAY_VOL") ;
				    	if(!StringUtils.isBlank(mlyVolStr))
						{
							 int mlyVol1 = new Integer(mlyVolStr);
							 if(mlyVol1 < mlyVol)
							 {
								 mlyVol = mlyVol1;
							 }
						}
			    		
					    // The per-transaction limit is raised by TOT_AMT before the minimum is
					    // taken, so MAX_TX_AMT 1000 with TOT_AMT 500 competes as 1500. A blank
					    // value stays blank and is skipped.
					    String maxLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("MAX_TX_AMT");			    
					    // 单笔限额累加 TOT_AMT
					    maxLmtStr = StringUtils.isBlank(maxLmtStr) ? maxLmtStr : new HiAmt(maxLmtStr).add(new HiAmt[]{totAmt}).toString() ;
					    log.info("MAX_TX_AMT: "+maxLmtStr);
						// 限制单笔交易金额
						if(!StringUtils.isBlank(maxLmtStr))
						{
							 HiAmt maxLmt1 = new HiAmt(maxLmtStr);
							 if(maxLmt1.compareTo(maxLmt) < 0)
							 {
								 maxLmt = maxLmt1;
							 }
						}
						
						// Any matched row sets isPylmFlg, even one whose limit fields are all
						// blank.
						isPylmFlg = true;
					}   
			    }
			    
			    // With neither payment rules nor a balance rule nothing limits the user, so
			    // CHARGE_AMT 999999999 with CHARGE_AMT_FLG 1 is returned without reading any
			    // counters.
			    if (!isPylmFlg && !isBalFlg) {
			    	outDat.setChildValue("CHARGE_AMT", "999999999");
			    	outDat.setChildValue("CHARGE_AMT_FLG", "1");
			    	outDat.setChildValue("AC_BAL", "999999999");
			    	
			    	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					return 0 ;
			    }
			    
			    // 用户已交易金额及笔数
				HiAmt dlyTotAmt = new HiAmt("0");
				// The used totals stay zero when there are no payment rules, which leaves only the
				// balance-cap headroom able to fail the check below.
				int dlyTotVol = 0 ;
				HiAmt mlyTotAmt = new HiAmt("0");
				int mlyTotVol = 0 ;
			    
			    HiAmt dlyLmtSub = new HiAmt("0"); // 可用限额
				int dlyVolSub = 0 ;
				HiAmt mlyLmtSub = new HiAmt("0") ;
				int mlyVolSub = 0 ;
				
				HiAmt baseAmt = new HiAmt(0) ; // 用来比较的基数
				// Counters are read only when payment rules exist; otherwise zeros are written for
				// the four totals.
				if (isPylmFlg) {
				
			        /*
				     * select from RRCTURDY 按用户-账户-日期-渠道-服务所得日交易限额
				     * */
				    String qryDlyLmt = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_DAY = ?AND BUS_CNL = ?" ;
				    // Day counters are matched on the full TX_DT and the exact channel, fund type
				    // and service, and all matching rows are summed.
				    List<?> dlyLst = dbUtil.execQueryBind(qryDlyLmt, new String[]{usrNo,acTyp,capTyp,txTyp,txDt,busCnl}) ;	    
				    
				    // 得到此用户已经转账金额
				    if(dlyLst!=null && dlyLst.size()!=0){
				    	for(int i=0;i<dlyLst.size();i++){
				    		HiRRCUrDy dlyAmtTot = new HiRRCUrDy() ;
				    		HiATCUtils.MapToObj((Map<?,?>)dlyLst.get(i), dlyAmtTot) ; 
				    		// With flag "D" the paid amount and count columns are summed, and with
				    		// any other flag the settled ones; blank columns add nothing.
				    		if("D".equals(dcPtyFlg)){
				    			// 已缴费日交易金额
							    if(!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_AMT()))
								{
									dlyTotAmt = dlyTotAmt.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_PAY_AMT())});
								}
							    
							    // 已缴费日交易笔数 
							    if(!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_VOL()))
								{
									dlyTotVol += new Integer(dlyAmtTot.getDLY_PAY_VOL()).intValue();
								}
						    }
						    else
						    {
						    	// 已结算日交易金额
							    if(!StringUtils.isBlank(dlyAmtTot.getDLY_STL_AMT()))
								{
									dlyTotAmt = dlyTotAmt.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_STL_AMT())});
								}
							    
							    // 已结算日交易笔数 
							    if(!StringUtils.isBlank(dlyAmtTot.getDLY_STL_VOL()))
								{
									dlyTotVol += new Integer(dlyAmtTot.getDLY_STL_VOL()).intValue();
								}
						    }
				    	}	    	
				    }
			    
				    outDat.setChildValue("DLY_TOT_AMT",dlyTotAmt.toString());
				    outDat.setChildValue("DLY_TOT_VOL",""+dlyTotVol);
			    
				    /*
				     *  select from RRCTURMO 按用户-账户-月份-渠道-服务所得月交易限额
				     */
				    String qryMlyLmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ?AND BUS_CNL = ?" ; 
				    // Month counters use the six-character txMo as TOT_MONTH and are summed the
				    // same way as the day counters.
				    List<?> mlyLst = dbUtil.execQueryBind(qryMlyLmt, new String[]{usrNo,acTyp,capTyp,txTyp,txMo,busCnl}) ;   
				    
				    // 得到此用户已经转账金额
				    if(mlyLst!=null && mlyLst.size()!=0){
				    	for(int i=0;i<mlyLst.size();i++){
				    		HiRRCUrMo mlyAmtTot = new HiRRCUrMo() ;
				    		HiATCUtils.MapToObj((Map<?,?>)mlyLst.get(i), mlyAmtTot) ;
				    		if("D".equals(dcPtyFlg)){
				    			// 已缴费月交易金额
							    if(!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_AMT()))
								{
									mlyTotAmt = mlyTotAmt.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_PAY_AMT())});
								}
							    
							    // 已缴费月交易笔数 
							    if(!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_VOL()))
								{
									mlyTotVol += new Integer(mlyAmtTot.getMLY_PAY_VOL()).intValue();
								}
						    }
						    else
						    {
						    	// 已结算月交易金额
							    if(!StringUtils.isBlank(mlyAmtTot.getMLY_STL_AMT()))
								{
									mlyTotAmt = mlyTotAmt.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_STL_AMT())});
								}
							    
							    // 已结算月交易笔数 
							    if(!StringUtils.isBlank(mlyAmtTot.getMLY_STL_VOL()))
								{
									mlyTotVol += new Integer(mlyAmtTot.getMLY_STL_VOL()).intValue();
								}
						    }	    		
				    	}   	
				    }
				    
				    outDat.setChildValue("MLY_TOT_AMT",mlyTotAmt.toString());
				    outDat.setChildValue("MLY_TOT_VOL",""+mlyTotVol);
				}else
				{
					outDat.setChildValue("DLY_TOT_AMT","0");
				    outDat.setChildValue("DLY_TOT_VOL","0");
				    outDat.setChildValue("MLY_TOT_AMT","0");
				    outDat.setChildValue("MLY_TOT_VOL","0");
				}    
			    
			    // 可用限额（加上 TOT_AMT）
			    dlyLmtSub = dlyLmt.sub(new HiAmt[]{dlyTotAmt}).add(new HiAmt[]{totAmt});
			    // The amount remainder just above is limit minus used plus TOT_AMT, so a daily
			    // limit of 5000 with 3200 used and TOT_AMT 500 leaves 2300. Counts get no TOT_AMT,
			    // so a limit of 10 with 10 used leaves 0.
			    dlyVolSub = dlyVol - dlyTotVol ;
			    mlyLmtSub = mlyLmt.sub(new HiAmt[]{mlyTotAmt}).add(new HiAmt[]{totAmt});
			    mlyVolSub = mlyVol - mlyTotVol ;	
		    
				
				/*
				 * 查询可用额度
				 * */
				outDat.setChildValue("AC_BAL",acBal.toString());   
					   
				// All five remainders must be at least zero. Zero passes, so a limit reached
				// exactly still takes this branch, and the minimum below can then be zero.
				if(dlyLmtSub.compareTo(baseAmt) >= 0 && 
						dlyVolSub >= 0 && 
						mlyLmtSub.compareTo(baseAmt) >= 0 && 
						mlyVolSub >= 0 &&
						balLmtSub.compareTo(baseAmt) >= 0)
				{
					if("D".equals(dcPtyFlg)){
						// 所有区间中的最小值
						HiAmt chargeAmt = maxLmt.min(new HiAmt[]{dlyLmtSub,mlyLmtSub,acBal,maxLmt});
						// For "D" the candidates are the two remainders, the per-transaction limit
						// and acBal. With remainders 2300 and 9000, a limit of 1500 and a balance
						// of 800, min gives 800.
						outDat.setChildValue("CHARGE_AMT",chargeAmt.toString());
						outDat.setChildValue("CHARGE_AMT_FLG","0");
						
					    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					    return 0 ;
					}else{
						// 所有区间中的最小值
						HiAmt chargeAmt = maxLmt.min(new HiAmt[]{dlyLmtSub,mlyLmtSub,balLmtSub,maxLmt});
						// Other flags use the balance-cap headroom instead of the balance, so with
						// a headroom of 2000 the same figures give 1500.
						outDat.setChildValue("CHARGE_AMT",chargeAmt.toString());
						
				    	outDat.setChildValue("CHARGE_AMT_FLG","0");
				    	 
					    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					    return 0 ;
					}
					
				}
				else
				{
					// Any negative remainder reports TOT_AMT as CHARGE_AMT, still with
					// CHARGE_AMT_FLG 0 and the success message.
					outDat.setChildValue("CHARGE_AMT", totAmt.toString());
					
					outDat.setChildValue("CHARGE_AMT_FLG", "0");
					
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					return 0 ;
				}
		    	
		    }
		    // 客户级别
		    else
		    {
		    	// Customer level repeats the rule scan with LMT_LVL '0'. These limits are applied
		    	// both to each user under the customer and to their combined totals.
		    	HiAmt maxLmt = new HiAmt(999999999);
		    	HiAmt dlyLmt = new HiAmt(999999999);
		    	int dlyVol = 999999;
		    	HiAmt mlyLmt = new HiAmt(999999999);
		    	int mlyVol = 999999;
		    	boolean isPylmFlg = false;
		    	
		    	/*
		    	 * select from RRCTPYLM
		    	 */
			    String qryPayLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND (CAP_TYP = ? OR CAP_TYP = '*') AND TX_TYP = ? AND REAL_NM_FLG = ? AND (BUS_CNL = ? OR BUS_CNL = '*') AND LMT_LVL = '0'" ;
			    List<?> payLst = dbUtil.execQueryBind(qryPayLmt, new String[]{acTyp,capTyp,txTyp,realNmFlg,busCnl}) ;	
			    
			    String dcPtyFlg = "C" ;
			    if(payLst!=null && payLst.size()!=0){
			    	
			    	// 借贷标志
			    	dcPtyFlg = (String)((Map<?, ?>)payLst.get(0)).get("DC_PTY_FLG");
			    	
			    	// 各项限额取所有配置中的最小值
			    	for(int i=0;i<payLst.size();i++){
				    	// 限制日交易金额
					    String dlyLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("DLY_AMT") ;
				    	if(!StringUtils.isBlank(dlyLmtStr))
						{
							 HiAmt dlyLmt1 = new HiAmt(dlyLmtStr);
							 if(dlyLmt1.compareTo(dlyLmt) < 0)
							 {
								 dlyLmt = dlyLmt1;
							 }
						}
				    	
				    	// 限制日交易笔数
					    String dlyVolStr = (String)((Map<?, ?>)payLst.get(i)).get("DLY_PAY_VOL") ;
				    	if(!StringUtils.isBlank(dlyVolStr))
						{
							 int dlyVol1 = new Integer(dlyVolStr);
							 if(dlyVol1 < dlyVol)
							 {
								 dlyVol = dlyVol1;
							 }
						}
				    	
				    	// 限制月交易金额
					    String mlyLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("MLY_AMT") ;
				    	if(!StringUtils.isBlank(mlyLmtStr))
						{
							 HiAmt mlyLmt1 = new HiAmt(mlyLmtStr);
							 if(mlyLmt1.compareTo(mlyLmt) < 0)
							 {
								 mlyLmt = mlyLmt1;
							 }
						}
				    	
				    	// 限制月交易笔数 
					    String mlyVolStr = (String)((Map<?, ?>)payLst.get(i)).get("MLY_PAY_VOL") ;
				    	if(!StringUtils.isBlank(mlyVolStr))
						{
							 int mlyVol1 = new Integer(mlyVolStr);
							 if(mlyVol1 < mlyVol)
							 {
								 mlyVol = mlyVol1;
							 }
						}
			    		
					    String maxLmtStr = (String)((Map<?, ?>)payLst.get(i)).get("MAX_TX_AMT");
							    	
					    // 单笔限额累加 TOT_AMT
					    maxLmtStr = StringUtils.isBlank(maxLmtStr) ? maxLmtStr : new HiAmt(maxLmtStr).add(new HiAmt[]{totAmt}).toString() ;
					    log.info("MAX_TX_AMT" + maxLmtStr);
						// 限制单笔交易金额
						if(!StringUtils.isBlank(maxLmtStr))
						{
							 HiAmt maxLmt1 = new HiAmt(maxLmtStr);
							 if(maxLmt1.compareTo(maxLmt) < 0)
							 {
								 maxLmt = maxLmt1;
							 }
						}
						
						isPylmFlg = true;
					}   
			    }
			    
			    // Same early exit as at user level, additionally reporting USR_NUM 0.
			    if (!isPylmFlg && !isBalFlg) {
			    	outDat.setChildValue("CHARGE_AMT", "999999999");
			    	outDat.setChildValue("CHARGE_AMT_FLG", "1");
			    	outDat.setChildValue("AC_BAL", "999999999");
			    	outDat.setChildValue("USR_NUM", "0");
			    	
			    	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					return 0 ;
			    }
			    
			    // 客户下所有用户已交易金额及笔数汇总
				HiAmt dlyTotAmt1 = new HiAmt("0");
				// The totals ending in 1 accumulate across every user the loop reaches and are
				// checked against the customer limits after it.
				int dlyTotVol1 = 0 ;
				HiAmt mlyTotAmt1 = new HiAmt("0");
				int mlyTotVol1 = 0 ;
		    	
			    // usrLst lists the customer's users from urmtpinf with their month counters. Only
			    // USR_NO is read from each row, and the counters are queried again per user below.
			    List<?> usrLst ;
//			    查询客户下的所有用户信息+用户下交易进度信息
			    String qryUsrNo = "" ;
			    // The two queries differ only in the month counters they select and order by. The (+) outer join keeps users that
			    // have no RRCTURMO row for the month, with null amounts. The loop below stops at
			    // the first failing user, so this order decides which users are reached.
			    if("D".equals(dcPtyFlg)){
				    // 查缴费客户下户线的各自月交易信息，拿出用户号和用户的月交易金额排个序正序，然后挨个判断防止累加值大于限额
				    qryUsrNo = "select distinct a.usr_no, b.mly_pay_amt,b.mly_pay_vol from urmtpinf a ,RRCTURMO b " +
				    		   "where a.ci_no = ?" +
				    		   "and a.usr_no = b.usr_no(+)" +
				    		   "and b.AC_TYP(+) = ? AND b.TX_TYP(+) = ? AND b.CAP_TYP(+) = ?" +
							   "AND b.BUS_CNL(+) = ? AND b.TOT_MONTH(+) = ?" +
							   "order by b.mly_pay_amt" ;
				    usrLst = dbUtil.execQueryBind(qryUsrNo, new String[]{ciNo,acTyp,txTyp,capTyp,busCnl,txMo}) ;
			    } else {
			    	// 查结算客户下户线的各自月交易信息，拿出用户号和用户的月交易金额排个序正序，然后挨个判断防止累加值大于限额
			    	qryUsrNo = "select distinct a.usr_no, b.mly_stl_amt,b.mly_stl_vol from urmtpinf a ,RRCTURMO b " +
			    			   "where a.ci_no = ?" +
			    			   "and a.usr_no = b.usr_no(+)" +
			    			   "and b.AC_TYP(+) = ? AND b.TX_TYP(+) = ? AND b.CAP_TYP(+) = ?" +
			    			   "AND b.BUS_CNL(+) = ? AND b.TOT_MONTH(+) = ?" +
			    			   "order by b.mly_stl_amt" ;
			    	usrLst = dbUtil.execQueryBind(qryUsrNo, new String[]{ciNo,acTyp,txTyp,capTyp,busCnl,txMo}) ;
			    }
			    // A customer with no listed users gets the same result as when no rule applies.
			    if (usrLst == null || usrLst.size() == 0) {
			    	outDat.setChildValue("CHARGE_AMT", "999999999");
			    	outDat.setChildValue("CHARGE_AMT_FLG", "1");
			    	outDat.setChildValue("AC_BAL", "999999999");
			    	outDat.setChildValue("USR_NUM", "0");
			    	
			    	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					return 0 ;
			    }
			    
			    // USR_NUM reports every listed user, even if the loop below returns before writing
			    // nodes for all of them.
			    int usrNum = usrLst.size() ;
			    outDat.setChildValue("USR_NUM", ""+usrNum);
			    
			    for (int j = 0; j < usrLst.size(); j++) {
			    
				    // 用户已交易金额及笔数
					HiAmt dlyTotAmt = new HiAmt("0");
					// Per-user totals are reset on each iteration; only the totals ending in 1
					// carry over.
					int dlyTotVol = 0 ;
					HiAmt mlyTotAmt = new HiAmt("0");
					int mlyTotVol = 0 ;
				    
				    HiAmt dlyLmtSub = new HiAmt("0"); // 可用限额
					int dlyVolSub = 0 ;
					HiAmt mlyLmtSub = new HiAmt("0") ;
					int mlyVolSub = 0 ;
					
					HiAmt baseAmt = new HiAmt(0) ; // 用来比较的基数
					
					// 客户下的用户编号
					String usrNo1 = (String) ((Map<?,?>)usrLst.get(j)).get("USR_NO") ;
					// Users get output nodes USER_0, USER_1 and so on, in list order, each holding
					// its own counters and, with a balance rule, its balance.
					HiETF user = outDat.addNode("USER_"+j);
					user.setChildValue("USR_NO", usrNo1); 
					
					if (isPylmFlg) {
					
				        /*
					     * select from RRCTURDY 按用户-账户-日期-渠道-服务所得日交易限额
					     * */
					    String qryDlyLmt = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_DAY = ? AND BUS_CNL = ?" ;
					    // These are the same day and month queries as at user level, keyed by this
					    // user. Each amount and count is added both to the user's total and to the
					    // customer-wide total.
					    List<?> dlyLst = dbUtil.execQueryBind(qryDlyLmt, new String[]{usrNo1,acTyp,capTyp,txTyp,txDt,busCnl}) ;	    
					    
					    // 得到此用户已经转账金额
					    if(dlyLst!=null && dlyLst.size()!=0){
					    	for(int i=0;i<dlyLst.size();i++){
					    		HiRRCUrDy dlyAmtTot = new HiRRCUrDy() ;
					    		HiATCUtils.MapToObj((Map<?,?>)dlyLst.get(i), dlyAmtTot) ; 
					    		if("D".equals(dcPtyFlg)){
					    			// 已缴费客户下用户日交易金额
								    if(!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_AMT()))
									{
										dlyTotAmt = dlyTotAmt.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_PAY_AMT())});
										dlyTotAmt1 = dlyTotAmt1.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_PAY_AMT())});
									}
								    
								    // 已缴费客户下用户日交易笔数 
								    if(!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_VOL()))
									{
										dlyTotVol += new Integer(dlyAmtTot.getDLY_PAY_VOL()).intValue();
										dlyTotVol1 += new Integer(dlyAmtTot.getDLY_PAY_VOL()).intValue();
									}
							    }
							    else
							    {
							    	// 已结算客户下用户日交易金额
								    if(!StringUtils.isBlank(dlyAmtTot.getDLY_STL_AMT()))
									{
										dlyTotAmt = dlyTotAmt.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_STL_AMT())});
										dlyTotAmt1 = dlyTotAmt1.add(new HiAmt[]{new HiAmt(dlyAmtTot.getDLY_STL_AMT())});
									}
								    
								    // 已结算客户下用户日交易笔数 
								    if(!StringUtils.isBlank(dlyAmtTot.getDLY_STL_VOL()))
									{
										dlyTotVol += new Integer(dlyAmtTot.getDLY_STL_VOL()).intValue();
										dlyTotVol1 += new Integer(dlyAmtTot.getDLY_STL_VOL()).intValue();
									}
							    }
					    	}	    	
					    }
				    
//				    	用户节点输出该用户的日交易金额、交易笔数
					    user.setChildValue("DLY_LMT_AMT",dlyTotAmt.toString());
					    user.setChildValue("DLY_LMT_VOL",""+dlyTotVol);
				    
					    /*
					     *  select from RRCTURMO 按用户-账户-月份-渠道-服务所得月交易限额
					     */
					    String qryMlyLmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ? AND BUS_CNL = ?" ; 
					    List<?> mlyLst = dbUtil.execQueryBind(qryMlyLmt, new String[]{usrNo1,acTyp,capTyp,txTyp,txMo,busCnl}) ;   
					    
					    // 得到此用户已经转账金额
					    if(mlyLst!=null && mlyLst.size()!=0){
					    	for(int i=0;i<mlyLst.size();i++){
					    		HiRRCUrMo mlyAmtTot = new HiRRCUrMo() ;
					    		HiATCUtils.MapToObj((Map<?,?>)mlyLst.get(i), mlyAmtTot) ;
					    		if("D".equals(dcPtyFlg)){
					    			// 已缴费客户下用户月交易金额
								    if(!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_AMT()))
									{
										mlyTotAmt = mlyTotAmt.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_PAY_AMT())});
										mlyTotAmt1 = mlyTotAmt1.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_PAY_AMT())});
									}
								    
								    // 已缴费客户下用户月交易笔数 
								    if(!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_VOL()))
									{
										mlyTotVol += new Integer(mlyAmtTot.getMLY_PAY_VOL()).intValue();
										mlyTotVol1 += new Integer(mlyAmtTot.getMLY_PAY_VOL()).intValue();
									}
							    }
							    else
							    {
							    	// 已结算客户下用户月交易金额
								    if(!StringUtils.isBlank(mlyAmtTot.getMLY_STL_AMT()))
									{
										mlyTotAmt = mlyTotAmt.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_STL_AMT())});
										mlyTotAmt1 = mlyTotAmt1.add(new HiAmt[]{new HiAmt(mlyAmtTot.getMLY_STL_AMT())});
									}
								    
								    // 已结算客户下用户月交易笔数 
								    if(!StringUtils.isBlank(mlyAmtTot.getMLY_STL_VOL()))
									{
										mlyTotVol += new Integer(mlyAmtTot.getMLY_STL_VOL()).intValue();
										mlyTotVol1 += new Integer(mlyAmtTot.getMLY_STL_VOL()).intValue();
									}
							    }	    		
					    	}   	
					    }
					    
//					    同样转账用户信息还有月交易金额、月交易笔数
					    user.setChildValue("MLY_LMT_AMT",mlyTotAmt.toString());
					    user.setChildValue("MLY_LMT_VOL",""+mlyTotVol);
					}else
					{
						// Without payment rules the user node shows zero counters, and nothing is
						// added to the customer totals.
						user.setChildValue("DLY_LMT_AMT","0");
					    user.setChildValue("DLY_LMT_VOL","0");
					    user.setChildValue("MLY_LMT_AMT","0");
					    user.setChildValue("MLY_LMT_VOL","0");
					}   
				    
				    // 可用限额（加上 TOT_AMT）
				    dlyLmtSub = dlyLmt.sub(new HiAmt[]{dlyTotAmt}).add(new HiAmt[]{totAmt});
				    // Each user is checked alone against the full customer limits plus TOT_AMT.
				    dlyVolSub = dlyVol - dlyTotVol ;
				    mlyLmtSub = mlyLmt.sub(new HiAmt[]{mlyTotAmt}).add(new HiAmt[]{totAmt});
				    mlyVolSub = mlyVol - mlyTotVol ;
					
					/*
					 * 查询可用额度
					 */
//				    同样转账用户信息还有可用额度
					HiAmt acBal1 = new HiAmt(0);
				    // balLmtSub1 stays zero without a balance rule, which passes the zero check;
				    // with a rule it is the cap minus this user's own balance.
				    HiAmt balLmtSub1 = new HiAmt(0);
				    if(isBalFlg){
				    	HashMap acBalInfo = HiQryAccountBalInfo.QryAccountBalInfo(dbUtil,log,usrNo1);
						if(acBalInfo != null)
						{
							String acBalStr = (String)acBalInfo.get(capTyp);
							if(!StringUtils.isBlank(acBalStr))
							{
								acBal1 = new HiAmt(acBalStr);
							}
						}
						
				        // 余额上限减去该用户当前余额
						balLmtSub1 = balLmt.sub(new HiAmt[]{acBal1});
						user.setChildValue("AC_BAL",acBal1.toString()); 
				    }
					  
					// A user within every limit lets the loop continue. The first user over any
					// limit ends the call with TOT_AMT as CHARGE_AMT, so later users get no node
					// and their counters are never added.
					if(dlyLmtSub.compareTo(baseAmt) >= 0 && 
							dlyVolSub >= 0 && 
							mlyLmtSub.compareTo(baseAmt) >= 0 && 
							mlyVolSub >= 0 &&
							balLmtSub1.compareTo(baseAmt) >= 0)
					{
						continue;
					}
					else
					{
						log.info("TOT_AMT: "+totAmt);
						outDat.setChildValue("CHARGE_AMT", totAmt.toString());
						
						outDat.setChildValue("CHARGE_AMT_FLG", "0");
						
						HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
						return 0 ;
					}
			    }
			    
			    HiAmt dlyLmtSub1 = new HiAmt("0"); // 可用限额
				int dlyVolSub1 = 0 ;
				HiAmt mlyLmtSub1 = new HiAmt("0") ;
				int mlyVolSub1 = 0 ;
				
				HiAmt baseAmt = new HiAmt(0) ; // 用来比较的基数		    
			    
			    // 所有用户限额使用总和不能超出集团的限额
				dlyLmtSub1 = dlyLmt.sub(new HiAmt[]{dlyTotAmt1}).add(new HiAmt[]{totAmt});
				// Once every user has passed, the combined totals are checked: a customer daily
				// limit of 50000, combined use of 48000 and TOT_AMT 0 leave 2000.
				dlyVolSub1 = dlyVol - dlyTotVol1 ;
				mlyLmtSub1 = mlyLmt.sub(new HiAmt[]{mlyTotAmt1}).add(new HiAmt[]{totAmt});
				mlyVolSub1 = mlyVol - mlyTotVol1 ;
				// This combined check uses balLmtSub, the requesting user's cap headroom computed
				// before the branch, not any per-user balance.
				if (dlyLmtSub1.compareTo(baseAmt) >= 0 &&
						dlyVolSub1 >= 0 &&
						mlyLmtSub1.compareTo(baseAmt) >= 0 &&
						mlyVolSub1 >= 0 &&
						balLmtSub.compareTo(baseAmt) >= 0) 
				{
					if ("D".equals(dcPtyFlg)) {
						// 所有区间中的最小值
						HiAmt chargeAmt = maxLmt.min(new HiAmt[]{dlyLmtSub1,mlyLmtSub1,acBal,maxLmt});
						// The minimum mirrors the user level but uses the combined remainders. "D"
						// uses the requesting user's acBal, and other flags use that user's
						// balance-cap headroom.
						outDat.setChildValue("CHARGE_AMT",chargeAmt.toString());
						outDat.setChildValue("CHARGE_AMT_FLG","0");
						 
					    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					    return 0 ;
					} else {
						// 所有区间中的最小值
						HiAmt chargeAmt = maxLmt.min(new HiAmt[]{dlyLmtSub1,mlyLmtSub1,balLmtSub,maxLmt});
						outDat.setChildValue("CHARGE_AMT",chargeAmt.toString());
						outDat.setChildValue("CHARGE_AMT_FLG","0");
						 
					    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					    return 0 ;
					}
				}
				else 
				{
					// Going beyond any combined limit reports TOT_AMT with CHARGE_AMT_FLG 0.
					outDat.setChildValue("CHARGE_AMT", totAmt.toString());
					
					outDat.setChildValue("CHARGE_AMT_FLG", "0");
					
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
					return 0 ;
				}
			    
		    }
	    }
	    else
	    {
	    	// Reached when the transaction code maps to zero or several limit levels. It writes
	    	// CHARGE_AMT and AC_BAL as 999999999, with CHARGE_AMT_FLG 1 and USR_NUM 0.
	    	outDat.setChildValue("CHARGE_AMT", "999999999");
	    	outDat.setChildValue("CHARGE_AMT_FLG", "1");
	    	outDat.setChildValue("AC_BAL", "999999999");
	    	outDat.setChildValue("USR_NUM", "0");
	    	
	    	HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
			return 0 ;
	    }
    }
}
