/*
 * Works out how much a user, or all users under one customer number, may still move in a
 * transaction, and writes that into the output data. The static execute step first checks INP_DAT
 * and looks up which limit level the transaction code is bound to. It then reads the balance cap
 * for the account, capital and real-name type, and the caller's current balance. At user level it
 * folds the matching level-1 payment rules into the tightest daily, monthly and per-transaction
 * limits, then subtracts that user's day and month totals. At group level it does the same with
 * level-0 rules and totals summed over every user joined under CI_NO.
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
 * Stateless holder of one static rule step; nothing is kept between calls, and all state lives in
 * the message context and the database.
 */
public class TestMODQryChargable {
	
	/**
	 * Past validation, every path writes CHARGE_AMT and CHARGE_AMT_FLG into
	 * HiATCUtils.getOutputData(ctx). Flag 1 with 999999999 is the no-limit answer; flag 0 means
	 * CHARGE_AMT was computed, and it is 0 once any limit is already used up. Every return is 0,
	 * so callers must read the message code and output fields rather than the return value.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();// 取到当前的消息
		HiETF root = mess.getETFBody();// 取到当前消息的报文
		Logger log = HiLog.getLogger(mess); // 取得日志工具
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		HiETF inpDat = root.getChildNode("INP_DAT");
		// A missing INP_DAT is reported through addMsg, while the field checks below write their
		// code into INP_DAT's MSG_CD instead; both stop with no output fields set.
		if (inpDat == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[] {});
			return 0;
		}
		HiETF outDat=HiATCUtils.getOutputData(ctx);
		String usrNo=inpDat.getChildValue("USR_NO");
		String ciNo=inpDat.getChildValue("CI_NO");
		//检查报文中USR_NO、CI_NO、AC_TYP、CAP_TYP、TX_CD、TX_TYP、REAL_NM_FLG、TX_DT、BUS_CNL是否为空
		if(usrNo==null){
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
			return 0;
		}
		if(ciNo==null){
			log.info(HiRRCMessageCode.STL_CINO_ISNULL, "stl ci no is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_CINO_ISNULL);
			return 0;
		}
		//账户类型
		String acTyp=inpDat.getChildValue("AC_TYP");
		if(StringUtils.isBlank(acTyp)){
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return 0;
		}
		//资金类型				
		String capTyp=inpDat.getChildValue("CAP_TYP");
		if(capTyp==null){
			log.info(HiRRCMessageCode.CAP_TYP_ISNULL, "stl cap typ is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.CAP_TYP_ISNULL);
			return 0;
		}
		//交易代码
		String txCd=inpDat.getChildValue("TX_CD");
		if(txCd==null){
			log.info(HiRRCMessageCode.TX_CD_ISNULL, "stl tx cd is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_CD_ISNULL);
			return 0;
		}
		//交易类型
		String txTyp = inpDat.getChildValue("TX_TYP");
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return 0;
		}
		//是否实名标志
		String realNmFlg=inpDat.getChildValue("REAL_NM_FLG");
		if(StringUtils.isBlank(realNmFlg)){
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL, "stlRealNmFlg is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return 0;
		}
		//交易日期
		String txDt=inpDat.getChildValue("TX_DT");
		if(StringUtils.isBlank(txDt)){
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return 0;
		}
		// TX_DT must have at least six characters, or substring throws; the first six, yyyyMM out
		// of yyyyMMdd, key the monthly totals table.
		String txMo=txDt.substring(0, 6);
		//业务渠道
		String busCnl=inpDat.getChildValue("BUS_CNL");
		if(StringUtils.isBlank(busCnl)){
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			inpDat.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
			return 0;
		}
		//金额上限标志
		String lmtLvl=inpDat.getChildValue("LMT_LVL");
		if(StringUtils.isBlank(lmtLvl))
			lmtLvl=HiRRCConstants.IS_USER;	
		//---------------------------
		//根据TX_CD，判断约束级别
		String qryLmtLvl="SELECT DISTINCT LMT_LVL FROM RRCTRURC WHERE RRC_TYP IN" +
				"(SELECT RRC_TYP FROM RRCTTPRL WHERE TX_CD = ?)";
		// The limit level is found through the restriction types linked to TX_CD, and it must come
		// back as exactly one distinct value.
		List<?> lmtLst=dbUtil.execQueryBind(qryLmtLvl, new String[]{txCd});
		String lmtLvlStr = "";
		// Zero rows, or rules disagreeing on the level (two or more distinct values), fall through
		// to the unlimited answer with USR_NUM 0.
		if (null != lmtLst && lmtLst.size() == 1) {
			lmtLvlStr=(String)((Map<?,?>)lmtLst.get(0)).get("LMT_LVL");
		}else{
			//门限参数查询缺失
			//添加返回值再报文里
			outDat.setChildValue("CHARGE_AMT", "999999999");
			outDat.setChildValue("CHARGE_AMT_FLG", "1");
			outDat.setChildValue("AC_BAL", "999999999");
			outDat.setChildValue("USR_NUM", "0");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
			return 0;
		}
		// 999999999 stands for no cap and stays in force when no balance rule matches or
		// MAX_BAL_LMT is blank.
		HiAmt balLmt=new HiAmt(999999999); //账户余额门限
		boolean isBalFlg=false;
		String qryBalLmt="SELECT * FROM RRCTBLLM WHERE " +
				"AC_TYP = ? AND " +
				"CAP_TYP = ? AND " +
				"REAL_NM_FLG = ?";
		List<?> balLmtLst=dbUtil.execQueryBind(qryBalLmt, new String[]{acTyp,capTyp,realNmFlg});
		// Balance limits apply only when exactly one rule matches; a duplicate rule disables them
		// just as a missing one does.
		if(null!=balLmtLst&&balLmtLst.size()==1){
			String balLmtStr=(String)((Map<?,?>)balLmtLst.get(0)).get("MAX_BAL_LMT");
			if(!StringUtils.isBlank(balLmtStr)){
				balLmt=new HiAmt(balLmtStr);
			}
			isBalFlg=true;//是否参加账户余额的标志	
		}
		//计算账户余额
		HiAmt acBal=new HiAmt(0);
		HiAmt balLmtSub=new HiAmt(0);
		if(isBalFlg){
			//查询用户账户余额
			HashMap<String,String> acBalInfo=HiQryAccountBalInfo.QryAccountBalInfo(dbUtil, log, usrNo);
			if(null!=acBalInfo){
				String acBalStr=acBalInfo.get(capTyp);
				if(!StringUtils.isBlank(acBalStr))
					acBal=new HiAmt(acBalStr);
			}
			
		}
		// Without a balance rule this is 999999999 minus 0, which never blocks the checks below.
		// With a cap of 50000 and a balance of 42000 it leaves 8000.
		balLmtSub=balLmt.sub(acBal);
		//---------------------------
		//当查询金额上限标志为‘1’时，交易用户的剩余可用额度
		if(HiRRCConstants.IS_USER.equals(lmtLvlStr)){
			//USR_NO 登录名
			outDat.setChildValue("USR_NO", usrNo);
			HiAmt maxLmt=new HiAmt(999999999); //单笔最大交易金额
			HiAmt dlyLmt=new HiAmt(999999999); //单日累计交易金额
			int dlyVol=999999;//单日累计交易笔数
			HiAmt mlyLmt=new HiAmt(999999999); //单月累计交易金额
			int mlyVol=999999; //单月累计交易笔数
			boolean isPylmFlg=false;
			// Rules stored with '*' for CAP_TYP or BUS_CNL match every value, so both wildcard and
			// exact rows are folded together.
			String qryPayLmt="SELECT * FROM RRCTPYLM WHERE " +
					"AC_TYP = ? AND " +
					"(CAP_TYP = ? OR CAP_TYP = '*') AND " +
					"TX_TYP = ? AND " +
					"REAL_NM_FLG = ? AND " +
					"(BUS_CNL = ? OR BUS_CNL = '*') AND LMT_LVL = '1'";
			List<?> payLst=dbUtil.execQueryBind(qryPayLmt, new String[]{acTyp,capTyp,txTyp,realNmFlg,busCnl});
			String dcPtyFlg="C"; //借贷对手方标志
			// The debit/credit flag is taken from the first row only, while every limit takes the
			// smallest value over all rows. For example, DLY_AMT rows of 5000 and 3000 give a
			// daily limit of 3000. A blank column keeps the 999999999 or 999999 default.
			if(payLst!=null &&payLst.size()!=0){
				dcPtyFlg=(String)((Map<?,?>)payLst.get(0)).get("DC_PTY_FLG");//根据查出来的DC_PTY_FLG决定借贷对手方
				for(int i=0;i<payLst.size();i++){
					String dlyLmtStr=(String)((Map<?,?>)payLst.get(i)).get("DLY_AMT"); 
					if (!StringUtils.isBlank(dlyLmtStr)) {
						HiAmt dlyLmt1=new HiAmt(dlyLmtStr);
						if(dlyLmt1.compareTo(dlyLmt)<0)//dlyLmt1小于dlyLmt
							dlyLmt=dlyLmt1;
					}				
					String dlyVolStr=(String)((Map<?,?>)payLst.get(i)).get("DLY_PAY_VOL");
					if (!StringUtils.isBlank(dlyVolStr)) {
						// Volume columns must hold plain integers; anything else makes new Integer
						// throw NumberFormatException out of execute.
						int dlyVol1=new Integer(dlyVolStr);
						if(dlyVol1<dlyVol)
							dlyVol=dlyVol1;
					}
					String mlyLmtStr=(String)((Map<?,?>)payLst.get(i)).get("MLY_AMT");
					if (!StringUtils.isBlank(mlyLmtStr)) {
						HiAmt mlyLmt1=new HiAmt(mlyLmtStr);
						if(mlyLmt1.compareTo(mlyLmt)<0)
							mlyLmt=mlyLmt1;
					}				
					String mlyVolStr=(String)((Map<?,?>)payLst.get(i)).get("MLY_PAY_VOL");
					if (!StringUtils.isBlank(mlyVolStr)) {
						int mlyVol1=new Integer(mlyVolStr);
						if(mlyVol1<mlyVol)
							mlyVol=mlyVol1;						
					}
					String maxLmtStr=(String)((Map<?,?>)payLst.get(i)).get("MAX_TX_AMT");
					if (!StringUtils.isBlank(maxLmtStr)) {
						HiAmt maxLmt1=new HiAmt(maxLmtStr);
						if(maxLmt1.compareTo(maxLmt)<0)
							maxLmt=maxLmt1;
					}
					isPylmFlg=true;//是否参加交易支付类约束的标志					
				}
				
			}
			// With neither payment nor balance rules nothing restricts the user, so the unlimited
			// answer is returned before any totals are read.
			if (!isPylmFlg && !isBalFlg) {// 都不参加约束时
				outDat.setChildValue("CHARGE_AMT", "999999999");
				outDat.setChildValue("CHARGE_AMT_FLG", "1");
				outDat.setChildValue("AC_BAL", "999999999");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
				return 0;
			}
			HiAmt dlyTotAmt = new HiAmt("0"); // 单日累计交易额度
			int dlyTotVol = 0; // 单日累计交易笔数
			HiAmt mlyTotAmt = new HiAmt("0"); // 单月累计交易额度
			int mlyTotVol=0; //单月累计交易笔数
			HiAmt dlyLmtSub = new HiAmt("0"); // 单日累计交易余额
			int dlyVolSub=0; //单日累计交易笔数余额
			HiAmt mlyLmtSub=new HiAmt("0"); //单月累计交易余额
			int mlyVolSub=0; //单月累计交易笔数余额
			HiAmt baseAmt=new HiAmt(0);
			//计算单日累计交易余额、单日累计交易笔数余额、单月累计交易余额、单月累计交易笔数余额
			if(isPylmFlg){
				String qryDlyLmt="SELECT * FROM RRCTURDY WHERE " +
						"USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_DAY = ?" +
						"AND BUS_CNL = ?";
				List<?> dlyLst=dbUtil.execQueryBind(qryDlyLmt, new String[] { usrNo, acTyp, capTyp,
						txTyp,txDt,busCnl });
				// Several rows for the same user, day and keys are summed. A flag of D adds the
				// pay columns, and any other value, including a null flag, adds the settlement
				// columns.
				if (null != dlyLst && dlyLst.size() != 0) {
					for (int i = 0; i < dlyLst.size(); i++) {
						HiRRCUrDy dlyAmtTot = new HiRRCUrDy();
						HiATCUtils.MapToObj((Map<?,?>) dlyLst.get(i), dlyAmtTot);
						if ("D".equals(dcPtyFlg)) {
							if (!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_AMT())) {
								dlyTotAmt = dlyTotAmt.add(new HiAmt(dlyAmtTot
										.getDLY_PAY_AMT()));
							}
							if (!StringUtils.isBlank(dlyAmtTot.getDLY_PAY_VOL())) {
								dlyTotVol += new Integer(dlyAmtTot
										.getDLY_PAY_VOL()).intValue();
							}
						} else {
							if (!StringUtils.isBlank(dlyAmtTot.getDLY_STL_AMT())) {
								dlyTotAmt = dlyTotAmt.add(new HiAmt(dlyAmtTot
										.getDLY_STL_AMT()));
							}
							if (!StringUtils.isBlank(dlyAmtTot.getDLY_STL_VOL())) {
								dlyTotVol += new Integer(dlyAmtTot
										.getDLY_STL_VOL()).intValue();
							}
						}
					}

				}
				// Daily totals are written before the monthly query so both appear in the output
				// even when a limit is later found exceeded.
				outDat.setChildValue("DLY_TOT_AMT", dlyTotAmt.toString());
				outDat.setChildValue("DLY_TOT_VOL", dlyTotVol+"");
				// 单月累计交易
				String qryMlyLmt = "SELECT * FROM RRCTURMO WHERE "
						+ "USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ?"
						+ "AND BUS_CNL = ?";
				List<?> mlyLst = dbUtil.execQueryBind(qryMlyLmt, new String[] {
						usrNo, acTyp, capTyp, txTyp, txMo, busCnl });
				if (null != mlyLst && mlyLst.size() != 0) {
					for (int i = 0; i < mlyLst.size(); i++) {
						HiRRCUrMo mlyAmtTot = new HiRRCUrMo();
						HiATCUtils.MapToObj((Map<?,?>) mlyLst.get(i), mlyAmtTot);
						if ("D".equals(dcPtyFlg)) {
							if (!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_AMT())) {
								mlyTotAmt = mlyTotAmt.add(new HiAmt(mlyAmtTot
										.getMLY_PAY_AMT()));
							}
							if (!StringUtils.isBlank(mlyAmtTot.getMLY_PAY_VOL())) {
								mlyTotVol += new Integer(mlyAmtTot
										.getMLY_PAY_VOL()).intValue();
							}
						} else {
							if (!StringUtils.isBlank(mlyAmtTot.getMLY_STL_AMT())) {
								mlyTotAmt = mlyTotAmt.add(new HiAmt(mlyAmtTot
										.getMLY_STL_AMT()));
							}
							if (!StringUtils.isBlank(mlyAmtTot.getMLY_STL_VOL())) {
								mlyTotVol += new Integer(mlyAmtTot
										.getMLY_STL_VOL()).intValue();
							}
						}
					}
				}
				outDat.setChildValue("MLY_TOT_AMT", mlyTotAmt.toString());
				outDat.setChildValue("MLY_TOT_VOL", mlyTotVol+"");
			}else{//只参加余额约束
				// Only the balance rule applies here, so totals are reported as 0 and the
				// 999999999/999999 limits stay untouched.
				outDat.setChildValue("DLY_TOT_AMT", "0");
				outDat.setChildValue("DLY_TOT_VOL", "0");
				outDat.setChildValue("MLY_TOT_AMT", "0");
				outDat.setChildValue("MLY_TOT_VOL", "0");
			}
			//------------------------------------
			dlyLmtSub=dlyLmt.sub(dlyTotAmt); //单日累计交易余额
			dlyVolSub=dlyVol-dlyTotVol; //单日累计交易笔数余额
			mlyLmtSub = mlyLmt.sub(mlyTotAmt); // 单月累计交易余额
			mlyVolSub = mlyVol-mlyTotVol; //单月累计交易笔数余额
			//------------------------------------
			outDat.setChildValue("AC_BAL", acBal.toString());
			// A negative remainder on any of the five measures means a limit is already passed, so
			// the else branch reports 0 instead of a computed amount.
			if(dlyLmtSub.compareTo(baseAmt)>=0
					&& dlyVolSub>=0
					&&mlyLmtSub.compareTo(baseAmt)>=0
					&&mlyVolSub>=0
					&&balLmtSub.compareTo(baseAmt)>=0){
				if("D".equals(dcPtyFlg)){
					// The D side draws on the held balance itself, acBal, while the other side is
					// bounded by the room left under the balance cap. Each candidate is passed to
					// HiAmt.min together with the per-transaction limit.
					HiAmt chargeAmt=maxLmt.min(dlyLmtSub,mlyLmtSub,acBal,maxLmt);
					outDat.setChildValue("CHARGE_AMT", chargeAmt.toString());
					outDat.setChildValue("CHARGE_AMT_FLG", "0");
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
					return 0;
				}
				else{
					HiAmt chargeAmt=maxLmt.min(dlyLmtSub,mlyLmtSub,balLmtSub,maxLmt);
					outDat.setChildValue("CHARGE_AMT", chargeAmt.toString());
					outDat.setChildValue("CHARGE_AMT_FLG", "0");
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
					return 0;
				}						
			}else{
				outDat.setChildValue("CHARGE_AMT", "0");
				outDat.setChildValue("CHARGE_AMT_FLG", "0");				
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
				return 0;
			}
			
		}else{//否则查询用户组可用额度
			//统计出满足条件的记录个数，USR_NUM
			//单笔最大交易金额MAX_TX_AMT, 单日累计交易金额DLY_AMT，单日累计交易笔数DLY_PAY_VOL，
			//单月累计交易金额MLY_AMT，单月累计交易笔数MLY_PAY_VOL，账户余额,计算方法同上
			//需要根据返回的个数，查询和循环汇总
			HiAmt maxLmt=new HiAmt(999999999); //单笔最大交易金额
			HiAmt dlyLmt=new HiAmt(999999999); //单日累计交易金额
			int dlyVol=999999;//单日累计交易笔数
			HiAmt mlyLmt=new HiAmt(999999999); //单月累计交易金额
			int mlyVol=999999; //单月累计交易笔数
			boolean isPylmFlg=false;
			// Same folding as the user level, but over rules whose LMT_LVL is '0'.
			String qryPayLmt="SELECT * FROM RRCTPYLM WHERE " +
					"AC_TYP = ? AND " +
					"(CAP_TYP = ? OR CAP_TYP = '*') AND " +
					"TX_TYP = ? AND " +
					"REAL_NM_FLG = ? AND " +
					"(BUS_CNL = ? OR BUS_CNL = '*') AND LMT_LVL = '0'";
			List<?> payLst=dbUtil.execQueryBind(qryPayLmt, new String[]{acTyp,capTyp,txTyp,realNmFlg,busCnl});
			String dcPtyFlg="C"; //借贷对手方标志
			if(payLst!=null && payLst.size()!=0){
				dcPtyFlg=(String)((Map<?,?>)payLst.get(0)).get("DC_PTY_FLG");
				for(int i=0;i<payLst.size();i++){
					String dlyLmtStr=(String)((Map<?,?>)payLst.get(i)).get("DLY_AMT"); 
					if (!StringUtils.isBlank(dlyLmtStr)) {
						HiAmt dlyLmt1=new HiAmt(dlyLmtStr);
						if(dlyLmt1.compareTo(dlyLmt)<0)
							dlyLmt=dlyLmt1;
					}				
					String dlyVolStr=(String)((Map<?,?>)payLst.get(i)).get("DLY_PAY_VOL");
					if (!StringUtils.isBlank(dlyVolStr)) {
						int dlyVol1=new Integer(dlyVolStr);
						if(dlyVol1<dlyVol)
							dlyVol=dlyVol1;
					}
					String mlyLmtStr=(String)((Map<?,?>)payLst.get(i)).get("MLY_AMT");
					if (!StringUtils.isBlank(mlyLmtStr)) {
						HiAmt mlyLmt1=new HiAmt(mlyLmtStr);
						if(mlyLmt1.compareTo(mlyLmt)<0)
							mlyLmt=mlyLmt1;
					}				
					String mlyVolStr=(String)((Map<?,?>)payLst.get(i)).get("MLY_PAY_VOL");
					if (!StringUtils.isBlank(mlyVolStr)) {
						int mlyVol1=new Integer(mlyVolStr);
						if(mlyVol1<mlyVol)
							mlyVol=mlyVol1;						
					}
					String maxLmtStr=(String)((Map<?,?>)payLst.get(i)).get("MAX_TX_AMT");
					if (!StringUtils.isBlank(maxLmtStr)) {
						HiAmt maxLmt1=new HiAmt(maxLmtStr);
						if(maxLmt1.compareTo(maxLmt)<0)
							maxLmt=maxLmt1;
					}
					isPylmFlg=true;//是否参加交易支付类约束的标志
					
				}
			}
			
			// Unlike the user-level check, this unlimited answer also sets USR_NUM to 0.
			if (!isPylmFlg && !isBalFlg) {// 都不参加约束时
				outDat.setChildValue("CHARGE_AMT", "999999999");
				outDat.setChildValue("CHARGE_AMT_FLG", "1");
				outDat.setChildValue("AC_BAL", "999999999");
				outDat.setChildValue("USR_NUM", "0");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
				return 0;
			}			
			HiAmt dlyTotAmt = new HiAmt("0"); // 单日累计交易额度
			int dlyTotVol = 0; // 单日累计交易笔数
			HiAmt mlyTotAmt = new HiAmt("0"); // 单月累计交易额度
			int mlyTotVol=0; //单月累计交易笔数
			// 按客户号取出各用户的单日、单月累计记录
			String qryTotInf="select a.ci_no,a.usr_no,a.dly_pay_amt,a.dly_pay_vol," +
					         "a.dly_stl_amt,a.dly_stl_vol,b.mly_pay_amt,b.mly_pay_vol,b.mly_stl_amt," +
					         "b.mly_stl_vol from rrcturdy a,rrcturmo b where a.ci_no =? and " +
					         "a.ci_no = b.ci_no and a.usr_no = b.usr_no and a.ac_typ =? " +
					         "and a.ac_typ = b.ac_typ and a.cap_typ =? and a.cap_typ = b.cap_typ " +
					         "and a.tx_typ =? and a.tx_typ = b.tx_typ and a.bus_cnl =? and " +
					         "a.bus_cnl = b.bus_cnl and a.tot_day =? and b.tot_month =? ";
				// Binding order must follow the placeholders: ci_no, ac_typ, cap_typ, tx_typ,
				// bus_cnl, tot_day, tot_month.
				List<?> totLst = dbUtil.execQueryBind(qryTotInf, new String[] { ciNo, acTyp,
						capTyp, txTyp, busCnl, txDt, txMo });
			
			//统计用户组账户余额，累计单日，单月交易量等信息
			if(null!=totLst &&totLst.size()!=0){
				// USR_NUM counts joined rows, so it equals the user count only while each user has
				// one daily and one monthly row.
				int usrNum=totLst.size();
				outDat.setChildValue("USR_NUM", usrNum+"");
				for(int j=0;j<totLst.size();j++){
					Map<?,?> totMap=(Map<?,?>) totLst.get(j);
					String usrNo1 = (String) totMap.get("USR_NO");
					// Each joined row gets its own node USER_0, USER_1 and so on, indexed by row
					// position.
					HiETF user= outDat.addNode("USER_"+j);
					user.setChildValue("USR_NO", usrNo1);
					HiAmt dlyTotAmt1 = new HiAmt("0"); 
					int dlyTotVol1 = 0;
					HiAmt mlyTotAmt1 = new HiAmt("0"); 
					int mlyTotVol1 = 0;
					// Each amount is added twice, once to the row's own totals for its node and
					// once to the group totals that are checked against the limits.
					if(isPylmFlg){
						String dlypayamt=(String) totMap.get("DLY_PAY_AMT");
						String dlypayvol=(String) totMap.get("DLY_PAY_VOL");
						String mlypayamt=(String) totMap.get("MLY_PAY_AMT");
						String mlypayvol=(String) totMap.get("MLY_PAY_VOL");
						String dlystlamt=(String) totMap.get("DLY_STL_AMT");
						String dlystlvol=(String) totMap.get("DLY_STL_VOL");
						String mlystlamt=(String) totMap.get("MLY_STL_AMT");
						String mlystlvol=(String) totMap.get("MLY_STL_VOL");
						if ("D".equals(dcPtyFlg)) {
						if (!StringUtils.isBlank(dlypayamt)) {
							dlyTotAmt1 = dlyTotAmt1.add(new HiAmt(dlypayamt));
							dlyTotAmt = dlyTotAmt.add(new HiAmt(dlypayamt));
						}
						if (!StringUtils.isBlank(dlypayvol)) {
							dlyTotVol1 += new Integer(dlypayvol).intValue();
							dlyTotVol += new Integer(dlypayvol).intValue();
						}
						if (!StringUtils.isBlank(mlypayamt)) {
							mlyTotAmt1 = mlyTotAmt1.add(new HiAmt(mlypayamt));
							mlyTotAmt = mlyTotAmt.add(new HiAmt(mlypayamt));
						}
						if (!StringUtils.isBlank(mlypayvol)) {
							mlyTotVol1 += new Integer(mlypayvol).intValue();
							mlyTotVol += new Integer(mlypayvol).intValue();
						}												
						}else{
							if (!StringUtils.isBlank(dlystlamt)) {
								dlyTotAmt1 = dlyTotAmt1.add(new HiAmt(dlystlamt));
								dlyTotAmt = dlyTotAmt.add(new HiAmt(dlystlamt));
							}
							if (!StringUtils.isBlank(dlystlvol)) {
								dlyTotVol1 += new Integer(dlystlvol).intValue();
								dlyTotVol += new Integer(dlystlvol).intValue();
							}
							if (!StringUtils.isBlank(mlystlamt)) {
								mlyTotAmt1 = mlyTotAmt1.add(new HiAmt(mlystlamt));
								mlyTotAmt = mlyTotAmt.add(new HiAmt(mlystlamt));
							}
							if (!StringUtils.isBlank(mlystlvol)) {
								mlyTotVol1 += new Integer(mlystlvol).intValue();
								mlyTotVol += new Integer(mlystlvol).intValue();
							}
						}
						user.setChildValue("DLY_LMT_AMT", dlyTotAmt1.toString());
						user.setChildValue("DLY_LMT_VOL", dlyTotVol1+"");
						user.setChildValue("MLY_LMT_AMT", mlyTotAmt1.toString());
						user.setChildValue("MLY_LMT_VOL", mlyTotVol1+"");
					}else{
						user.setChildValue("DLY_LMT_AMT", "0");
						user.setChildValue("DLY_LMT_VOL", "0");
						user.setChildValue("MLY_LMT_AMT", "0");
						user.setChildValue("MLY_LMT_VOL", "0");
					}
					// Each user's balance is looked up by that user's own number, only when a
					// balance rule applies, and shown only on that user's node.
					HiAmt acBal1=new HiAmt(0);	
					if(isBalFlg){
					//取各个用户的账户余额
						HashMap<String,String> acBalInfo=HiQryAccountBalInfo.QryAccountBalInfo(dbUtil, log, usrNo1);
						if(null!=acBalInfo){
							String acBalStr=acBalInfo.get(capTyp);
							if(!StringUtils.isBlank(acBalStr))
								acBal1=new HiAmt(acBalStr);
						}
						user.setChildValue("AC_BAL", acBal1.toString());
					}
				}
				HiAmt dlyLmtSub = new HiAmt("0"); // 单日累计交易余额
				int dlyVolSub=0; //单日累计交易笔数余额
				HiAmt mlyLmtSub=new HiAmt("0"); //单月累计交易余额
				int mlyVolSub=0; //单月累计交易笔数余额
				HiAmt baseAmt=new HiAmt(0);
				// Group remainders use the summed totals. For example, a group daily limit of
				// 10000 with users at 4000 and 3500 leaves 2500.
				dlyLmtSub=dlyLmt.sub(dlyTotAmt); //单日累计交易余额
				dlyVolSub=dlyVol-dlyTotVol; //单日累计交易笔数余额
				mlyLmtSub = mlyLmt.sub(mlyTotAmt); // 单月累计交易余额
				mlyVolSub = mlyVol-mlyTotVol; //单月累计交易笔数余额
				//------------------------------------
				if(dlyLmtSub.compareTo(baseAmt)>=0
						&& dlyVolSub>=0
						&&mlyLmtSub.compareTo(baseAmt)>=0
						&&mlyVolSub>=0
						&&balLmtSub.compareTo(baseAmt)>=0){
					if("D".equals(dcPtyFlg)){
						HiAmt chargeAmt=maxLmt.min(dlyLmtSub,mlyLmtSub,acBal,maxLmt);
						outDat.setChildValue("CHARGE_AMT", chargeAmt.toString());
						outDat.setChildValue("CHARGE_AMT_FLG", "0");
						HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
						return 0;
					}
					else{
						HiAmt chargeAmt=maxLmt.min(dlyLmtSub,mlyLmtSub,balLmtSub,maxLmt);
						outDat.setChildValue("CHARGE_AMT", chargeAmt.toString());
						outDat.setChildValue("CHARGE_AMT_FLG", "0");
						HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
						return 0;
					}					
				}else{
					outDat.setChildValue("CHARGE_AMT", "0");
					outDat.setChildValue("CHARGE_AMT_FLG", "0");				
					HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
					return 0;
				}
			}else{
				// When no user row joins for the day and month, the group has no recorded use and
				// gets the unlimited answer.
				outDat.setChildValue("CHARGE_AMT", "999999999");
				outDat.setChildValue("CHARGE_AMT_FLG", "1");
				outDat.setChildValue("AC_BAL", "999999999");
				outDat.setChildValue("USR_NUM", "0");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
				return 0;
			}			
		}
	}

}
